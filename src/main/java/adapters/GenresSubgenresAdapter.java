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

/**
 * Plain list of genres or subgenres showing the proper name and text id. Rows have no click
 * listeners of their own, so the host's list item click handler receives the taps.
 */
public class GenresSubgenresAdapter extends BaseAdapter {
  private ViewHolder viewHolder;
  private List<? extends Model> models;
  private LayoutInflater lInflater;

  public GenresSubgenresAdapter(List<? extends Model> models, Activity activity) {
    this.models = models;
    lInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return models == null ? 0 : models.size();
  }

  @Override
  public Model getItem(int position) {
    return models.get(position);
  }

  @Override
  public long getItemId(int position) {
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
    viewHolder.name.setTag(getItem(position));
    viewHolder.name.setText(getItem(position).getProperName());
    viewHolder.id.setText(getItem(position).getTextId());
    return convertView;
  }

  static class ViewHolder {
    TextView name;
    TextView id;
  }
}
