/*
 * Builds the drawer rows from DrawerItem entries, inflating drawer_item views and reusing them
 * through a ViewHolder kept in each view's tag. A row's position does two jobs: it picks the
 * DrawerItem to show and the tag in TAGS to send when the row is tapped. The items list and TAGS
 * must therefore stay in the same order and be the same length.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fragments.NavigationDrawerFragment;

import interfaces.constants.Constants;

import java.util.List;

import ru.talrario.pcradio.R;

import utils.DrawerItem;

/**
 * Rows of the navigation drawer in the order NavigationDrawerFragment.getDrawerItems builds them:
 * radio, my records, country, city. A tap hands the row's tag to the host activity, which must
 * implement NavigationDrawerFragment.NavigationDrawerCallbacks.
 */
public class NavigationDrawerAdapter extends BaseAdapter {
    /**
     * Indexed by row position: a row at position 4 or beyond would have no tag, and tapping it
     * would throw.
     */
    private static final String[] TAGS = {Constants.RADIO, Constants.MY_RECORDS, Constants.COUNTRIES, Constants.CITIES};

    private Activity activity;
    private List<DrawerItem> items;
    private LayoutInflater lInflater;

    public NavigationDrawerAdapter(Activity activity, List<DrawerItem> items) {
        this.activity = activity;
        this.items = items;
        lInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view already holds its ViewHolder, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.drawer_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.drawer_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.drawer_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.icon.setImageResource(getItem(position).getIcon());
        viewHolder.title.setText(getItem(position).getTitle());
        // The listener is set again on every bind because a recycled view still carries the
        // listener for the position it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationDrawerFragment.NavigationDrawerCallbacks) activity).onNavigationDrawerItemSelected(TAGS[position]);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
