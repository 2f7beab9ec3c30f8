/*
 * Shows the stations read from the local database for one list page, with two pull-to-refresh
 * layouts, a download bar while JSON content is still being fetched, and a switch between sorted
 * and unsorted order. onCreateView inflates once, binds views, gets the shared managers, builds
 * the UI and registers observers. initUI ends in showProgress, whose makeRequest either shows the
 * fetch progress or posts a message whose handler asks DataBaseClient for stations. onResult
 * copies the lists on the main thread and fills the adapter if the page is on screen; otherwise
 * pageSelected posts a runnable that fills it later. The flags requestFinished and filledAdapter
 * tie these paths together.
 */
package fragments.pages;

import adapters.RadioStationAdapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;

import data_base.models.RadioStation;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import interfaces.DownloadFileProgressCallback;
import interfaces.callbacks.SelectPageCallback;
import interfaces.callbacks.SortingChannelsCallback;
import interfaces.callbacks.UpdateNewStationAfterFilter;
import interfaces.callbacks.UpdateRadioStationsCallback;
import interfaces.callbacks.data_base.FillDataBaseFinished;
import interfaces.callbacks.data_base.ReadStationsDataBaseCallback;
import interfaces.constants.Constants;

import java.util.ArrayList;
import java.util.List;

import media.MediaController;

import requests.DataBaseClient;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.JSONManager;
import utils.LocationData;
import utils.StoreUserData;

/**
 * List page for the selected page NEW_STATIONS_PAGE. It registers with the shared managers under
 * key NEW_STATIONS and passes the same key to the station reader and the adapter. Most callbacks
 * return early once activity is null, so results arriving after detach are ignored.
 */
public class NewPageFragment extends Fragment implements UpdateRadioStationsCallback, SelectPageCallback,
        UpdateNewStationAfterFilter, ReadStationsDataBaseCallback, FillDataBaseFinished, DownloadFileProgressCallback,
        SortingChannelsCallback {

    private static final int REQUEST_CODE_PERMISSION_WRITE_CALENDAR = 1;

    // application objects
    private Activity activity;
    private AppUtils appUtils;

    // database objects
    private List<RadioStation> radioStations;
    /**
     * Sorted copy from the last read. sortingStateChanged copies it into radioStations when
     * sorting is turned on.
     */
    private List<RadioStation> sortedRadioStations;
    /**
     * Unsorted copy from the last read, restored into radioStations when sorting is turned off, so
     * switching back and forth never loses the original order.
     */
    private List<RadioStation> tempRadioStations;

    // network objects
    private JSONManager jsonManager;
    private LocationData locationData;

    // components objects
    private MediaController mediaController;
    private RadioStationAdapter radioStationAdapter;
    private StoreUserData storeUserData;
    private View view;

    // variables
    @BindColor(R.color.green)
    int colorGreen;
    /**
     * True once an adapter has been built from the current read. makeRequest resets it, and
     * pageSelected only schedules the fill runnable while it or requestFinished is false.
     */
    private boolean filledAdapter;
    /**
     * Set by onResult after it has tried to fill the adapter, so the deferred runnable sees a
     * finished read together with the adapter state it left.
     */
    private boolean requestFinished;

    // variables for networking
    private int currPage;
    private int maxPages;
    private String countryForRequest, cityForRequest, countryIdForRequest, cityIdForRequest;
    /**
     * Row offset passed to readRadioStations. makeRequest sets it to 0, so every new request
     * starts from the first row.
     */
    private int currPageNumber;
    /**
     * Last bottom position already counted by onScroll. makeRequest sets it to -1, so the first
     * time the bottom is reached it always counts.
     */
    private int preLast;

    /**
     * The handler is bound to the looper of the thread that creates the fragment. The location
     * values are read from storeUserData when the message is handled, not when it is posted, so
     * the newest stored country and city are used.
     */
    Handler makeRequestDelay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            countryForRequest = storeUserData.getCountryForRequest();
            cityForRequest = storeUserData.getCityForRequest();
            countryIdForRequest = storeUserData.getCountryIdForRequest();
            cityIdForRequest = storeUserData.getCityIdForRequest();

            Log.e("pcradio", "COUNTRY FOR REQUEST = " + countryForRequest + ", ID = " + countryIdForRequest);
            Log.e("pcradio", "CITY FOR REQUEST = " + cityForRequest + ", ID = " + cityIdForRequest);

            // The fragment is passed twice as a callback with key NEW_STATIONS; its results arrive
            // in onResult, onError, onWaiting and onFinished.
            DataBaseClient.get().readRadioStations(countryIdForRequest, cityIdForRequest, currPageNumber,
                    NewPageFragment.this, Constants.NEW_STATIONS, NewPageFragment.this);
        }
    };

    // listView and adapter
    private View footer;

    // listViews elements
    @Bind(R.id.list_view)
    ListView listView;

    /**
     * Runs the deferred fill runnable. onDestroy removes it, and pageSelected replaces it each
     * time.
     */
    private final Handler handler = new Handler();

    // UI elements
    @Bind(R.id.download_progress)
    ProgressBar downloadProgress;
    @Bind(R.id.progress)
    ProgressBar progress;
    @Bind(R.id.empty_list)
    TextView emptyList;
    @Bind(R.id.text_progress)
    TextView downloadProgressText;
    @Bind(R.id.download_container)
    RelativeLayout downloadContainer;
    @Bind(R.id.header_for_refresh_list_view)
    PtrClassicFrameLayout headerForRefreshListView;
    @Bind(R.id.header_for_refresh_content)
    PtrClassicFrameLayout headerForRefreshContent;

    /**
     * Deferred by pageSelected. It builds the adapter only when a read finished while another page
     * was selected, so onResult skipped it. It does nothing once NEW_STATIONS_PAGE is not selected.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            Log.d("pcradio", "handler NEW PAGE = " + appUtils.getSelectedPage());

            if (appUtils.getSelectedPage() != Constants.NEW_STATIONS_PAGE) return;

            // radioStations is null after a pull on the content layout, so no adapter is built
            // until the next onResult supplies a list.
            if (requestFinished && !filledAdapter && radioStations != null) {
                radioStationAdapter = new RadioStationAdapter(radioStations, activity, listView, Constants.NEW_STATIONS);
                listView.setAdapter(radioStationAdapter);
                filledAdapter = true;
                detectListIsEmpty();
            }
        }
    };

    /**
     * Advances the read offset by one page of NUMBER_OF_SELECTED_ROWS (20) rows: 0, 20, 40.
     */
    private void addToListViewAfterPagination() {

        if (activity == null) return;

        countryForRequest = storeUserData.getCountryForRequest();
        cityForRequest = storeUserData.getCityForRequest();
        countryForRequest = storeUserData.getCountryIdForRequest();
        cityIdForRequest = storeUserData.getCityIdForRequest();

        currPageNumber += Constants.NUMBER_OF_SELECTED_ROWS;
    }

    /**
     * Runs from makeRequest, onDestroy and onDetach. jsonManager is set only in onCreateView, so
     * it can still be null when the fragment is torn down without a view.
     */
    private void cancelRequest() {

        Log.d("pcradio", "CANCEL RADIO STAIONS LOAD");
        DataBaseClient.get().cancelReadStations();

        if (jsonManager != null)
            jsonManager.unregisterObserverForDownloadProgress(Constants.NEW_STATIONS);
    }

    /**
     * Picks the visible layout from the list. A non-empty list shows the list layout. An empty
     * list shows the content layout with the spinner gone. A null list is treated as a failed
     * request: the spinner is shown and an error toast appears.
     */
    private void detectListIsEmpty() {

        if (activity == null) return;

        // Both refresh layouts are bound and unbound together, so one null check covers the case
        // where views are used after onDestroy's unbind.
        if (headerForRefreshContent == null) return;

        if (radioStations != null) {
            if (radioStations.size() > 0) {
                headerForRefreshListView.setVisibility(View.VISIBLE);
                headerForRefreshContent.setVisibility(View.INVISIBLE);

            } else {
                headerForRefreshListView.setVisibility(View.INVISIBLE);
                headerForRefreshContent.setVisibility(View.VISIBLE);

                progress.setVisibility(View.GONE);
            }
        } else {
            headerForRefreshListView.setVisibility(View.INVISIBLE);
            headerForRefreshContent.setVisibility(View.VISIBLE);

            emptyList.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);

            Toast.makeText(activity, appUtils.getStringFromResource(activity,
                    R.string.error_request), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run before initUI, because initUI ends in makeRequest, which reads jsonManager and,
     * through the posted message, storeUserData.
     */
    private void initObjects() {

        jsonManager = JSONManager.getJsonManager();
        locationData = LocationData.getInstance();
        appUtils = AppUtils.getInstance();
        mediaController = MediaController.getInstance();
        storeUserData = StoreUserData.getInstance();
    }

    private void initUI() {

        // SRC_IN keeps the drawable's shape but replaces its color with green. updateProgress
        // turns it red on error.
        downloadProgress.getProgressDrawable().setColorFilter(colorGreen, PorterDuff.Mode.SRC_IN);
        downloadProgressText.setText(R.string.content_loading);

        footer = createFooter();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {}

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {

                if (radioStations == null || maxPages <= currPage) return;

                // Example: firstVisibleItem 15, visibleItemCount 5 and totalItemCount 20 give
                // lastItem 20, which equals the total, so the last row is on screen. preLast then
                // stops further scroll events at that same bottom from counting again.
                final int lastItem = firstVisibleItem + visibleItemCount;

                if (lastItem == totalItemCount) {
                    if (preLast != lastItem) {
                        //to avoid multiple calls for last item
                        if (currPage <= maxPages) {
                            currPage++;
                            preLast = lastItem;
                        }
                    }
                }
            }
        });

        headerForRefreshListView.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list itself is scrolled to the top, so
                // scrolling up inside the list is not taken as a pull.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                makeRequest();
            }
        });

        headerForRefreshContent.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The content layout has no list to scroll, so any pull down starts a refresh.
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                progress.setVisibility(View.GONE);
                if (radioStations != null) {
                    // Dropping the list makes onScroll, updateMedia and the deferred fill ignore
                    // stale data until onResult delivers the new read.
                    radioStations.clear();
                    radioStations = null;
                }
                makeRequest();
            }
        });

        headerForRefreshContent.setLastUpdateTimeRelateObject(this);
        // Both layouts get the same settings below, so a pull behaves the same whichever one is
        // visible. Durations are in milliseconds.
        headerForRefreshContent.setResistance(1.7f);
        headerForRefreshContent.setRatioOfHeaderHeightToRefresh(1.2f);
        headerForRefreshContent.setDurationToClose(200); // 200
        headerForRefreshContent.setDurationToCloseHeader(1000);//1000
        headerForRefreshContent.setPullToRefresh(true);
        headerForRefreshContent.setKeepHeaderWhenRefresh(true);

        headerForRefreshListView.setLastUpdateTimeRelateObject(this);
        headerForRefreshListView.setResistance(1.7f); //1.7
        headerForRefreshListView.setRatioOfHeaderHeightToRefresh(1.2f); //1.2
        headerForRefreshListView.setDurationToClose(200); //200
        headerForRefreshListView.setDurationToCloseHeader(1000); //1000
        headerForRefreshListView.setPullToRefresh(true);
        headerForRefreshListView.setKeepHeaderWhenRefresh(true);

        // Creating the view therefore starts the first read immediately.
        showProgress();
    }

    private void initVariables() {

        currPage = 1;

        // Placeholders until the request handler reads the stored values.
        cityForRequest = "";
        countryForRequest = "";
        cityIdForRequest = "";
        countryIdForRequest = "";
    }

    /**
     * While the JSON manager is still fetching, only download progress is shown; onFinished
     * requests again afterwards. Otherwise paging state is reset and any pending read is cancelled
     * before a new one is queued. cancelRequest also unregisters this page's download progress
     * observer, so it is registered again.
     */
    private void makeRequest() {

        Log.d("pcradio", "MAKE REQUEST");

        if (jsonManager.isFetchNow()) {

            Log.d("pcradio", "FETCH NOW");

            // No read is started in this branch, so any pull animation is ended here and not in
            // onResult.
            stopRefreshing();

            progress.setVisibility(View.INVISIBLE);
            downloadContainer.setVisibility(View.VISIBLE);

            downloadProgress.setMax(jsonManager.getMaxContentLength());
            downloadProgress.setProgress(jsonManager.getCurrContentLength());

        } else {

            Log.e("pcradio", "GRANTED PERM");

            requestFinished = false;
            filledAdapter = false;
            currPage = 1;
            preLast = -1;

            currPageNumber = 0;

            cancelRequest();
            jsonManager.registerObserverForDownloadProgress(Constants.NEW_STATIONS, this);
            // A delay of 0 still goes through the message queue, so the read starts only after
            // makeRequest and its caller, such as onRefreshBegin, have returned.
            makeRequestDelay.sendEmptyMessageDelayed(0, 0);
        }
    }

    /**
     * Creates the fragment with no arguments bundle; all state is set up in onCreateView.
     */
    public static NewPageFragment newInstance() {
        return new NewPageFragment();
    }

    /**
     * Every registration uses key NEW_STATIONS. onCreateView calls this only the first time the
     * view is inflated.
     */
    private void registerObservers() {

        jsonManager.registerObserverForDownloadProgress(Constants.NEW_STATIONS, this);
        mediaController.registerObserverForMediaUpdate(Constants.NEW_STATIONS, this);
        mediaController.registerObserverForSelectPage(Constants.NEW_STATIONS, this);
        // Unlike the other registrations, this one takes no key, and onDestroy removes it with
        // removeAfterFilterCallback, which takes none either.
        mediaController.registerUpdateAfterFilterCallback(this);
        mediaController.registerObserverForFillDataBaseFinishedCallback(Constants.NEW_STATIONS, this);
        mediaController.registerObserverSortingChannels(Constants.NEW_STATIONS, this);
    }

    /**
     * Puts the page back into its loading state (content layout shown, list hidden, spinner on)
     * before requesting. initUI and updateAfterFilter both use it.
     */
    private void showProgress() {

        headerForRefreshListView.setVisibility(View.INVISIBLE);
        headerForRefreshContent.setVisibility(View.VISIBLE);
        emptyList.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        makeRequest();
    }

    private void stopRefreshing() {

        if (headerForRefreshContent == null) return;

        if (headerForRefreshListView.isRefreshing())
            headerForRefreshListView.refreshComplete();

        if (headerForRefreshContent.isRefreshing())
            headerForRefreshContent.refreshComplete();
    }

    View createFooter() {
        // Needs activity to be set, which onAttach does before onCreateView. With a null parent,
        // the layout params of the footer's root are not applied.
        return activity.getLayoutInflater().inflate(R.layout.pagination_footer, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callbacks check this reference and stop once onDetach clears it.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        // The inflated view is kept in a field, so later onCreateView calls return it without
        // binding, initializing or registering again.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_new_radio_stations, container, false);

            // Fills the @Bind and @BindColor fields through the generated binder. This must come
            // before initUI, which uses them and colorGreen.
            ButterKnife.bind(this, view);

            Log.d("pcradio", "onCreate on NewRadioStations");

            emptyList.setVisibility(View.GONE);

            initObjects();
            initVariables();
            initUI();
            registerObservers();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After unbind the bound view fields are null, which the null checks in the callbacks rely
        // on; a fill pageSelected posted is dropped, as it sets the list's adapter.
        cancelRequest();
        handler.removeCallbacks(runnable);
        // The observers the shared controller calls are removed; its sorting observers are
        // never called.
        if (mediaController != null) {
            mediaController.removeObserverFromMediaUpdate(Constants.NEW_STATIONS);
            mediaController.removeObserverForSelectPage(Constants.NEW_STATIONS, this);
            mediaController.removeAfterFilterCallback();
            mediaController.removeObserverForFillDataBaseFinishedCallback(Constants.NEW_STATIONS);
        }

        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        // Only the two saved copies are emptied; radioStations and the adapter stay as they are.
        super.onDetach();

        if (sortedRadioStations != null)
            sortedRadioStations.clear();

        if (tempRadioStations != null)
            tempRadioStations.clear();

        cancelRequest();

        activity = null;
    }

    @Override
    public void onError(Throwable e) {

        // An error from the database read ends any pull and then shows whatever the current list
        // allows; with no list, that is the error toast.
        if (activity == null) return;

        stopRefreshing();

        detectListIsEmpty();
    }

    @Override
    public void onFinished() {
        if (activity == null) return;
        // The database fill is done, so the stations are read again; a page not on screen is
        // filled from that read when it is selected.
        makeRequest();
    }

    @Override
    public void onResult(final List<RadioStation> stations, final List<RadioStation> sorted, int count, int page) {

        if (activity == null) return;

        // The result may arrive on another thread, so every list and view change is made on the
        // main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {

                // Three separate copies keep the caller's lists out of this fragment and let
                // sorting replace radioStations without changing the saved originals.
                tempRadioStations = new ArrayList<>(stations);
                radioStations = new ArrayList<>(stations);
                sortedRadioStations = new ArrayList<>(sorted);


                if (radioStations.size() > 0) {

                    // If another page is selected, no adapter is built here; pageSelected later
                    // posts the runnable that fills it from this list.
                    if (appUtils.getSelectedPage() == Constants.NEW_STATIONS_PAGE) {
                        radioStationAdapter = new RadioStationAdapter(radioStations, activity, listView, Constants.NEW_STATIONS);
                        listView.setAdapter(radioStationAdapter);
                        filledAdapter = true;
                    }
                }

                detectListIsEmpty();

                requestFinished = true;

                // The post can run after onDestroy's unbind, so both layouts are checked before
                // stopping the refresh.
                if (headerForRefreshContent != null && headerForRefreshListView != null)
                    stopRefreshing();
            }
        });
    }

    @Override
    public void onWaiting() {
        // Shows the same download view as makeRequest's fetch branch and ends any pull, since the
        // read waits on the fetch.
        if (activity == null) return;
        stopRefreshing();

        progress.setVisibility(View.INVISIBLE);
        downloadContainer.setVisibility(View.VISIBLE);

        downloadProgress.setMax(jsonManager.getMaxContentLength());
        downloadProgress.setProgress(jsonManager.getCurrContentLength());
    }

    @Override
    public void pageSelected() {
        if (activity == null) return;

        if (!jsonManager.isFetchNow()) {
            downloadContainer.setVisibility(View.INVISIBLE);

            // A non-null empty list hides the spinner. A null or non-empty list shows the spinner
            // and hides the empty text.
            if (radioStations != null && radioStations.size() <= 0)
                progress.setVisibility(View.GONE);
            else {
                emptyList.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }

        } else {
            emptyList.setVisibility(View.GONE);
            progress.setVisibility(View.INVISIBLE);
            downloadContainer.setVisibility(View.VISIBLE);

            downloadProgress.setMax(jsonManager.getMaxContentLength());
            downloadProgress.setProgress(jsonManager.getCurrContentLength());
        }

        // Removing the earlier post first leaves one pending runnable however often the page is
        // selected. It runs START_CHECK_DATA_AFTER ms later.
        if (!requestFinished || !filledAdapter) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, Constants.START_CHECK_DATA_AFTER);
        }
    }

    @Override
    public void sortingStateChanged(boolean enable) {

        Log.d("pcradio", "enable = " + enable);

        // Nothing happens before the first result has built an adapter. The activity is not
        // checked here.
        if (radioStations == null || radioStationAdapter == null) return;

        if (enable) {
            // The adapter gets a fresh copy each time, so its contents never share storage with
            // the saved sorted list.
            radioStations = new ArrayList<>(sortedRadioStations);
            radioStationAdapter.refreshContentSearch(radioStations);
        } else {
           if (tempRadioStations != null) {
               radioStations = new ArrayList<>(tempRadioStations);
               radioStationAdapter.refreshContentSearch(radioStations);
           }
        }
    }

    @Override
    public void updateAfterFilter() {
        if (activity == null) return;

        Log.d("pcradio", "update after filter");
        // A filter change reloads the page from the start through showProgress, which resets the
        // visibility and makes a new request.
        showProgress();
    }

    @Override
    public void updateMedia(RadioStation station, short state, short key) {

        if (activity == null) return;

        Log.d("pcradio", "UPDATE MEDIA");
        // The arguments are not read. invalidateViews redraws the visible rows from the adapter's
        // current data, and only when a list and bound views exist.
        if (radioStations == null || headerForRefreshContent == null
                || headerForRefreshListView == null || listView == null) return;
        listView.invalidateViews();
    }

    @Override
    public void updateProgress(int currProgress, int maxBase, final boolean isError) {
        if (activity == null) return;

        final int currValue = currProgress;
        // The bar's maximum is maxBase plus 100. Example: maxBase 400 gives 500, and once
        // currProgress reaches 400 the bar is hidden and the spinner shown.
        final int maxValue = maxBase + 100;


        Log.d("pcradio", "curr = " + currValue + ", max = " + maxValue + ", isError = " + isError);

        // Progress can be reported from another thread, so the views are changed on the UI thread.
        // Each branch checks its views because the runnable can run after unbind.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isError) {
                    if (downloadProgressText == null || downloadProgress == null) return;
                    downloadProgressText.setText(R.string.error_request);
                    // On error the bar stays visible with error text and a red tint.
                    downloadProgress.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                } else {

                    if (currValue >= maxBase) {
                        if (progress == null || downloadContainer == null) return;
                        downloadContainer.setVisibility(View.INVISIBLE);
                        progress.setVisibility(View.VISIBLE);

                    } else {
                        if (progress == null || downloadContainer == null || downloadProgress == null) return;
                        progress.setVisibility(View.INVISIBLE);
                        downloadContainer.setVisibility(View.VISIBLE);

                        // Example: currProgress 150 and maxBase 400 set the bar to 150 out of 500,
                        // so it is 30 percent full.
                        downloadProgress.setMax(maxValue);
                        downloadProgress.setProgress(currValue);
                    }
                }
            }
        });
    }
}
