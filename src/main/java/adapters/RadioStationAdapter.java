/*
 * Adapter that binds radio stations to ListView rows. Each row shows an icon, name, genres, a star
 * or a dots menu, and a records menu, and it routes clicks to MediaController for playback and to
 * JSONParser and the ORM tables for favourites and history. The adapter registers with JSONParser
 * as an observer for its list type, and the callbacks replace its favourites and history
 * snapshots. The shared viewHolder field is set by getView before fillItemData and the helpers it
 * calls read it, so binding must run in that order on the UI thread. The refresh methods may start
 * a CheckSongsArray task that finds the playing station and hands the list to MediaController.
 */
package adapters;

import activities.AddToMyChannelsActivity;
import activities.players.RecordsPlayerActivity;
import activities.players.StreamPlayerActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;

import data_base.DataBaseHelperStable;
import data_base.models.RadioStation;
import data_base.models.orm.FavouritesModel;
import data_base.models.orm.HistoryModel;

import interfaces.callbacks.JSONFetchCallback;
import interfaces.constants.Constants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import media.MediaController;

import ru.talrario.pcradio.R;

import utils.AppStatistic;
import utils.AppUtils;
import utils.FavouritesTag;
import utils.JSONParser;
import utils.StoreUserData;

import views.ScrollingTextView;

/**
 * Implements JSONFetchCallback so JSONParser can push new favourites and history lists, which
 * replace the cached lists used for the star state and the history checks.
 */
public class RadioStationAdapter extends BaseAdapter implements JSONFetchCallback {


    /**
     * Holds the holder of the row currently being bound, not one per row; getView assigns it
     * before fillItemData, and fillStationIcon, setIconState and setStarState read it.
     */
    private ViewHolder viewHolder;
    private StoreUserData storeUserData;
    private LayoutInflater lInflater;
    /**
     * List kind, compared against Constants such as MY_RECORDS_STATIONS, HISTORY_STATIONS and
     * FAVOURITES_STATIONS, and used as the observer key and the songs type.
     */
    private short type;
    /**
     * favourites and history start as JSONParser snapshots and are swapped by the callbacks;
     * membership checks use contains, so they depend on RadioStation equality.
     */
    private List<RadioStation> stationList, favourites, history;
    private AppUtils appUtils;
    private AppStatistic appStatistic;
    private ListView listView;

    private MediaController mediaController;
    private JSONParser jsonParser;

    private DataBaseHelperStable stableDatabaseHelper;

    private Activity activity;

    private Bitmap bitmap;
    /**
     * At most one pending songs task is kept; each refresh cancels the previous task before
     * starting a new one.
     */
    private CheckSongsArray checkSongsArray;
    /**
     * isMyChannels swaps the star for a dots menu and skips history writes; isJustForSelect hides
     * the row controls and turns a body click into an alarm stream choice.
     */
    private boolean isMyChannels, isJustForSelect;


    public RadioStationAdapter(List<RadioStation> list, Activity act, ListView view, short type) {
        super();

        this.type = type;
        stationList = list;
        appUtils = AppUtils.getInstance();
        appStatistic = AppStatistic.getInstance();


        jsonParser = JSONParser.getInstance();
        favourites = jsonParser.getFavourites();
        history = jsonParser.getHistory();

        mediaController = MediaController.getInstance();
        stableDatabaseHelper = new DataBaseHelperStable(act);

        this.activity = act;
        lInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listView = view;

        storeUserData = StoreUserData.getInstance();

        // Runs last so that jsonParser and type are already set when the adapter registers.
        registerObservers();

    }



    /**
     * This and the overload below set the plain star and delete the stored favourite row. Text id must
     * parse as an int; NumberFormatException is not caught here.
     */
    private void removeFromFavourites(View views, View currItemView, RadioStation mStation) {

        changeStarBackground((short) 11, (ImageView) views);
        mediaController.updateFavourites(Constants.REMOVE_FROM_FAVOURITES, mStation);

        try {
            stableDatabaseHelper.getFavoritesDao().deleteById(Integer.parseInt(mStation.getTextId()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    private void removeFromFavourites(View views, RadioStation mStation) {

        changeStarBackground((short) 11, (ImageView) views);
        mediaController.updateFavourites(Constants.REMOVE_FROM_FAVOURITES, mStation);

        try {
            stableDatabaseHelper.getFavoritesDao().deleteById(Integer.parseInt(mStation.getTextId()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * The new history row gets a priority one above the current maximum. Example: if the highest
     * orderPriority is 4, the station is saved with 5; if the lookup finds no row or throws,
     * his_order stays 0 and the row gets 1.
     */
    private void addHistory(RadioStation mStation) {


        if (isMyChannels)
            return;

        HistoryModel mModel = null;
        long priority;

        try {
            priority = stableDatabaseHelper.getHistoryDao().queryRawValue("select max(orderPriority) from history");
            mModel = stableDatabaseHelper.getHistoryDao().queryBuilder().where().eq("orderPriority", priority).queryForFirst();


        } catch (SQLException e) {
        }

        try {

            int his_id = Integer.parseInt(mStation.getTextId());
            int his_order = 0;

            if (mModel != null)
                his_order = mModel.orderPriority;

            Log.d("pcradio", "his MAX = " + his_order);

            // createOrUpdate keyed by the station id means an existing row for the station takes
            // the new priority instead of adding a second row.
            stableDatabaseHelper.getHistoryDao().createOrUpdate(new HistoryModel(his_id, ++his_order));

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    /**
     * A type of 10 selects the active star and any other value selects the plain one; my-channels
     * rows keep the dots icon from getView, so the method returns at once for them.
     */
    private void changeStarBackground(short type, ImageView star) {

        if (isMyChannels)
            return;

        if (type == 10) {

            star.setBackgroundResource(R.drawable.star_green_active);

        } else {
            star.setBackgroundResource(R.drawable.star_green);

        }

    }


    /**
     * Keeps a click counter: it prompts ESTIMATE when the counter reaches 2 and an interstitial on
     * every multiple of 8. Above 50000 the counter is reset to 7, so the increment gives 8 (an
     * interstitial) and the count never returns to 2.
     */
    private void checkClick() {

        if (appStatistic.getStationsClick() > 50000)
            appStatistic.setStationsClick(7);

        appStatistic.incrementStationsClick();

        Log.d("pcradio", "INCREMENT = " + appStatistic.getStationsClick());

        if (appStatistic.getStationsClick() == 2)
            appStatistic.notifyOpenEstimate(Constants.ESTIMATE);
        else {
            if (appStatistic.getStationsClick() % 8 == 0)
                appStatistic.notifyOpenEstimate(Constants.AD_INTERSTITIAL);
        }
    }



    /**
     * Listeners are recreated on every bind with the current position captured, so a recycled row
     * acts on the station it now shows rather than an earlier one.
     */
    private void fillItemData(final View rowView, final int position, final ImageView icon) {


        fillStationIcon(getItem(position).getLogo(), getItem(position).getName(), position, icon);

        // The tag carries this row and its star, so the favourites click finds its own star even
        // after viewHolder has moved on to another row.
        viewHolder.addToFavouritesContent.setTag(new FavouritesTag(rowView, viewHolder.star));
        viewHolder.name.setText(getItem(position).getName());
        viewHolder.genres.setText(getItem(position).getGenres());
        viewHolder.backgroundWhenPause.setTag(getItem(position));


        viewHolder.deleteMyRecordsContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPopupMenu(v, position);
            }
        });

        // The pause overlay click changes media state with false and does not open a player; the
        // body click below passes true and opens one.
        viewHolder.backgroundWhenPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (!isJustForSelect) {

                    RadioStation mStation = getItem(position);
                    mStation.setPosition(position);

                    mediaController.detectMediaState(mStation, stationList, false, type);

                    // The records, history and my-channels lists never write history. A station
                    // already in history is not reordered here either, because addHistory runs
                    // only for new entries.
                    if (type != Constants.MY_RECORDS_STATIONS
                            && type != Constants.HISTORY_STATIONS
                            && !isMyChannels
                            ) {
                        if (!isHistoryExist(mStation)) {
                            jsonParser.addToHistoryModel(mStation);
                            mediaController.updateHistory(Constants.ADD_TO_HISTORY, mStation);
                            addHistory(mStation);
                        }

                    }

                    checkClick();

                }
            }

        });


        viewHolder.addToFavouritesContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rows can outlive removals from stationList, so a captured position past the end
                // is ignored.
                if (position < getCount()) {

                    RadioStation mStation = getItem(position);
                    mStation.setPosition(position);

                    // The star comes from the tag, not from viewHolder, which may point at a
                    // different row by the time of the click.
                    View currItemView = ((FavouritesTag) v.getTag()).getCurrItem();
                    ImageView stars = ((FavouritesTag) v.getTag()).getStar();


                    if (isMyChannels) {

                        showDialogMyChannels(mStation, v, position, currItemView, stars);


                    } else {


                        if (type != Constants.FAVOURITES_STATIONS) {

                            if (isFavouritesExist(mStation)) {

                                jsonParser.removeFromFavouritesModel(type, mStation);
                                removeFromFavourites(stars, mStation);

                            } else {

                                jsonParser.addToFavouritesModel(type, mStation);
                                addToFavourites(stars, mStation);
                            }
                        } else {

                            //type for favourites
                            if (appUtils.isAnimFinished()) {

                                jsonParser.removeFromFavouritesModel(type, mStation);
                                removeFromFavourites(stars, currItemView, mStation);

                            }

                        }
                    }
                }
            }
        });

        viewHolder.itemBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioStation mStation = getItem(position);
                mStation.setPosition(position);


                // In select mode the body click only reports the station for the alarm: no
                // playback, history, counter or player.
                if (!isJustForSelect) {

                    mediaController.detectMediaState(mStation, stationList, true, type);

                    if (type != Constants.MY_RECORDS_STATIONS
                            && type != Constants.HISTORY_STATIONS
                            && !isMyChannels
                            ) {
                        if (!isHistoryExist(mStation)) {
                            jsonParser.addToHistoryModel(mStation);
                            mediaController.updateHistory(Constants.ADD_TO_HISTORY, mStation);
                            addHistory(mStation);
                        }
                    }

                    checkClick();

                    openPlayer();

                } else {

                    mediaController.notifyStreamForAlarmChanged(mStation);
                }
            }
        });

        // Runs after the listeners so the overlay and star match the state of the current station
        // on every recycled row.
        setIconState(position);
        setStarState(getItem(position), viewHolder.star);

    }


    /**
     * getView passes viewHolder.icon, so the icon parameter and the target below are the same
     * view. SOURCE keeps the downloaded original on disk, and both listener methods return false,
     * so Glide still applies its default handling on success and on failure.
     */
    private void fillStationIcon(String logo, final String name, final int position, ImageView icon) {

        Glide
                .with(activity)
                .load(logo)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                        Log.d("pcradio", "onException GLIDE ");

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        return false;
                    }
                })
                .into(viewHolder.icon);

    }



    /**
     * A null or empty list gives false before contains is called.
     */
    private boolean isFavouritesExist(RadioStation mStation) {

        if (favourites == null)
            return false;

        if (favourites.size() <= 0)
            return false;

        return favourites.contains(mStation);
    }


    /**
     * Same checks as isFavouritesExist, but against the history snapshot.
     */
    private boolean isHistoryExist(RadioStation mStation) {

        if (history == null)
            return false;

        if (history.size() <= 0)
            return false;

        return history.contains(mStation);
    }


    /**
     * The records list opens the records player; all others open the stream player.
     */
    private void openPlayer() {


        Intent intent = new Intent(activity, StreamPlayerActivity.class);

        if (type == Constants.MY_RECORDS_STATIONS)
            intent = new Intent(activity, RecordsPlayerActivity.class);


        activity.startActivity(intent);
        // Applies the slide animation to the activity just started.
        activity.overridePendingTransition(R.anim.slide_right, R.anim.slide_out_left);

    }


    /**
     * Sets the active star and stores a favourite row.
     * createOrUpdate keyed by the parsed text id keeps one row per station.
     */
    private void addToFavourites(View views, RadioStation mStation) {

        changeStarBackground((short) 10, (ImageView) views);
        mediaController.updateFavourites(Constants.ADD_TO_FAVOURITES, mStation);

        try {

            stableDatabaseHelper.getFavoritesDao().createOrUpdate(new FavouritesModel(Integer.parseInt(mStation.getTextId())));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * The pause overlay and scrolling text appear only for the row whose stream is the current
     * audio stream while the controller state is PLAY. Every other row is reset, which matters
     * because rows are recycled.
     */
    private void setIconState(int position) {


        // Matches the stream with case-sensitive equals, while CheckSongsArray matches it ignoring
        // case.
        if (getItem(position).getStream().equals(mediaController.getAudioStream())
                && mediaController.getState() == MediaController.State.PLAY) {

            viewHolder.iconWhenPause.setVisibility(View.VISIBLE);
            viewHolder.backgroundWhenPause.setBackgroundResource(R.color.gray_dark_alpha);
            appUtils.setUpMoveText(viewHolder.name, viewHolder.genres);
        } else {
            viewHolder.iconWhenPause.setVisibility(View.GONE);
            viewHolder.backgroundWhenPause.setBackgroundResource(R.color.transparent);
            appUtils.cancelMoveText(viewHolder.name, viewHolder.genres);
        }

    }


    /**
     * Three modes: select mode hides every control; the records list shows the records menu and
     * keeps the star INVISIBLE so it still takes space; other lists show the star.
     */
    private void setStarState(RadioStation mStation, ImageView mFav) {


        if (isJustForSelect) {

            viewHolder.addToFavouritesContent.setVisibility(View.GONE);
            viewHolder.star.setVisibility(View.GONE);
            viewHolder.deleteMyRecordsContent.setVisibility(View.GONE);

        } else {


            if (type == Constants.MY_RECORDS_STATIONS
                    && !isJustForSelect) {

                viewHolder.addToFavouritesContent.setVisibility(View.INVISIBLE);
                viewHolder.star.setVisibility(View.INVISIBLE);
                viewHolder.deleteMyRecordsContent.setVisibility(View.VISIBLE);

            } else {
                viewHolder.addToFavouritesContent.setVisibility(View.VISIBLE);
                viewHolder.star.setVisibility(View.VISIBLE);
                viewHolder.deleteMyRecordsContent.setVisibility(View.GONE);
            }


            // Every row in the favourites list draws the active star whether or not it is in the
            // cached favourites.
            if (isFavouritesExist(mStation)
                    || type == Constants.FAVOURITES_STATIONS) {

                changeStarBackground((short) 10, mFav);

            } else {

                changeStarBackground((short) 11, mFav);
            }
        }
    }

    /**
     * Builds a new dropdown on each click, anchored at the clicked view, so its favourites label
     * reflects the current state.
     */
    private void showDialogMyChannels(RadioStation mStation, View v, int position, View currItem, View stars) {


        Log.e("pcradio", "SHOW DIALOG MY CHANNEL");

        DroppyMenuPopup droppyMenu = buildDroppyMenuMyChannel(mStation, v, position, currItem, stars);
        droppyMenu.show();
    }


    /**
     * Both menu items remove the record whose stream matches from the MY_RECORDS_JSON cache and
     * then notify the controller; the position is bounds-checked because the list may have shrunk
     * since the row was bound.
     */
    private void showPopupMenu(final View v, final int position) {

        PopupMenu popup = new PopupMenu(activity, v);
        final MenuInflater mInf = popup.getMenuInflater();

        mInf.inflate(R.menu.popup_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.menu1:
                        if (position < getCount() && position >= 0) {

                            jsonParser.removeFromCacheJSONFile(Constants.MY_RECORDS_JSON, getItem(position).getStream());
                            mediaController.notifyMyRecordsRemoved(v, getItem(position));
                        }
                        return true;

                    case R.id.menu2:
                        if (position < getCount() && position >= 0) {

                            jsonParser.removeFromCacheJSONFileWithContent(Constants.MY_RECORDS_JSON, getItem(position).getStream());
                            mediaController.notifyMyRecordsRemoved(v, getItem(position));


                        }
                        return true;

                    default:
                        return false;
                }
            }
        });

        popup.show();
    }

    /**
     * Together with isEnabled returning false, the ListView treats no row as clickable, so all
     * interaction goes through the child listeners set in fillItemData.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }


    /**
     * isExist is read once when the menu is built and picks the label and icon of the first item.
     * The callback treats id 0 as the favourites toggle, 1 as edit and any other id as remove,
     * matching the order the three items are added.
     */
    public DroppyMenuPopup buildDroppyMenuMyChannel(final RadioStation r, View v, final int pos, final View currItemView, final View stars) {

        DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(activity, v);





        final boolean isExist = isFavouritesExist(r);

        Log.e("pcradio", "IS EXIST = " + isExist);

        int contentString = R.string.to_fav;
        int contentDrawable = R.drawable.star_svg;

        if (isExist) {
            contentString = R.string.from_fav;
            contentDrawable = R.drawable.star_filled_svg;
        }


        DroppyMenuItem favouritesItem = new DroppyMenuItem(appUtils.getStringFromResource(activity, contentString),
                contentDrawable, R.color.gray_dark);



        // The builder is not bound to the anchor click; showDialogMyChannels shows the popup
        // explicitly.
        droppyBuilder.triggerOnAnchorClick(false);
        droppyBuilder.addMenuItem(favouritesItem);
        droppyBuilder.addMenuItem(new DroppyMenuItem(appUtils.getStringFromResource(activity, R.string.modify_menu),
                R.drawable.pencil, R.color.gray_dark));
        droppyBuilder.addMenuItem(new DroppyMenuItem(appUtils.getStringFromResource(activity, R.string.remove_menu),
                R.drawable.remove, R.color.gray_dark));



        droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {

                if (id == 0) {

                    if (type != Constants.FAVOURITES_STATIONS) {

                        if (isExist) {

                            // The local snapshot is changed only when it is non-null and has
                            // entries; an empty list is left as it is.
                            if (favourites != null && favourites.size() > 0) {

                                favourites.remove(r);
                            }

                            jsonParser.removeFromFavouritesModel(type, r);
                            removeFromFavourites(stars, r);


                        } else {

                            if (favourites != null && favourites.size() > 0)
                                favourites.add(r);


                            jsonParser.addToFavouritesModel(type, r);
                            addToFavourites(stars, r);
                        }
                    } else {

                        if (favourites != null && favourites.size() > 0)
                            favourites.remove(r);


                        // In the favourites list the row is removed from the adapter first, then
                        // from the model and the table.
                        removeChild(pos);

                        //type for favourites
                        jsonParser.removeFromFavouritesModel(type, r);
                        removeFromFavourites(stars, currItemView, r);

                    }


                } else if (id == 1) {


                    Log.d("pcradio", "GENRE = " + r.getGenres());
                    Log.d("pcradio", "SUBGENRE = " + r.getParsedSubgenreProper());

                    Log.d("pcradio", "COUNTRY = " + r.getCountriesName());
                    Log.d("pcradio", "CITY = " + r.getCitiesName());

                    Log.d("pcradio", "GENRES OBJ = " + r.getGenresList());

                    Log.d("pcradio", "COUNTRY ID = " + r.getCountryId());
                    Log.d("pcradio", "CITY ID = " + r.getCitiesIdsText());


                    // Opens the edit screen with the station fields as extras; the stream is sent
                    // under both "stream" and "url".
                    Intent intent = new Intent(activity, AddToMyChannelsActivity.class);


                    //pass data to AddToMyChannelsActivity
                    intent.putExtra("city", r.getCitiesName());
                    intent.putExtra("country", r.getCountriesName());

                    intent.putExtra("genre", r.getGenres());
                    intent.putExtra("subgenre", r.getParsedSubgenreProper());


                    intent.putExtra("stream", r.getStream());

                    intent.putExtra("city_id", r.getCitiesIdsText());

                    intent.putExtra("name", r.getName());
                    intent.putExtra("url", r.getStream());
                    intent.putExtra("logo", r.getLogo());



                    // Only the first genre and its subgenres are passed, and only when the genres
                    // list is non-empty.
                    if (r.getGenresList() != null && r.getGenresList().size() > 0) {

                        intent.putExtra("genre_obj", r.getGenresList().get(0));
                        intent.putParcelableArrayListExtra("subgenre_obj", r.getGenresList().get(0).getSubgenres());

                    }

                    intent.putExtra("country_id", r.getCountryId());




                    activity.startActivity(intent);


                } else {


                    //remove
                    try {

                        // Removes the station object, saves the remaining channels through
                        // StoreUserData and redraws; any throwable is swallowed, and
                        // notifyMyChannelsChanged runs either way.
                        stationList.remove(r);
                        storeUserData.saveChannels(stationList);

                        listView.invalidateViews();


                    }catch (Throwable ab){

                    }


                    mediaController.notifyMyChannelsChanged();


                }

                Log.d("Clicked on ", String.valueOf(id) + " , " + isExist);
            }
        });


        return droppyBuilder.build();

    }


    @Override
    public int getCount() {
        return stationList.size();
    }

    @Override
    public RadioStation getItem(int position) {
        return stationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new row is inflated only when no recycled view is given, and its holder is stored in the
     * row tag; a recycled row gets its holder back from that tag.
     */
    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {

        View rowView = view;

        // Если view не то, которое нам нужно, то создаем новое вручную (через LayoutInflater)
        if (rowView == null) {

            rowView = lInflater.inflate(R.layout.radio_station_item, viewGroup, false);
            viewHolder = new ViewHolder();

            viewHolder.itemBody = (RelativeLayout) rowView.findViewById(R.id.item_body);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
            viewHolder.backgroundWhenPause = (ImageView) rowView.findViewById(R.id.background_pause);
            viewHolder.iconWhenPause = (ImageView) rowView.findViewById(R.id.icon_pause);
            viewHolder.name = (ScrollingTextView) rowView.findViewById(R.id.title);
            viewHolder.genres = (ScrollingTextView) rowView.findViewById(R.id.type);
            viewHolder.star = (ImageView) rowView.findViewById(R.id.star);

            viewHolder.deleteMyRecords = (ImageView) rowView.findViewById(R.id.delete_my_records);
            viewHolder.deleteMyRecordsContent = (RelativeLayout) rowView.findViewById(R.id.delete_my_records_container);

            viewHolder.addToFavouritesContent = (RelativeLayout) rowView.findViewById(R.id.add_to_favourites_container);


            // The records menu icon is set once per inflated row, since it is the same in every
            // list.
            viewHolder.deleteMyRecords.setBackgroundResource(R.drawable.dots_vertical);

            viewHolder.view = rowView.findViewById(R.id.small_line);


            // The star icon is chosen only at inflation, so setIsMyChannels must be called before
            // rows are first created.
            if (!isMyChannels) {
                viewHolder.star.setBackgroundResource(R.drawable.star_green);
            } else {
                Log.d("pcradio", "ELSEEEE ->>>>");
                viewHolder.star.setBackgroundResource(R.drawable.dots_vertical);
            }


            // Связываем ViewHolder с rowView
            rowView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) rowView.getTag();

        }


        fillItemData(rowView, position, viewHolder.icon);


        return rowView;

    }


    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Affects only rows bound after the call, because setStarState and the click handlers read it
     * at bind or click time.
     */
    public void isJustForSelect(boolean isJust) {
        this.isJustForSelect = isJust;
    }


    /**
     * Swaps the list and redraws. The songs task then restarts only when MediaController's songs
     * type equals this adapter's type.
     */
    public void refreshContent(final List<RadioStation> list) {

        stationList = list;

        Log.d("pcradio", "notify data changed");


        notifyDataSetChanged();

        if (mediaController.getSongsType() == type) {


            if (checkSongsArray != null) {
                checkSongsArray.cancel(true);
                checkSongsArray = null;
            }

            checkSongsArray = new CheckSongsArray();
            checkSongsArray.setType(type);
            checkSongsArray.execute(stationList);
        }

    }



    /**
     * Swaps the list and redraws without starting the songs task.
     */
    public void refreshContentSearch(final List<RadioStation> list) {

        stationList = list;

        Log.d("pcradio", "notify data changed");

        notifyDataSetChanged();


    }


    /**
     * Swaps the list and may restart the songs task, but does not call notifyDataSetChanged, so
     * visible rows keep their old data until the list is redrawn.
     */
    public void refreshContentUi(final List<RadioStation> list) {

        stationList = list;

        Log.d("pcradio", "notify data changed");

        if (mediaController.getSongsType() == type) {


            if (checkSongsArray != null) {
                checkSongsArray.cancel(true);
                checkSongsArray = null;
            }

            checkSongsArray = new CheckSongsArray();
            checkSongsArray.setType(type);
            checkSongsArray.execute(stationList);
        }


    }


    /**
     * Registers under this adapter's type, the key JSONParser passes back as typeModel.
     */
    public void registerObservers() {

        jsonParser.registerObserver(type, this);


    }


    /**
     * Removes by index after a bounds check, swallows any throwable and always notifies the list.
     */
    public void removeChild(int pos){

        try{

            if (stationList != null && pos >= 0 && pos < stationList.size()){

                stationList.remove(pos);

            }
        }catch (Throwable ab){


        }


        notifyDataSetChanged();
    }


    /**
     * The new list is always stored, but visible rows are invalidated only when the change came
     * from another list type; in this list the click handler has already set the star directly.
     */
    @Override
    public void responseFavouritesJSONModelArray(List<RadioStation> favouritesNew, short typeModel, RadioStation mStation) {

        favourites = favouritesNew;

        if (typeModel != type) {
            Log.d("pcradio", "invalidate");
            listView.invalidateViews();
        }
    }

    /**
     * Rows do not draw the history state, so the new list is only stored for later isHistoryExist
     * checks.
     */
    @Override
    public void responseHistoryJSONModelArray(List<RadioStation> historyNew) {

        Log.d("pcradio", "HISTORY CHANGED");
        history = historyNew;

    }


    public void setIsMyChannels(boolean isMyChannels) {
        this.isMyChannels = isMyChannels;
    }


    /**
     * *****
     * VIEW HOLDER
     */
    static class ViewHolder {

        ScrollingTextView name, genres;
        ImageView icon;
        ImageView backgroundWhenPause;
        ImageView iconWhenPause;
        ImageView star, deleteMyRecords;

        View view;

        RelativeLayout deleteMyRecordsContent;
        RelativeLayout addToFavouritesContent;
        RelativeLayout itemBody;
    }


    /**
     * Runs in the background on a copy of the list, so later changes to stationList do not affect
     * the loop. It finds the first station whose stream equals the playing stream, ignoring case,
     * and passes the list, that index and the type to refreshSongsByType; for streams [a, b, c]
     * with B playing, the index is 1, and -1 if nothing matches.
     */
    class CheckSongsArray extends AsyncTask<List<RadioStation>, Void, Void> {

        /**
         * A copy of the adapter type, set through setType before execute.
         */
        private short type;

        @Override
        protected Void doInBackground(List<RadioStation>... params) {


            if (params[0] != null && mediaController != null) {

                final List<RadioStation> list = new ArrayList<RadioStation>(params[0]);

                int index = -1;


                for (int i = 0; i < list.size(); i++) {

                    if (list.get(i).getStream().equalsIgnoreCase(mediaController.getAudioStream())) {
                        index = i;
                        break;
                    }
                }

                Log.d("pcradio", "REFRESH ADAPTER INDEX = " + index);


                mediaController.refreshSongsByType(list, index, getType());


            }


            return null;
        }

        public short getType() {
            return type;
        }

        public void setType(short type) {
            this.type = type;
        }




    }



}
