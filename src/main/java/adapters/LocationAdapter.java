/*
 * Shows a list of Model entries as rows, each with the entry's proper name and text id, and reuses
 * inflated rows through a holder kept on the view tag. The list comes only from setModels and is
 * not set by the constructor, so it must be supplied before the list view asks for a count. The
 * name view of each row is tagged with its model so click handling can fetch the entry.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import interfaces.models.Model;

import java.util.List;

import ru.talrario.pcradio.R;

public class LocationAdapter extends BaseAdapter {
  private ViewHolder viewHolder;
  /**
   * Models shown in order. Only setModels assigns this field.
   */
  private List<? extends Model> models;
  private LayoutInflater lInflater;

  public LocationAdapter(Activity activity) {
    lInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /*    ================================

                  PARENT

          ================================*/

  private String getId(int position) {
    return models.get(position).getTextId();
  }

  private String getName(int position) {
    return models.get(position).getProperName();
  }

  @Override
  public int getCount() {
    return models.size();
  }

  @Override
  public Model getItem(int position) {
    return models.get(position);
  }

  @Override
  public long getItemId(int position) {
    // An item id is its position in the list.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = lInflater.inflate(R.layout.list_location_item, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.name = (TextView) convertView.findViewById(R.id.location_name);
      viewHolder.id = (TextView) convertView.findViewById(R.id.location_id);
      convertView.setTag(viewHolder);
    } else { viewHolder = (ViewHolder) convertView.getTag(); }
    // A NullPointerException during binding, for example from a null element or name, is swallowed
    // and the row keeps whatever text it last showed.
    try {
      viewHolder.name.setTag(getItem(position));
      viewHolder.name.setText(getName(position));
      viewHolder.id.setText(getId(position));
    } catch (NullPointerException ne) { }
    return convertView;
  }

  /*    ================================

                  HOLDER

          ================================*/

  static class ViewHolder {
    TextView name;
    TextView id;
  }

  public void setModels(List<? extends Model> models) {
    // Stores the list reference as given and does not call notifyDataSetChanged; the caller does
    // that.
    this.models = models;
  }
}
