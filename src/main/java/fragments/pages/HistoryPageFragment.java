/*
 * Shows the listening history as a list with pull-to-refresh and keeps it in step with playback
 * and history edits. onCreateView inflates and binds once, and initUI ends in showProgress, whose
 * makeRequest posts a database read. onResult then fills the adapter at once when the page is
 * selected or the fragment is in select-only mode; otherwise pageSelected's delayed runnable fills
 * it later. The flags requestFinished and filledAdapter are cleared by each makeRequest and decide
 * which path builds the adapter. changeHistory and afterChange edit the list and refresh or
 * rebuild the adapter, while download and media callbacks only switch progress views or redraw
 * rows.
 */
package fragments.pages;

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
import interfaces.callbacks.AfterChangeHistoryCallback;
import interfaces.callbacks.SelectPageCallback;
import interfaces.callbacks.UpdateRadioStationsCallback;
import interfaces.callbacks.data_base.FillDataBaseFinished;
import interfaces.callbacks.data_base.ReadHistoryDataBaseCallback;
import interfaces.callbacks.pages.HistoryChangedCallback;
import interfaces.constants.Constants;

import java.util.ArrayList;
import java.util.List;

import media.MediaController;

import requests.DataBaseClient;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.JSONManager;
import utils.JSONParser;
import utils.LocationData;

/**
 * Hosts the history list. Every observer callback returns early once activity is null, so late
 * callbacks after onDetach do nothing. The id HISTORY_STATIONS used for the adapter, the observers
 * and readHistory should stay the same across all of them.
 */
public class HistoryPageFragment extends Fragment implements UpdateRadioStationsCallback, HistoryChangedCallback,
                                                             SelectPageCallback, ReadHistoryDataBaseCallback,
                                                             FillDataBaseFinished, AfterChangeHistoryCallback,
                                                             DownloadFileProgressCallback {

    /**
     * Cached root view; a second onCreateView returns it without repeating binding, setup or
     * observer registration.
     */
    private View view;
    @Bind(R.id.header_for_refresh_content)PtrClassicFrameLayout headerForRefreshContent;
    @Bind(R.id.empty_list)                     TextView emptyList;
    @Bind(R.id.progress)                       ProgressBar progress;
    /**
     * True once an adapter has been set on listView since the last makeRequest, and it blocks the
     * deferred runnable from building another.
     */
    private boolean filledAdapter;
    @Bind(R.id.list_view)                      ListView listView;
    @Bind(R.id.header_for_refresh_list_view)  PtrClassicFrameLayout headerForRefreshListView;
    /**
     * The list the adapters are built from; null until a read succeeds and set to null again when
     * a read returns null.
     */
    private List<RadioStation> radioStations;
    private RadioStationAdapter radioStationAdapter;
    private String language, currPage, prevStream, currStream;
    private LocationData locationData;
    private int currPosition, prevPosition, tempForPosition;
    private MediaController mediaController;
    private Activity activity;
    private AppUtils appUtils;
    /**
     * Set only when onResult gets a non-null list and cleared by makeRequest, so a null result
     * leaves the deferred fill disabled.
     */
    private boolean requestFinished;
    private JSONManager jsonManager;
    private JSONParser jsonParser;
    private boolean isJustForSelect;
    /**
     * Created on the thread that constructs the fragment and used only to delay the runnable
     * below.
     */
    private final Handler handler = new Handler();
    @Bind(R.id.download_progress)         ProgressBar downloadProgress;
    @BindColor(R.color.green)                         int colorGreen;
    @Bind(R.id.download_container)          RelativeLayout downloadContainer;
    @Bind(R.id.text_progress)                     TextView downloadProgressText;

    /**
     * Deferred adapter fill, posted by pageSelected. It runs only when selected page is HISTORY_PAGE,
     * the read has finished, the list is non-null and no adapter has been filled since the last
     * makeRequest. This prevents a second selection from rebuilding an adapter that onResult
     * already set.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d("pcradio", "handler HISTORY PAGE = " + appUtils.getSelectedPage());
            if (appUtils.getSelectedPage() == Constants.HISTORY_PAGE && activity != null && requestFinished && !filledAdapter && radioStations != null) {
                    radioStationAdapter = new RadioStationAdapter(radioStations, activity, listView, Constants.HISTORY_STATIONS);
                    radioStationAdapter.isJustForSelect(isJustForSelect);
                    listView.setAdapter(radioStationAdapter);
                    filledAdapter = true;
                    detectListIsEmpty();
            }
        }
    };

    /**
     * Chooses among three layouts. A non-empty list shows the list frame; an empty list shows the
     * content frame with the empty text; a null list shows the content frame with the spinner and
     * an error toast. Two pull-to-refresh frames are swapped so a pull works both with and without
     * rows.
     */
    private void detectListIsEmpty() {
        // The toast needs the activity as context, and the views may already be released once
        // detached.
        if (activity == null) return;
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
    }

    /**
     * Must run before initVariables, which reads the language from locationData, and before
     * initUI, whose makeRequest and progress code use these singletons.
     */
    private void initObjects() {
        jsonManager  = JSONManager.getJsonManager();
        locationData = LocationData.getInstance();
        appUtils     = AppUtils.getInstance();
        mediaController = MediaController.getInstance();
        jsonParser   = JSONParser.getInstance();
    }

    private void initUI() {
        // Tints the download bar green; updateProgress turns it red on an error, and nothing shown
        // sets it back.
        downloadProgress.getProgressDrawable().setColorFilter(colorGreen, PorterDuff.Mode.SRC_IN);
        downloadProgressText.setText(R.string.content_loading);
        headerForRefreshListView.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The list frame starts a pull only when the list is scrolled to its top, so
                // normal upward scrolling is not taken as a refresh.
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
                // The content frame holds no scrollable list, so a pull is always allowed there.
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The pull header already shows activity, so the centre spinner is hidden for the
                // reload.
                progress.setVisibility(View.GONE);
                makeRequest();
            }
        });
        // Both frames get the same resistance, ratios and durations, so a pull feels the same
        // whichever frame is visible.
        headerForRefreshContent.setLastUpdateTimeRelateObject(this);
        headerForRefreshContent.setResistance(1.7f);
        headerForRefreshContent.setRatioOfHeaderHeightToRefresh(1.2f);
        headerForRefreshContent.setDurationToClose(200);
        headerForRefreshContent.setDurationToCloseHeader(1000);
        headerForRefreshContent.setPullToRefresh(true);
        headerForRefreshContent.setKeepHeaderWhenRefresh(true);
        headerForRefreshListView.setLastUpdateTimeRelateObject(this);
        headerForRefreshListView.setResistance(1.7f);
        headerForRefreshListView.setRatioOfHeaderHeightToRefresh(1.2f);
        headerForRefreshListView.setDurationToClose(200);
        headerForRefreshListView.setDurationToCloseHeader(1000);
        headerForRefreshListView.setPullToRefresh(true);
        headerForRefreshListView.setKeepHeaderWhenRefresh(true);
        // Starts the first read while showing the spinner layout.
        showProgress();
    }

    private void initVariables() {
        currPage = "1";
        prevStream = "";
        currStream = "";
        tempForPosition = -1;
        currPosition = -1;
        prevPosition = -1;
        language = locationData.getLanguage();
    }

    /**
     * Clearing both flags means whichever path finishes next, onResult or the pageSelected
     * runnable, builds a fresh adapter.
     */
    private void makeRequest() {
        requestFinished = false;
        filledAdapter = false;
        // With a zero delay the read still runs on a later pass of the message loop, so when
        // called from onCreateView it starts only after registerObservers has also run.
        makeRequestDelay.sendEmptyMessageDelayed(0, 0);
    }

    Handler makeRequestDelay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DataBaseClient.get().readHistory(HistoryPageFragment.this, Constants.HISTORY_STATIONS, HistoryPageFragment.this);
        }
    };

    public static HistoryPageFragment newInstance() {
        return new HistoryPageFragment();
    }

    /**
     * In select-only mode, onResult fills the adapter even when HISTORY_PAGE is not selected, and
     * the adapter is told about the mode.
     */
    public static HistoryPageFragment newInstance(boolean isJustForSelect) {
        HistoryPageFragment fragment = new HistoryPageFragment();
        fragment.setJustForSelect(isJustForSelect);
        return fragment;
    }

    /**
     * Every registration except the history-changed one is keyed by HISTORY_STATIONS, the same id
     * the adapters use.
     */
    private void registerObservers() {
        jsonManager.registerObserverForDownloadProgress(Constants.HISTORY_STATIONS, this);
        mediaController.registerObserverForMediaUpdate(Constants.HISTORY_STATIONS, this);
        mediaController.registerHistoryChangedCallback(this);
        mediaController.registerObserverForSelectPage(Constants.HISTORY_STATIONS, this);
        mediaController.registerObserverForFillDataBaseFinishedCallback(Constants.HISTORY_STATIONS, this);
    }

    /**
     * Forces the content frame with the spinner and starts a read; the list frame comes back
     * through detectListIsEmpty once a list arrives.
     */
    private void showProgress() {
        headerForRefreshListView.setVisibility(View.INVISIBLE);
        headerForRefreshContent.setVisibility(View.VISIBLE);
        emptyList.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        makeRequest();
    }

    /**
     * A null headerForRefreshContent means the views were unbound in onDestroy; both frames are
     * cleared together, so checking one covers both.
     */
    private void stopRefreshing() {
        if (headerForRefreshContent == null) return;
        if (headerForRefreshListView.isRefreshing()) {
            headerForRefreshListView.refreshComplete();
        }
        if (headerForRefreshContent.isRefreshing()) {
            headerForRefreshContent.refreshComplete();
        }
    }

    @Override
    public void afterChange(List<RadioStation> radioStations) {
        if (activity == null) return;
        // Works on a copy, so later additions and removals in changeHistory do not change the list
        // passed in by the caller.
        this.radioStations = new ArrayList<>(radioStations);
        int size = this.radioStations == null ? 0 : this.radioStations.size();
        if (size == 1) {
            detectListIsEmpty();
        }
        // Builds a new adapter when none exists, none has been filled, or the list has fewer than
        // two items; for example, 5 items with a filled adapter take the refreshContent branch,
        // while 1 item always gets a new adapter.
        if (radioStationAdapter == null || !filledAdapter || size < 2) {
            Log.d("pcradio", "IF --");
            radioStationAdapter = new RadioStationAdapter(this.radioStations, activity, listView, Constants.HISTORY_STATIONS);
            radioStationAdapter.isJustForSelect(isJustForSelect);
            listView.setAdapter(radioStationAdapter);
            filledAdapter = true;
            Log.d("pcradio", "ADDDDD---");
        } else if (filledAdapter) {
            Log.d("pcradio", "ELESSSEEEEEEEE---");
            radioStationAdapter.refreshContent(this.radioStations);
        }
        detectListIsEmpty();
    }

    @Override
    public void changeHistory(short changeType, RadioStation radioStation) {
        if (activity == null) return;
        Log.d("pcradio", "BEFORE CHANGE HISTORY = " + filledAdapter);
        // REMOVE_FROM_HISTORY removes the station (matched by equals). ADD_TO_HISTORY prepends it unless
        // already present, so the list keeps newest first with no duplicates.
        if (changeType == Constants.REMOVE_FROM_HISTORY) {
            Log.d("pcradio", "REMOVE HISTORY");
            if (radioStations != null) {
                int index = radioStations.indexOf(radioStation);
                if (index != -1) radioStations.remove(index);
            }
        } else
        if (changeType == Constants.ADD_TO_HISTORY) {
            Log.d("pcradio", "ADD TO HISTORY");
            if (radioStations == null) radioStations = new ArrayList<>();
            if (!radioStations.contains(radioStation)) {
                radioStations.add(0, radioStation);
            }
        }
        // A new adapter is built here only when the flag is set but the adapter is null. If no
        // adapter has been filled yet, only the list changes, and the runnable's later fill reads
        // this same field and picks up the edit.
        if (radioStationAdapter == null && filledAdapter) {
            Log.d("pcradio", "IF --");
            radioStationAdapter = new RadioStationAdapter(radioStations, activity, listView, Constants.HISTORY_STATIONS);
            listView.setAdapter(radioStationAdapter);
            filledAdapter = true;
            Log.d("pcradio", "ADDDDD---");
        } else if (filledAdapter) {
            Log.d("pcradio", "ELESSSEEEEEEEE---");
            radioStationAdapter.refreshContent(radioStations);
        }
        detectListIsEmpty();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_history, container, false);
            // Views must be bound before initUI, which configures them, and before any observer
            // can call back into them.
            ButterKnife.bind(this, view);
            Log.d("pcradio", "onCreate on History");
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
        // After unbinding, the view fields are null; stopRefreshing and the posted progress
        // runnable test headerForRefreshContent to skip work.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onError(Throwable error) {
        if (activity == null) return;
        detectListIsEmpty();
        stopRefreshing();
    }

    @Override
    public void onFinished() {
        Log.d("pcradio", "onFinished");
        if (activity == null) return;
        makeRequest();
    }

    @Override
    public void onResult(List<RadioStation> radioStations, int count) {
        if (activity == null) return;
        // Keeps the returned list itself rather than a copy, so later changeHistory edits act on
        // this same instance.
        this.radioStations = radioStations;
        // A null result leaves requestFinished false, so neither this method nor the deferred
        // runnable will build an adapter until the next makeRequest.
        if (this.radioStations == null) {
            stopRefreshing();
            detectListIsEmpty();
            return;
        }
        requestFinished = true;
        Log.d("pcradio", "HISTORY = " + this.radioStations.size());
        // When neither holds, the list is only stored, and pageSelected's runnable builds the
        // adapter once the user opens this page.
        if (appUtils.getSelectedPage() == Constants.HISTORY_PAGE || isJustForSelect) {
            radioStationAdapter = new RadioStationAdapter(this.radioStations, activity, listView, Constants.HISTORY_STATIONS);
            radioStationAdapter.isJustForSelect(isJustForSelect);
            listView.setAdapter(radioStationAdapter);
            filledAdapter = true;
            detectListIsEmpty();
        }
        stopRefreshing();
    }

    @Override
    public void onWaiting() {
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
        Log.d("pcradio", "update History page");
        // Once a read has finished and an adapter is showing, selecting the page again changes
        // nothing.
        if (requestFinished && filledAdapter) return;
        // Shows the spinner when no fetch is running, otherwise the download bar with
        // jsonManager's current lengths.
        if (!jsonManager.isFetchNow()) {
            downloadContainer.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.INVISIBLE);
            downloadContainer.setVisibility(View.VISIBLE);
            downloadProgress.setMax(jsonManager.getMaxContentLength());
            downloadProgress.setProgress(jsonManager.getCurrContentLength());
        }
        // Removing first means rapid repeated selections schedule only one fill,
        // START_CHECK_DATA_AFTER ms after the last selection.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, Constants.START_CHECK_DATA_AFTER);
    }

    /**
     * Takes effect only when an adapter is next built by onResult, afterChange or the runnable,
     * since the mode is copied into the adapter at construction.
     */
    public void setJustForSelect(boolean isJustForSelect) {
        this.isJustForSelect = isJustForSelect;
    }

    @Override
    public void updateMedia(final RadioStation radioStation, final short state, short key) {
        if (activity == null) return;
        if (radioStations != null && headerForRefreshContent != null && headerForRefreshListView != null) {
            if (listView != null)
                listView.invalidateViews();
        }
    }

    @Override
    public void updateProgress(int currContentLength, int maxContentLength, final boolean with_error) {
        if (activity == null) return;
        // The extra 100 keeps the bar short of full while the download runs. For example, 400 of
        // 500 shows as 400 of 600, and the spinner replaces the bar once curr reaches 500.
        final int finalDownloadLength = maxContentLength;
        maxContentLength += 100;
        final int finalCurrContentLength = currContentLength;
        final int finalMaxContentLength = maxContentLength;
        Log.d("pcradio", "curr = " + currContentLength + ", max = " + maxContentLength + ", isError = " + with_error);
        // Progress may be reported from a non-UI thread, so view changes are posted to the UI
        // thread, where the views may be unbound by then. Final copies let the runnable capture
        // the values.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (headerForRefreshContent == null) return;
                // An error keeps the bar visible with the error text and a red tint instead of
                // switching to the spinner.
                if (with_error) {
                    downloadProgressText.setText(R.string.error_request);
                    downloadProgress.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                } else {
                    // The comparison uses the length before the extra 100 was added, so the
                    // spinner appears once every reported unit has arrived.
                    if (finalCurrContentLength >= finalDownloadLength) {
                        downloadContainer.setVisibility(View.INVISIBLE);
                        progress.setVisibility(View.VISIBLE);
                    } else {
                        progress.setVisibility(View.INVISIBLE);
                        downloadContainer.setVisibility(View.VISIBLE);
                        downloadProgress.setMax(finalMaxContentLength);
                        downloadProgress.setProgress(finalCurrContentLength);
                    }
                }
            }
        });
    }
}
