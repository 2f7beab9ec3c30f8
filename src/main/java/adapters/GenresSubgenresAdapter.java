package adapters;

import android.app.Activity;

import interfaces.models.Model;

import java.util.Collections;
import java.util.List;

/**
 * LocationAdapter over a list of genres or subgenres given up front; a null list shows as empty.
 * Rows have no click listeners of their own, so the host's list item click handler receives the
 * taps.
 */
public class GenresSubgenresAdapter extends LocationAdapter {

  public GenresSubgenresAdapter(List<? extends Model> models, Activity activity) {
    super(activity);
    setModels(models == null ? Collections.<Model>emptyList() : models);
  }
}
