/*
 * Shows genres as expandable groups, with their subgenres as child rows, for an
 * ExpandableListView. Both row kinds reuse recycled views through a ViewHolder kept as the view's
 * tag, held in one field that group and child binding share and reassign on each call. Tapping a
 * group's expand area toggles that group and its plus or minus icon. Tapping a child opens the
 * subgenre stations screen with the group's whole subgenre list and the tapped index. Bind steps
 * run inside a catch that drops NullPointerException, so a missing view or value leaves the row
 * partly filled rather than failing.
 */
package adapters;

import activities.StationsBySubgenreActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import data_base.models.Genre;

import java.util.ArrayList;
import java.util.List;

import ru.talrario.pcradio.R;

public class ExpandableGenresAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private LayoutInflater lInflater;
    private ViewHolder viewHolder;
    private ArrayList<Genre> genreList;

    public ExpandableGenresAdapter(List<Genre> parentList, Activity activity) {
        // The list must be an ArrayList or this cast throws ClassCastException; it is held by
        // reference, not copied.
        genreList = (ArrayList<Genre>) parentList;
        this.activity = activity;
        lInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return genreList.get(groupPosition).getSubgenres().get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just their index within the group, so the same ids repeat across groups.
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.genres_child_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView)convertView.findViewById(R.id.subgenre_name);
            viewHolder.id = (TextView)convertView.findViewById(R.id.subgenre_id);
            viewHolder.clickChild = (RelativeLayout)convertView.findViewById(R.id.click_child);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // The listener is set again on every bind, replacing the one from the row's earlier
            // use, so a recycled view opens the subgenre it now shows.
            viewHolder.clickChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null && genreList != null) {
                        Intent intent = new Intent(activity, StationsBySubgenreActivity.class);
                        intent.putExtra("model_position", childPosition);
                        // The target screen receives this group's full subgenre list plus the
                        // tapped index, so it can start on that subgenre.
                        intent.putParcelableArrayListExtra("models_array", genreList.get(groupPosition).getSubgenres());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_right, R.anim.slide_out_left);
                    }
                }
            });
            viewHolder.name.setText(genreList.get(groupPosition).getSubgenres().get(childPosition).getProperName());
            viewHolder.id.setText(String.valueOf(genreList.get(groupPosition).getSubgenres().get(childPosition).getTextId()));
        } catch (NullPointerException ignored) {
        }
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return genreList.get(groupPosition).getSubgenres().size();
    }

    public Object getGroup(int groupPosition) {
        return genreList.get(groupPosition);
    }

    public int getGroupCount() {
        return genreList.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.genres_group_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView)convertView.findViewById(R.id.genre_name);
            viewHolder.id = (TextView)convertView.findViewById(R.id.genre_id);
            viewHolder.showChildren = (RelativeLayout)convertView.findViewById(R.id.show_children_layout);
            viewHolder.showChildrenIcon = (ImageView)convertView.findViewById(R.id.show_children_icon);
            viewHolder.dividerTop = convertView.findViewById(R.id.divider_top);
            // Recorded only when the view is inflated, from the first genre in the list; a
            // recycled view keeps the id it captured then.
            viewHolder.firstElement = genreList.get(0).getTextId();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // Hides the top divider on the first genre's row, matched by text id with case
            // ignored; every other row shows it.
            if(genreList.get(groupPosition).getTextId().equalsIgnoreCase(viewHolder.firstElement)) {
                viewHolder.dividerTop.setVisibility(View.GONE);
            } else {
                viewHolder.dividerTop.setVisibility(View.VISIBLE);
            }
            // Genres without subgenres get no expand control.
            if(getChildrenCount(groupPosition) <= 0) {
                viewHolder.showChildren.setVisibility(View.GONE);
            } else {
                viewHolder.showChildren.setVisibility(View.VISIBLE);
            }
            if(isExpanded) {
                viewHolder.showChildrenIcon.setBackgroundResource(R.drawable.minus);
            } else {
                viewHolder.showChildrenIcon.setBackgroundResource(R.drawable.plus);
            }
            viewHolder.name.setText(genreList.get(groupPosition).getProperName());
            viewHolder.id.setText(genreList.get(groupPosition).getTextId());
            // isExpanded is the state at bind time; the click toggles that state and sets the icon
            // at once.
            viewHolder.showChildren.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Searched only within the clicked layout; the null check covers a layout that
                    // does not contain the icon.
                    ImageView changeIcon = (ImageView)v.findViewById(R.id.show_children_icon);
                    if (isExpanded) {
                        if (changeIcon != null) {
                            changeIcon.setBackgroundResource(R.drawable.plus);
                        }
                        ((ExpandableListView) parent).collapseGroup(groupPosition);
                    } else {
                        if (changeIcon != null) {
                            changeIcon.setBackgroundResource(R.drawable.minus);
                        }
                        ((ExpandableListView) parent).expandGroup(groupPosition, true);
                    }
                }
            });
        } catch (NullPointerException ignored) {
        }
        return convertView;
    }

    /**
     * Ids are positions, so they stay tied to the same genre only while the list keeps its order.
     */
    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the views of either row kind: group rows fill name, id, showChildren,
     * showChildrenIcon, dividerTop and firstElement, while child rows fill name, id and clickChild
     * and leave the rest null.
     */
    static class ViewHolder {
        TextView name;
        TextView id;
        RelativeLayout showChildren;
        ImageView showChildrenIcon;
        View dividerTop;
        RelativeLayout clickChild;
        String firstElement;
    }
}
