package fragments.pages;

import adapters.FavouritesExpandableAdapter;
import adapters.RadioStationAdapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;

import data_base.models.FavouritesExpandableModel;
import data_base.models.RadioStation;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import interfaces.DownloadFileProgressCallback;
import interfaces.callbacks.FavouritesListTypeChanged;
import interfaces.callbacks.SelectPageCallback;
import interfaces.callbacks.SortingChannelsCallback;
import interfaces.callbacks.UpdateRadioStationsCallback;
import interfaces.callbacks.data_base.FillDataBaseFinished;
import interfaces.callbacks.data_base.ReadFavouritesDataBaseCallback;
import interfaces.callbacks.pages.FavouritesChangedCallback;
import interfaces.constants.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.MediaController;

import requests.DataBaseClient;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.JSONManager;
import utils.RadioStationComparator;
import utils.StoreUserData;

/**
 * Favourites page that shows one of two lists: an expandable list grouped by genre, or a simple
 * flat list. isGroupedEnable decides which one is active. Only the active list holds data and an
 * adapter; detectListType clears the other one. Every observer registration passes the same
 * FAVOURITES_STATIONS id.
 */
public class FavouritePageFragment extends Fragment implements
        UpdateRadioStationsCallback, FavouritesChangedCallback, SelectPageCallback,
        ReadFavouritesDataBaseCallback, FillDataBaseFinished, DownloadFileProgressCallback,
        FavouritesListTypeChanged, SortingChannelsCallback {

    // use butterknife for binding views
    @Bind(R.id.download_container)
    RelativeLayout downloadContainer;
    @Bind(R.id.download_progress)
    ProgressBar downloadProgress;
    @Bind(R.id.text_progress)
    TextView downloadProgressText;
    @Bind(R.id.empty_list)
    TextView emptyList;
    @Bind(R.id.progress)
    ProgressBar progress;
    @Bind(R.id.list_view)
    ExpandableListView listView;
    @Bind(R.id.list_view_simple)
    ListView listViewSimple;
    @Bind(R.id.header_for_refresh_list_view)
    PtrClassicFrameLayout headerForRefreshListView;
    @Bind(R.id.header_for_refresh_content)
    PtrClassicFrameLayout headerForRefreshContent;
    @BindColor(R.color.green)
    int colorGreen;

    // variables for get data
    private boolean isGroupedEnable;
    private boolean requestFinished;
    private boolean filledAdapter;
    private boolean isJustForSelect;
    private View view;
    private List<FavouritesExpandableModel> radioStations;
    private List<RadioStation> simpleRadioStations;
    private List<RadioStation> sortedRadioStations;
    private List<RadioStation> tempRadioStations;
    private FavouritesExpandableAdapter radioStationAdapter;
    private RadioStationAdapter simpleRadioStationAdapter;

    // additional objects, plugins etc.
    private AppUtils appUtils;
    private JSONManager jsonManager;
    private StoreUserData storeUserData;
    private MediaController mediaController;
    private Activity activity;

    /**
     * handler for reading favourites from data base
     */
    Handler makeRequestDelay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get data
            DataBaseClient.get().readFavourites(FavouritePageFragment.this,
                    Constants.FAVOURITES_STATIONS, FavouritePageFragment.this);
        }
    };

    // create new instance
    public static FavouritePageFragment newInstance() {
        return new FavouritePageFragment();
    }

    // create new instance with variable to set fragment just for select item
    public static FavouritePageFragment newInstance(boolean isJustForSelect) {
        FavouritePageFragment fragment = new FavouritePageFragment();
        fragment.setJustForSelect(isJustForSelect);
        return fragment;
    }

    /**
     * set whether fragment is used just for selecting an item
     *
     * @param isJustForSelect - passed to the adapters
     */
    public void setJustForSelect(boolean isJustForSelect) {
        this.isJustForSelect = isJustForSelect;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // assign attached parent activity
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the unsorted and sorted copies kept for 'magic sort', so a later sort makes the
        // sorted one again from the list instead of showing an empty one. Only the
        // download-progress observer is unregistered here; the MediaController registrations from
        // registerObservers are left in place.
        sortedRadioStations = null;
        tempRadioStations = null;
        // if objects were initialized
        if (jsonManager != null) {
            // unregister this fragment as observer
            jsonManager.unregisterObserverForDownloadProgress(Constants.FAVOURITES_STATIONS);
        }
        // Callbacks check this field and return early once it is null, so work that arrives after
        // detach is ignored.
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // when view is first created
        if (view == null) {
            // get view
            view = inflater.inflate(R.layout.fragment_favourites, container, false);
            ButterKnife.bind(this, view);

            Log.d("pcradio", "onCreate on Favourites");

            // define which view to show for show current list to user
            isGroupedEnable = StoreUserData.getInstance().isListGrouped();

            // init additional objects and variables
            initObjects();
            // init ui
            initUI();
            // register this fragment as observer
            registerObservers();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fill pageSelected posted is dropped, as it sets the adapter of a list unbound here.
        handler.removeCallbacks(runnable);
        ButterKnife.unbind(this);
    }

    /**
     * init additional objects
     */
    private void initObjects() {
        storeUserData = StoreUserData.getInstance();
        jsonManager = JSONManager.getJsonManager();
        appUtils = AppUtils.getInstance();
        mediaController = MediaController.getInstance();
    }

    /**
     * init views, add callbacks, show progress and make request for get data
     */
    private void initUI() {
        // define listType/view for show to user
        detectListType();
        // set progress color
        downloadProgress.getProgressDrawable().setColorFilter(colorGreen, PorterDuff.Mode.SRC_IN);
        downloadProgressText.setText(R.string.content_loading);

        // create headers and set onRefresh callback
        headerForRefreshListView.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // The list header may start a refresh only when the active list is scrolled to its
                // top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        (isGroupedEnable ? listView : listViewSimple), header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                makeRequest();
            }
        });
        // and set callback for show/hide progress view
        headerForRefreshContent.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // The content header covers the empty and progress views, which never scroll, so a
                // pull is always allowed.
                return true;
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The pull header shows its own indicator while refreshing, so the centre spinner
                // is hidden.
                progress.setVisibility(View.GONE);
                makeRequest();
            }
        });
        // Both headers get identical settings so the pull feels the same in either state. The pull
        // must reach 1.2 times the header height, against resistance 1.7. The close durations are
        // 200 ms and 1000 ms.
        headerForRefreshContent.setLastUpdateTimeRelateObject(this);
        headerForRefreshContent.setResistance(1.7f);
        headerForRefreshContent.setRatioOfHeaderHeightToRefresh(1.2f);
        headerForRefreshContent.setDurationToClose(200);
        headerForRefreshContent.setDurationToCloseHeader(1000);
        headerForRefreshContent.setPullToRefresh(true);
        headerForRefreshContent.setKeepHeaderWhenRefresh(true);
        // and set up the header on the list views
        headerForRefreshListView.setLastUpdateTimeRelateObject(this);
        headerForRefreshListView.setResistance(1.7f);
        headerForRefreshListView.setRatioOfHeaderHeightToRefresh(1.2f);
        headerForRefreshListView.setDurationToClose(200);
        headerForRefreshListView.setDurationToCloseHeader(1000);
        headerForRefreshListView.setPullToRefresh(true);
        headerForRefreshListView.setKeepHeaderWhenRefresh(true);

        // show progress, hide empty list view and make request with get data
        showProgress();
    }

    /**
     * define list type/view, which show for show to user
     */
    private void detectListType() {
        // Only the active list stays visible. The inactive list's data is cleared and its adapter
        // detached, so switching modes always needs a fresh read.
        if (isGroupedEnable) {
            if (simpleRadioStations != null) {
                simpleRadioStations.clear();
            }
            listViewSimple.setAdapter(null);
            listViewSimple.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            if (radioStations != null) {
                radioStations.clear();
            }
            // The cast picks the ExpandableListAdapter overload of setAdapter; a bare null would
            // be ambiguous between the two overloads.
            listView.setAdapter((ExpandableListAdapter) null);
            listView.setVisibility(View.GONE);
            listViewSimple.setVisibility(View.VISIBLE);
        }
    }

    /**
     * show progress view with empty list and make request for get data
     */
    private void showProgress() {
        // Starting state before data arrives: the list header is hidden, the content header is
        // shown, and the spinner replaces the empty text.
        headerForRefreshListView.setVisibility(View.INVISIBLE);
        headerForRefreshContent.setVisibility(View.VISIBLE);
        emptyList.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        makeRequest();
    }

    /**
     * register this fragment as observer for some callbacks
     */
    private void registerObservers() {
        // The same FAVOURITES_STATIONS id is used for each registration that takes one. On detach only
        // the JSONManager registration is removed with that id.
        mediaController.registerObserverForFillDataBaseFinishedCallback(Constants.FAVOURITES_STATIONS, this);
        jsonManager.registerObserverForDownloadProgress(Constants.FAVOURITES_STATIONS, this);
        mediaController.registerObserverForMediaUpdate(Constants.FAVOURITES_STATIONS, this);
        mediaController.registerFavouritesChangedCallback(this);
        mediaController.registerObserverForSelectPage(Constants.FAVOURITES_STATIONS, this);
        mediaController.registerFavouritesTypeCallback(this);
        mediaController.registerObserverSortingChannels(Constants.FAVOURITES_STATIONS, this);
    }

    @Override
    public void updateMedia(RadioStation radioStation, short state, short key) {
        if (activity == null) {
            return;
        }
        // invalidateViews redraws the visible rows of the active list without rebuilding its
        // adapter.
        if (isGroupedEnable) {
            if (listView != null) {
                // refresh list
                listView.invalidateViews();
            }
            Log.e("pcradio", "INVALIDATE GROP");
        } else {
            if (listViewSimple != null) {
                // refresh list
                listViewSimple.invalidateViews();
            }
            Log.e("pcradio", "INVALIDATE SIMPLE");
        }
    }

    @Override
    public void updateProgress(final int currProgress, final int baseMax, final boolean isError) {
        if (activity == null) {
            return;
        }
        // add default max progress
        final int max = baseMax + 100;
        Log.d("pcradio", "curr = " + currProgress + ", max = " + max + ", isError = " + isError);
        // The callback may come from a worker thread, so views are touched only on the UI thread.
        // Each view is null-checked because unbind may run before the posted Runnable does.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isError) {
                    // unable to fetch the file
                    if (downloadProgressText != null && downloadProgress != null) {
                        downloadProgressText.setText(R.string.error_request);
                        // The bar is tinted red on error. The green tint is applied only once, in
                        // initUI.
                        downloadProgress.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                    }
                } else if (currProgress >= baseMax) {
                    // parsing... and hide download progress bar
                    if (progress != null && downloadContainer != null) {
                        downloadContainer.setVisibility(View.INVISIBLE);
                        progress.setVisibility(View.VISIBLE);
                    }
                } else {
                    // show download progress to user
                    if (progress != null && downloadContainer != null && downloadProgress != null) {
                        progress.setVisibility(View.INVISIBLE);
                        downloadContainer.setVisibility(View.VISIBLE);
                        downloadProgress.setMax(max);
                        downloadProgress.setProgress(currProgress);
                    }
                }
            }
        });
    }

    @Override
    public void onFinished() {
        Log.d("pcradio", "onFinished");
        if (activity == null) {
            return;
        }
        // The database fill is done, so the favourites are read again; a page not on screen is
        // filled from that read when it is selected.
        makeRequest();
    }

    /**
     * Only the list for the active mode is kept; the other list argument is ignored.
     */
    @Override
    public void onResult(List<FavouritesExpandableModel> groupedRadioStations, List<RadioStation> simpleRadioStations, List<RadioStation> sortedStations, int count) {
        if (activity == null) {
            return;
        }
        if (headerForRefreshContent == null || headerForRefreshListView == null) {
            return;
        }
        Log.d("pcradio", "---> IS GROUPED RESULT = " + isGroupedEnable);
        if (isGroupedEnable) {
            this.radioStations = groupedRadioStations;
        } else {
            this.simpleRadioStations = simpleRadioStations;
        }
        // make copy to save 'magic sort' and disable/enable 'magic sort' without request to data base
        if (!isGroupedEnable && this.simpleRadioStations != null) {
            // make copy for 'magic sort'
            tempRadioStations = new ArrayList<>(this.simpleRadioStations);
            sortedRadioStations = new ArrayList<>(sortedStations);
            // if sorted container saved in cache
            if (storeUserData.isListSortedCache()) {
                this.simpleRadioStations = new ArrayList<>(sortedRadioStations);
            }
        }
        // mark request as finished
        requestFinished = true;
        // check current page selected or is _just for select_ variable
        if (appUtils.getSelectedPage() == Constants.FAVOURITES_PAGE || isJustForSelect) {
            if (isGroupedEnable) {
                radioStationAdapter = new FavouritesExpandableAdapter(this.radioStations, activity, listView, Constants.FAVOURITES_STATIONS);
                radioStationAdapter.isJustForSelect(isJustForSelect);
                listView.setAdapter(radioStationAdapter);
            } else {
                simpleRadioStationAdapter = new RadioStationAdapter(this.simpleRadioStations, activity, listView, Constants.FAVOURITES_STATIONS);
                simpleRadioStationAdapter.isJustForSelect(isJustForSelect);
                listViewSimple.setAdapter(simpleRadioStationAdapter);
            }
            // action with empty list/list  view
            detectListIsEmpty();
        }
        // reset pull to refresh header
        stopRefreshing();
    }

    @Override
    public void onWaiting() {
        if (activity == null) {
            return;
        }
        // reset pull to refresh header
        stopRefreshing();
        // show progress view to user
        progress.setVisibility(View.INVISIBLE);
        downloadContainer.setVisibility(View.VISIBLE);
        downloadProgress.setMax(jsonManager.getMaxContentLength());
        downloadProgress.setProgress(jsonManager.getCurrContentLength());
    }

    @Override
    public void onError(Throwable e) {
        if (activity == null) {
            return;
        }
        // The stored list decides the view here. If nothing was ever loaded, the spinner stays and
        // the error toast appears.
        detectListIsEmpty();
        // reset pull to refresh header
        stopRefreshing();
    }

    /**
     * handler for delayed filling of the adapter
     */
    private final Handler handler = new Handler();

    /**
     * create adapter if request finished with data but no adapter was set yet
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // check variables
            boolean isEmptyList;
            if (isGroupedEnable) {
                isEmptyList = radioStationAdapter == null;
            } else {
                isEmptyList = simpleRadioStationAdapter == null;
            }
            boolean isEmptyListContent;
            if (isGroupedEnable) {
                isEmptyListContent = radioStations == null;
            } else {
                isEmptyListContent = simpleRadioStations == null;
            }
            if (requestFinished && isEmptyList && !isEmptyListContent) {
                if (isGroupedEnable) {
                    radioStationAdapter = new FavouritesExpandableAdapter(radioStations,
                            activity, listView, Constants.FAVOURITES_STATIONS);
                    radioStationAdapter.isJustForSelect(isJustForSelect);
                    listView.setAdapter(radioStationAdapter);
                } else {
                    simpleRadioStationAdapter = new RadioStationAdapter(simpleRadioStations,
                            activity, listView, Constants.FAVOURITES_STATIONS);
                    simpleRadioStationAdapter.isJustForSelect(isJustForSelect);
                    listViewSimple.setAdapter(simpleRadioStationAdapter);
                }

                detectListIsEmpty();
            }
        }
    };

    @Override
    public void pageSelected() {
        if (activity == null) {
            return;
        }
        // check variables
        boolean isEmptyList;
        if (isGroupedEnable) {
            isEmptyList = radioStations == null;
        } else {
            isEmptyList = simpleRadioStations == null;
        }
        // if content is not being fetched now
        if (!jsonManager.isFetchNow()) {
            // hide progress view
            downloadContainer.setVisibility(View.INVISIBLE);
            // and list loading progress bar
            if (isGroupedEnable) {
                // A loaded but empty list shows the empty text. A null list, or one with items,
                // shows the spinner until detectListIsEmpty or the adapter Runnable changes the
                // views.
                if (radioStations != null && radioStations.size() <= 0) {
                    emptyList.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                } else {
                    emptyList.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                }
            } else {
                if (simpleRadioStations != null && simpleRadioStations.size() <= 0) {
                    emptyList.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                } else {
                    emptyList.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                }
            }

            if (!requestFinished || !filledAdapter) {
                // Removing first leaves at most one pending run when the page is selected several
                // times within START_CHECK_DATA_AFTER ms.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, Constants.START_CHECK_DATA_AFTER);
            }
        } else {
            // content is being fetched, hide empty list view and show download progress
            emptyList.setVisibility(View.GONE);
            progress.setVisibility(View.INVISIBLE);
            downloadContainer.setVisibility(View.VISIBLE);
            downloadProgress.setMax(jsonManager.getMaxContentLength());
            downloadProgress.setProgress(jsonManager.getCurrContentLength());
        }
    }

    /**
     * show list or empty list/progress views depending on loaded data
     */
    private void detectListIsEmpty() {
        if (activity == null) {
            return;
        }
        // if expandable list view use
        if (isGroupedEnable) {
            if (radioStations != null) {
                if (radioStations.size() > 0) {
                    headerForRefreshListView.setVisibility(View.VISIBLE);
                    headerForRefreshContent.setVisibility(View.INVISIBLE);
                } else {
                    headerForRefreshListView.setVisibility(View.INVISIBLE);
                    headerForRefreshContent.setVisibility(View.VISIBLE);
                    emptyList.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                }
            } else {
                headerForRefreshListView.setVisibility(View.INVISIBLE);
                headerForRefreshContent.setVisibility(View.VISIBLE);
                emptyList.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.error_request), Toast.LENGTH_SHORT).show();
            }
        } else {
            // if simple list view use
            if (simpleRadioStations != null) {
                if (simpleRadioStations.size() > 0) {
                    headerForRefreshListView.setVisibility(View.VISIBLE);
                    headerForRefreshContent.setVisibility(View.INVISIBLE);
                } else {
                    headerForRefreshListView.setVisibility(View.INVISIBLE);
                    headerForRefreshContent.setVisibility(View.VISIBLE);
                    emptyList.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                }
            } else {
                headerForRefreshListView.setVisibility(View.INVISIBLE);
                headerForRefreshContent.setVisibility(View.VISIBLE);
                emptyList.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.error_request), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * read favourites from data base for show to user
     */
    private void makeRequest() {
        // if content is being fetched now
        if (jsonManager.isFetchNow()) {
            // No database read is made while JSON content is being fetched. The download progress
            // is shown instead, and onFinished issues the read later.
            Log.d("pcradio", "FETCH NOW");
            // show content loading progress view
            stopRefreshing();
            progress.setVisibility(View.INVISIBLE);
            downloadContainer.setVisibility(View.VISIBLE);
            downloadProgress.setMax(jsonManager.getMaxContentLength());
            downloadProgress.setProgress(jsonManager.getCurrContentLength());
        } else {
            Log.d("pcradio", "GRANTED");
            // Cleared so the adapter Runnable waits for this read's onResult instead of acting on
            // stale data.
            requestFinished = false;
            filledAdapter = false;
            // read data for show
            makeRequestDelay.sendEmptyMessageDelayed(0, 0);
        }
    }

    /**
     * set variable from class which call this fragment
     */
    public void setIsGroupedEnable(boolean isGroupedEnable) {
        // Only sets the flag; it does not switch the visible list. onCreateView later overwrites
        // it from stored user data.
        this.isGroupedEnable = isGroupedEnable;
    }

    @Override
    public void changeFavourites(short changeType, List<FavouritesExpandableModel> groupedRadioStations,
                                 List<RadioStation> simpleRadioStations, View viewForEdit, RadioStation selectedRadio) {
        Log.d("pcradio", "CHANGE FAv");
        if (isGroupedEnable) {
            // The active mode's list is copied. A null list for that mode makes the ArrayList
            // constructor throw NullPointerException. Only view visibility is updated here; the
            // adapter is not touched.
            this.radioStations = new ArrayList<>(groupedRadioStations);
        } else {
            this.simpleRadioStations = new ArrayList<>(simpleRadioStations);
        }
        detectListIsEmpty();
    }

    // true - simple list, false - grouped list
    @Override
    public void typeChanged(boolean newType) {
        if (activity == null) {
            return;
        }
        // newType true means the simple list, so the flag is inverted. The inactive list is
        // cleared and the data is read again.
        isGroupedEnable = !newType;
        detectListType();
        showProgress();
    }

    @Override
    public void changeFavourites(short changeType, RadioStation radioStation) {
        Log.d("pcradio", "change favourites");
        if (activity == null || radioStation == null) {
            return;
        }
        // if list not read yet
        if (isGroupedEnable && radioStations == null) {
            return;
        }
        if (!isGroupedEnable && simpleRadioStations == null) {
            return;
        }
        // check variable to define value for add/hide and show/remove content
        if (changeType == Constants.REMOVE_FROM_FAVOURITES) {
            // remove from favourites
            Log.d("pcradio", "REMOVE FROM FAV");
            if (isGroupedEnable) {
                Log.d("pcradio", "REMOVE FROM GROUP");
                // The group is found with indexOf against a model holding only the genre, so the
                // match depends on FavouritesExpandableModel.equals.
                FavouritesExpandableModel model = new FavouritesExpandableModel();
                model.setGenre(radioStation.getGenres());
                if (radioStations != null) {
                    model.setGenre(radioStation.getGenres());
                    int index = radioStations.indexOf(model);
                    if (index != -1) {
                        List<RadioStation> temp = new ArrayList<>(radioStations.get(index).getRadioStations());
                        int stationIndex = temp.indexOf(radioStation);
                        Log.d("pcradio", "REMOVE = " + radioStation.getName());
                        if (stationIndex != -1) {
                            Log.d("pcradio", "REMOVE!!!!!");
                            temp.remove(stationIndex);
                            // The group is replaced by a new model holding a copied station list
                            // instead of being edited in place. A group left with no stations is
                            // removed.
                            model.setRadioStations(temp);
                            if (temp.size() > 0) {
                                radioStations.set(index, model);
                            } else {
                                radioStations.remove(index);
                            }
                        } else if (temp.size() <= 0) {
                            try {
                                radioStations.remove(index);
                            } catch (Throwable ignore) {
                            }
                        }
                    }
                }
            } else {
                // In simple mode the unsorted copy from onResult changes too, and the sorted copy
                // is made again on the next sort, so toggling sort keeps the change.
                int index = simpleRadioStations.indexOf(radioStation);
                if (index != -1) {
                    simpleRadioStations.remove(index);
                }
                if (tempRadioStations != null) {
                    tempRadioStations.remove(radioStation);
                }
                sortedRadioStations = null;
            }
        } else if (changeType == Constants.ADD_TO_FAVOURITES) {
            // add to favourites
            if (isGroupedEnable) {
                FavouritesExpandableModel model = new FavouritesExpandableModel();
                model.setGenre(radioStation.getGenres());
                if (radioStations == null) {
                    radioStations = new ArrayList<>();
                }
                int index = radioStations.indexOf(model);
                if (index != -1) {
                    // add
                    List<RadioStation> temp = new ArrayList<>(radioStations.get(index).getRadioStations());
                    // There is no duplicate check: adding a station that is already present adds
                    // it again. A new genre group goes to the end of the list.
                    temp.add(radioStation);
                    model.setRadioStations(temp);
                    radioStations.set(index, model);
                } else {
                    // add to new position
                    List<RadioStation> temp = new ArrayList<>();
                    temp.add(radioStation);
                    model.setRadioStations(temp);
                    radioStations.add(model);
                }
            } else {
                if (simpleRadioStations == null) {
                    simpleRadioStations = new ArrayList<>();
                }
                simpleRadioStations.add(radioStation);
                // The copies follow, as on removal.
                if (tempRadioStations != null) {
                    tempRadioStations.add(radioStation);
                }
                sortedRadioStations = null;
            }
        }

        if (isGroupedEnable) {
            if (radioStationAdapter == null) {
                radioStationAdapter = new FavouritesExpandableAdapter(radioStations, activity, listView, Constants.FAVOURITES_STATIONS);
                listView.setAdapter(radioStationAdapter);
            } else {
                // The adapter takes the edited list through refreshContent, and visibility is
                // updated afterwards.
                radioStationAdapter.refreshContent(radioStations);
            }
        } else {
            if (simpleRadioStationAdapter == null) {
                simpleRadioStationAdapter = new RadioStationAdapter(simpleRadioStations, activity, listView, Constants.FAVOURITES_STATIONS);
                listViewSimple.setAdapter(simpleRadioStationAdapter);
            } else {
                simpleRadioStationAdapter.refreshContent(simpleRadioStations);
            }
        }
        detectListIsEmpty();
    }

    @Override
    public void sortingStateChanged(boolean sorted) {
        // 'Magic sort' applies only to the simple list; grouped mode ignores it.
        if (isGroupedEnable) {
            return;
        }
        // sorting applies only to the simple list
        if (simpleRadioStations != null && simpleRadioStationAdapter != null) {
            // check value, do we need for 'magic sort' simple list, or vice versa
            if (sorted) {
                // 'magic sort'
                // if sorted copy list is null - make copy and sorting
                if (sortedRadioStations == null) {
                    // The sorted copy is built from the list current at that moment, and is
                    // reused on later toggles until a star is added or removed.
                    sortedRadioStations = new ArrayList<>(this.simpleRadioStations);
                    Collections.sort(sortedRadioStations, new RadioStationComparator());
                }
                // set list by shallow copy and send with method _refreshContentSearch_
                simpleRadioStations = new ArrayList<>(sortedRadioStations);
                simpleRadioStationAdapter.refreshContentSearch(simpleRadioStations);
            } else {
                // if unsorted copy exists - restore it
                if (tempRadioStations != null) {
                    // set list by shallow copy
                    simpleRadioStations = new ArrayList<>(tempRadioStations);
                    // send with method _refreshContentSearch_
                    simpleRadioStationAdapter.refreshContentSearch(simpleRadioStations);
                }
            }
        }
    }

    /**
     * stop refreshing views
     */
    private void stopRefreshing() {
        if (activity == null) {
            return;
        }
        // refreshComplete is called only on a header that is refreshing.
        if (headerForRefreshListView.isRefreshing()) {
            headerForRefreshListView.refreshComplete();
        }
        if (headerForRefreshContent.isRefreshing()) {
            headerForRefreshContent.refreshComplete();
        }
    }

    /**
     * Needs an attached activity; activity is null after onDetach. Inflating with a null parent
     * drops the footer root's layout_* attributes.
     */
    View createFooter() {
        return activity.getLayoutInflater().inflate(R.layout.pagination_footer, null);
    }

}
