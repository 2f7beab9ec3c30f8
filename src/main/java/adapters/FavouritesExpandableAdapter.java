/*
 * Turns genre-grouped station lists into an expandable list: each group row shows a genre with a
 * plus/minus toggle, and each child row shows a station with its logo, name, genres, a favourites
 * star and a records menu. One instance serves one list kind, given by `type` (favourites,
 * history, records or other). That kind decides whether plays are written to history, how the star
 * acts and which player opens. Tapping a row hands the station and its group's list to
 * MediaController, then updates JSONParser, MediaController and the favourites or history tables
 * of DataBaseHelperStable in turn. The adapter registers with JSONParser for its type, and the
 * callbacks replace its cached favourites and history lists, which drive the membership checks.
 */
package adapters;

import activities.players.RecordsPlayerActivity;
import activities.players.StreamPlayerActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import data_base.DataBaseHelperStable;
import data_base.models.FavouritesExpandableModel;
import data_base.models.RadioStation;
import data_base.models.orm.FavouritesModel;
import data_base.models.orm.HistoryModel;

import interfaces.callbacks.JSONFetchCallback;
import interfaces.constants.Constants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.MediaController;

import ru.talrario.pcradio.R;

import utils.AppStatistic;
import utils.AppUtils;
import utils.FavouritesTag;
import utils.JSONParser;

import views.ScrollingTextView;

/**
 * Implements JSONFetchCallback so that JSONParser can push fresh favourites and history lists into
 * this adapter after it registers in the constructor.
 */
public class FavouritesExpandableAdapter extends BaseExpandableListAdapter implements JSONFetchCallback {
  private static final String TAG = "pcradio";

  /**
   * Groups in display order. getGroup, getChild and the counts all index into this list.
   * refreshContent replaces it with a sorted copy, while removeChild changes it in place.
   */
  private List<FavouritesExpandableModel> stationList;
  private MediaController mediaController;
  private LayoutInflater lInflater;
  private AppUtils appUtils;
  private JSONParser jsonParser;
  private Activity activity;
  /**
   * Holder of the group row most recently bound in getGroupView. It is reassigned on every bind.
   */
  private ViewHolder viewHolder;
  private AppStatistic appStatistic;
  /**
   * Holder of the child row being bound. fillItemData, fillStationIcon, setIconState and
   * setStarState read this field rather than taking a parameter, so they only work right when
   * called from getChildView after it has been assigned.
   */
  private ViewHolderContentItem viewHolderContentItem;
  /**
   * Starts as JSONParser's current list and is later replaced by responseFavouritesJSONModelArray.
   * It may be null, which isFavouritesExist treats as "not a favourite".
   */
  private List<RadioStation> favourites;
  /**
   * Starts as JSONParser's current list and is later replaced by responseHistoryJSONModelArray. A
   * null value means "not in history".
   */
  private List<RadioStation> history;
  private DataBaseHelperStable stableDatabaseHelper;
  /**
   * List kind, compared with the Constants *_STATIONS values. It is also the key this adapter
   * registers under with JSONParser.
   */
  private short type;

  public FavouritesExpandableAdapter(List<FavouritesExpandableModel> stationList,
                                     Activity activity,
                                     ListView view,
                                     short type) {
    this.type = type;
    this.stationList = stationList;
    appUtils = AppUtils.getInstance();
    appStatistic = AppStatistic.getInstance();
    jsonParser = JSONParser.getInstance();
    favourites = jsonParser.getFavourites();
    history = jsonParser.getHistory();
    mediaController = MediaController.getInstance();
    this.activity = activity;
    // Each adapter opens its own database helper on the activity context, which is used for the
    // favourites and history tables.
    stableDatabaseHelper = new DataBaseHelperStable(activity);
    lInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Registration comes last, after jsonParser and the cached lists are assigned, so any callback
    // finds the fields ready.
    registerObservers();
  }

  /**
   * Clears the star and deletes the favourite row by numeric text id. A
   * non-numeric id throws NumberFormatException, which is not caught here.
   */
  private void removeFromFavourites(View view, View container, RadioStation item) {
    // Any value other than 10 selects the plain star.
    changeStarBackground((short) 11, (ImageView) view);
    mediaController.updateFavourites(Constants.REMOVE_FROM_FAVOURITES, item);
    try {
      // The table key is the station's text id parsed as an int, the same key addToFavourites
      // stores.
      stableDatabaseHelper.getFavoritesDao().deleteById(Integer.parseInt(item.getTextId()));
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Same removal as the overload above, without a container view. It is used from lists other than
   * favourites.
   */
  private void removeFromFavourites(View view, RadioStation item) {
    changeStarBackground((short) 11, (ImageView) view);
    mediaController.updateFavourites(Constants.REMOVE_FROM_FAVOURITES, item);
    try {
      stableDatabaseHelper.getFavoritesDao().deleteById(Integer.parseInt(item.getTextId()));
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Stores the station with the highest orderPriority plus one. For example, if the current
   * maximum row has priority 4, the new row gets 5. If the lookup fails or finds no matching row,
   * model stays null and the priority becomes 1.
   */
  private void addHistory(RadioStation element) {
    HistoryModel model = null;
    try {
      long max = stableDatabaseHelper.getHistoryDao().queryRawValue("select max(orderPriority) from history");
      model = stableDatabaseHelper.getHistoryDao().queryBuilder().where().eq("orderPriority", max).queryForFirst();
    } catch (SQLException ignore) { }
    try {
      int id = Integer.parseInt(element.getTextId());
      int pirority = model == null ? 0 : model.orderPriority;
      Log.d(TAG, "his MAX = " + pirority);
      pirority += 1;
      stableDatabaseHelper.getHistoryDao().createOrUpdate(new HistoryModel(id, pirority));
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * A value of 10 gives the active star; every other value gives the plain star.
   */
  private void changeStarBackground(short type, ImageView view) {
    if (type == 10) {
      view.setBackgroundResource(R.drawable.star_green_active);
      return;
    }
    view.setBackgroundResource(R.drawable.star_green);
  }

  /**
   * Keeps the counter bounded. Past 50000 it restarts at 7, so the next increment gives 8 and
   * fires the multiple-of-8 event at once. It never lands on 2 again, so ESTIMATE fires only on
   * the second click ever.
   */
  private void checkClick() {
    if (appStatistic.getStationsClick() > 50000) {
      appStatistic.setStationsClick(7);
    }
    // The increment comes after the reset check, so the value checked below has already been
    // increased.
    appStatistic.incrementStationsClick();
    Log.d(TAG, "INCREMENT = " + appStatistic.getStationsClick());
    if (appStatistic.getStationsClick() == 2) {
      appStatistic.notifyOpenEstimate(Constants.ESTIMATE);
    } else if (appStatistic.getStationsClick() % 8 == 0) {
      appStatistic.notifyOpenEstimate(Constants.AD_INTERSTITIAL);
    }
  }

  /**
   * Binds one child row from viewHolderContentItem and attaches fresh listeners that capture
   * groupPos and childPos. Because each bind replaces the listeners, a recycled row acts on its
   * new position.
   */
  private void fillItemData(View view, final int groupPos, final int childPos, final ImageView icon) {
    Log.d(TAG, "GROUP = " + groupPos + " " + childPos);
    final RadioStation station = getChild(groupPos, childPos);
    fillStationIcon(station.getLogo());
    // The tag carries the row view and its star so the click handler can reach both from the
    // tapped container.
    viewHolderContentItem.addToFavouritesContent.setTag(new FavouritesTag(view, viewHolderContentItem.star));
    viewHolderContentItem.name.setText(station.getName());
    viewHolderContentItem.genres.setText(station.getGenres());
    viewHolderContentItem.backgroundWhenPause.setTag(station);

    viewHolderContentItem.deleteMyRecordsContent.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showPopupMenu(v, groupPos, childPos);
      }
    });

    // Tapping the pause overlay calls detectMediaState with false and stays on this screen. The
    // item body tap below passes true and also opens the player.
    viewHolderContentItem.backgroundWhenPause.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isJustForSelect) {
          RadioStation station = getChild(groupPos, childPos);
          // The station is stamped with its index inside the group's list, which is passed along
          // with it.
          station.setPosition(childPos);
          mediaController.detectMediaState(station, stationList.get(groupPos).getRadioStations(), false, type);
          // The history and records lists never add entries to history. A station already in
          // history is not added again.
          if (type != Constants.HISTORY_STATIONS && type != Constants.MY_RECORDS_STATIONS) {
            if (!isHistoryExist(station)) {
              jsonParser.addToHistoryModel(station);
              mediaController.updateHistory(Constants.ADD_TO_HISTORY, station);
              addHistory(station);
            }
          }
          checkClick();
        }
      }
    });

    viewHolderContentItem.addToFavouritesContent.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Guards against a stale position once earlier removals have shortened the group.
        if (childPos < getChildrenCount(groupPos)) {
          RadioStation station = getChild(groupPos, childPos);
          station.setPosition(childPos);
          View container = ((FavouritesTag) v.getTag()).getCurrItem();
          ImageView icon = ((FavouritesTag) v.getTag()).getStar();
          // A station already in favourites is removed and one not yet in them is added.
          if (type != Constants.FAVOURITES_STATIONS) {
            // Favourites membership is checked against the cached list, so toggling relies on the
            // callback having delivered the updated list before the next tap.
            if (isFavouritesExist(station)) {
              jsonParser.removeFromFavouritesModel(type, station);
              removeFromFavourites(icon, station);
            } else {
              jsonParser.addToFavouritesModel(type, station);
              addToFavourites(icon, station);
            }
          } else {
            // The favourites list drops the row first. The station was already fetched, so it is
            // still usable after the group disappears.
            removeChild(groupPos, childPos);
            jsonParser.removeFromFavouritesModel(type, station);
            removeFromFavourites(icon, container, station);
          }
        }
      }
    });

    // In select mode a tap only reports the station for the alarm; nothing plays and no history or
    // click counting happens.
    viewHolderContentItem.itemBody.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        RadioStation station = getChild(groupPos, childPos);
        station.setPosition(childPos);
        if (!isJustForSelect) {
          mediaController.detectMediaState(station, stationList.get(groupPos).getRadioStations(), true, type);
          if (type != Constants.HISTORY_STATIONS && type != Constants.MY_RECORDS_STATIONS) {
            if (!isHistoryExist(station)) {
              jsonParser.addToHistoryModel(station);
              mediaController.updateHistory(Constants.ADD_TO_HISTORY, station);
              addHistory(station);
            }
          }
          checkClick();
          openPlayer();
        } else {
          mediaController.notifyStreamForAlarmChanged(station);
        }
      }
    });

    // Row state is applied after the listeners, from the current player state and favourites list.
    setIconState(groupPos, childPos);
    setStarState(station, viewHolderContentItem.star);
  }


  /**
   * Loads the logo into the current holder's icon, caching the original source on disk. Both
   * listener methods return false, so Glide still does its default handling of the result or error
   * after the log line.
   */
  private void fillStationIcon(String filePath) {
    Glide.with(activity)
            .load(filePath)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .listener(new RequestListener<String, GlideDrawable>() {
              @Override
              public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                Log.d(TAG, "onException GLIDE ");
                return false;
              }

              @Override
              public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
              }
            })
            .into(viewHolderContentItem.icon);
  }

  /**
   * Uses List.contains, so a match depends on RadioStation.equals. A null or empty list returns
   * false.
   */
  private boolean isFavouritesExist(RadioStation station) {
    if (favourites == null) {
      return false;
    }
    if (favourites.size() <= 0) {
      return false;
    }
    return favourites.contains(station);
  }

  /**
   * Same check as isFavouritesExist, run against the cached history list.
   */
  private boolean isHistoryExist(RadioStation station) {
    if (history == null) {
      return false;
    }
    if (history.size() <= 0) {
      return false;
    }
    return history.contains(station);
  }

  /**
   * The records list opens the records player; every other list opens the stream player.
   */
  private void openPlayer() {
    Intent i = new Intent(activity, StreamPlayerActivity.class);
    if (type == Constants.MY_RECORDS_STATIONS) {
      i = new Intent(activity, RecordsPlayerActivity.class);
    }
    activity.startActivity(i);
    // Plays the slide transition for the newly started player activity.
    activity.overridePendingTransition(R.anim.slide_right, R.anim.slide_out_left);
  }

  /**
   * Marks the star active and stores the favourite row.
   */
  private void addToFavourites(View view, RadioStation item) {
    changeStarBackground((short) 10, (ImageView) view);
    mediaController.updateFavourites(Constants.ADD_TO_FAVOURITES, item);
    try {
      stableDatabaseHelper.getFavoritesDao().createOrUpdate(new FavouritesModel(Integer.parseInt(item.getTextId())));
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /*      ========================================

                PRIVATE

      ========================================*/

  private void setIconState(int groupPos, int childPos) {
    // Both streams are logged before the comparison below.
    Log.d(TAG, "STream = " + getChild(groupPos, childPos).getStream());
    Log.d(TAG, "CURR strem = " + mediaController.getAudioStream());
    // The pause overlay and scrolling text show only when this row's stream is the current one and
    // the state is PLAY. A null stream on the station throws here.
    if (getChild(groupPos, childPos).getStream().equals(mediaController.getAudioStream()) && mediaController.getState() == MediaController.State.PLAY) {
      viewHolderContentItem.iconWhenPause.setVisibility(View.VISIBLE);
      viewHolderContentItem.backgroundWhenPause.setBackgroundResource(R.color.gray_dark_alpha);
      appUtils.setUpMoveText(viewHolderContentItem.name, viewHolderContentItem.genres);
    } else {
      viewHolderContentItem.iconWhenPause.setVisibility(View.GONE);
      viewHolderContentItem.backgroundWhenPause.setBackgroundResource(R.color.transparent);
      appUtils.cancelMoveText(viewHolderContentItem.name, viewHolderContentItem.genres);
    }
  }

  /**
   * Select mode hides every control. The records list uses INVISIBLE so the hidden star still takes
   * up its layout space. The favourites list always shows the active star.
   */
  private void setStarState(RadioStation item, ImageView icon) {
    if (isJustForSelect) {
      viewHolderContentItem.addToFavouritesContent.setVisibility(View.GONE);
      viewHolderContentItem.star.setVisibility(View.GONE);
      viewHolderContentItem.deleteMyRecordsContent.setVisibility(View.GONE);
    } else {
      if (type == Constants.MY_RECORDS_STATIONS && !isJustForSelect) {
        viewHolderContentItem.addToFavouritesContent.setVisibility(View.INVISIBLE);
        viewHolderContentItem.star.setVisibility(View.INVISIBLE);
        viewHolderContentItem.deleteMyRecordsContent.setVisibility(View.VISIBLE);
      } else {
        viewHolderContentItem.addToFavouritesContent.setVisibility(View.VISIBLE);
        viewHolderContentItem.star.setVisibility(View.VISIBLE);
        viewHolderContentItem.deleteMyRecordsContent.setVisibility(View.GONE);
      }
      // The favourites list always shows the active star; other lists show it only when the
      // station is in the cached favourites.
      if (isFavouritesExist(item) || type == Constants.FAVOURITES_STATIONS) {
        changeStarBackground((short) 10, icon);
      } else {
        changeStarBackground((short) 11, icon);
      }
    }
  }

  /**
   * Shows the records menu anchored at the tapped view. Both entries remove the station's stream
   * from the records JSON cache, menu2 through the WithContent variant, and then tell
   * MediaController which view and station were removed.
   */
  private void showPopupMenu(final View v, final int groupPos, final int position) {
    PopupMenu popup = new PopupMenu(activity, v);
    popup.inflate(R.menu.popup_menu);
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.menu1:
            // The position is checked again when the menu item is chosen, because the group may
            // have shrunk while the popup was open.
            if (position < getChildrenCount(groupPos) && position >= 0) {
              jsonParser.removeFromCacheJSONFile(Constants.MY_RECORDS_JSON, getChild(groupPos, position).getStream());
              mediaController.notifyMyRecordsRemoved(v, getChild(groupPos, position));
            }
            return true;
          case R.id.menu2:
            if (position < getChildrenCount(groupPos) && position >= 0) {
              jsonParser.removeFromCacheJSONFileWithContent(Constants.MY_RECORDS_JSON, getChild(groupPos, position).getStream());
              mediaController.notifyMyRecordsRemoved(v, getChild(groupPos, position));
            }
            return true;
          default:
            return false;
        }
      }
    });
    popup.show();
  }

  @Override
  public boolean areAllItemsEnabled() {
    // Tells the list that not every item is enabled.
    return false;
  }

  @Override
  public RadioStation getChild(int groupPosition, int childPosition) {
    // Throws IndexOutOfBoundsException for an out-of-range group or child, which is why the click
    // handlers check bounds first.
    return stationList.get(groupPosition).getRadioStations().get(childPosition);
  }

  // получаем идентификатор дочернего элемента
  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // A child id is its position within its group, so it is unique only together with the group
    // id.
    return childPosition;
  }

  // возвращаем отображение для дочернего элемента
  @Override
  public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view,
                           ViewGroup parent) {
    // Inflates and caches the holder once per new row. A recycled view gets its holder back from
    // the tag.
    if (view == null) {
      view = lInflater.inflate(R.layout.radio_station_item, parent, false);
      viewHolderContentItem = new ViewHolderContentItem();
      initItemContentViewHolder(view);
      view.setTag(viewHolderContentItem);
    } else {
      viewHolderContentItem = (ViewHolderContentItem) view.getTag();
    }
    // Binding always runs after viewHolderContentItem points at this row's holder, which
    // fillItemData depends on.
    fillItemData(view, groupPosition, childPosition, viewHolderContentItem.icon);
    return view;
  }

  private void initItemContentViewHolder(View view) {
    viewHolderContentItem.itemBody = (RelativeLayout) view.findViewById(R.id.item_body);
    viewHolderContentItem.icon = (ImageView) view.findViewById(R.id.icon);
    viewHolderContentItem.backgroundWhenPause = (ImageView) view.findViewById(R.id.background_pause);
    viewHolderContentItem.iconWhenPause = (ImageView) view.findViewById(R.id.icon_pause);
    viewHolderContentItem.name = (ScrollingTextView) view.findViewById(R.id.title);
    viewHolderContentItem.genres = (ScrollingTextView) view.findViewById(R.id.type);
    viewHolderContentItem.star = (ImageView) view.findViewById(R.id.star);
    viewHolderContentItem.deleteMyRecords = (ImageView) view.findViewById(R.id.delete_my_records);
    viewHolderContentItem.deleteMyRecordsContent = (RelativeLayout) view.findViewById(R.id.delete_my_records_container);
    viewHolderContentItem.addToFavouritesContent = (RelativeLayout) view.findViewById(R.id.add_to_favourites_container);
    // The menu dots are set once at inflation, since every row shows the same icon.
    viewHolderContentItem.deleteMyRecords.setBackgroundResource(R.drawable.dots_vertical);
    viewHolderContentItem.view = view.findViewById(R.id.small_line);
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Counts the stations in the group's list. A group whose list is null throws here.
    return stationList.get(groupPosition).getRadioStations().size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return stationList.get(groupPosition);
  }

  @Override public int getGroupCount() {
    // One group row per entry in stationList.
    return stationList.size();
  }

  // получаем идентификатор элемента
  @Override
  public long getGroupId(int groupPosition) {
    // Group ids are group positions.
    return groupPosition;
  }

  @Override
  public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                           final ViewGroup parent) {
    if (convertView == null) {
      convertView = lInflater.inflate(R.layout.genres_group_item, parent, false);

      viewHolder = new ViewHolder();
      viewHolder.name = (TextView) convertView.findViewById(R.id.genre_name);
      viewHolder.id = (TextView) convertView.findViewById(R.id.genre_id);
      viewHolder.showChildren = (RelativeLayout) convertView.findViewById(R.id.show_children_layout);
      viewHolder.showChildrenIcon = (ImageView) convertView.findViewById(R.id.show_children_icon);
      viewHolder.dividerTop = convertView.findViewById(R.id.divider_top);
      convertView.setTag(viewHolder);
    } else { viewHolder = (ViewHolder) convertView.getTag(); }
    // A group with no stations hides its expand toggle.
    if (getChildrenCount(groupPosition) <= 0) {
      viewHolder.showChildren.setVisibility(View.GONE);
    }else{
      viewHolder.showChildren.setVisibility(View.VISIBLE);
    }
    // The plus or minus icon follows the expanded state reported by the list at bind time.
    if (isExpanded) {
      viewHolder.showChildrenIcon.setBackgroundResource(R.drawable.minus);
    }else viewHolder.showChildrenIcon.setBackgroundResource(R.drawable.plus);
    viewHolder.name.setText(stationList.get(groupPosition).getGenre());
    // The genre text is written into both the name view and the id view.
    viewHolder.id.setText(stationList.get(groupPosition).getGenre());
    // The listener acts on isExpanded as captured at bind time. It sets the opposite icon at once
    // and then collapses or expands through the parent, which must be an ExpandableListView.
    viewHolder.showChildren.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ImageView icon = (ImageView) v.findViewById(R.id.show_children_icon);
        if (isExpanded) {
          if (icon != null) icon.setBackgroundResource(R.drawable.plus);
          ((ExpandableListView) parent).collapseGroup(groupPosition);
        } else {
          if (icon != null) icon.setBackgroundResource(R.drawable.minus);
          ((ExpandableListView) parent).expandGroup(groupPosition, true);
        }
      }
    });
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    // Reports stable ids, whose values are the positions returned above.
    return true;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    // Every child row can be selected.
    return true;
  }

  ///////////////////
  //  JUST SELECT  //
  ///////////////////

  private boolean isJustForSelect;

  //ONLY FOR SELECT ********************************************

  public void isJustForSelect(boolean isJustForSelect) {
    // Turns select mode on or off. The flag is read at bind time by setStarState and at click time
    // by the row listeners, so existing listeners see a change on their next click.
    this.isJustForSelect = isJustForSelect;
  }

  //PUBLIC **************************************************

  public void refreshContent(List<FavouritesExpandableModel> list) {
    // Copies the incoming list before sorting, so the caller's list keeps its order and is not
    // touched by later removals. The sort uses FavouritesExpandableModel's natural order.
    stationList = new ArrayList<>(list);
    Collections.sort(stationList);
    notifyDataSetChanged();
  }

  public void registerObservers() {
    // Registers this adapter with JSONParser under its list type, which routes the favourites and
    // history callbacks here.
    jsonParser.registerObserver(type, this);
  }

  public void removeChild(int groupPos, int childPos) {
    // Removes one station and then drops the group once it is empty, so no empty groups stay on
    // screen. For example, removing the only child of group 2 removes group 2, and later groups
    // move up one index. Any exception is swallowed, and the list is still notified.
    try {
      List<RadioStation> list = stationList.get(groupPos).getRadioStations();
      if (list != null && list.size() > 0) {
        list.remove(childPos);
      }
      stationList.get(groupPos).setRadioStations(list);
      if (list.size() <= 0) stationList.remove(groupPos);
    } catch (Throwable ignore) {}
    notifyDataSetChanged();
  }

  @Override
  public void responseFavouritesJSONModelArray(List<RadioStation> list, short type, RadioStation item) {
    // Replaces the cached favourites used by isFavouritesExist and setStarState. Star states
    // change on the next bind.
    favourites = list;
  }

  @Override
  public void responseHistoryJSONModelArray(List<RadioStation> list) {
    Log.d(TAG, "HISTORY CHANGED");
    // Replaces the cached history used by isHistoryExist to avoid adding duplicate history
    // entries.
    history = list;
  }


    /*      ===========================

                HOLDERS

        ===========================*/

  static class ViewHolder {
    /**
     * Views of a group row, cached on the row's tag by getGroupView.
     */
    RelativeLayout clickChild;
    TextView name;
    TextView id;
    RelativeLayout showChildren;
    View dividerTop;
    ImageView showChildrenIcon;
    String firstElement;
  }

  static class ViewHolderContentItem {
    /**
     * Views of a station row, cached on the row's tag by getChildView and filled in by
     * initItemContentViewHolder.
     */
    ImageView icon;
    ImageView backgroundWhenPause;
    ImageView iconWhenPause;
    RelativeLayout itemBody;
    ScrollingTextView name, genres;
    ImageView star, deleteMyRecords;
    RelativeLayout deleteMyRecordsContent, addToFavouritesContent;
    View view;

  }
}
