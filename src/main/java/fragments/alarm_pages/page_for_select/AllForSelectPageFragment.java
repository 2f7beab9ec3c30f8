/*
 * Shows the station list for an alarm page: it loads the stations from the database after a delay,
 * filters them by a typed name prefix and reloads on pull-down. makeRequest resets the request
 * flags and queues a delayed read. DataBaseClient answers through onResult, onError, onWaiting or
 * onFinished, and onResult installs a select-only RadioStationAdapter and then picks the list,
 * empty or progress state through detectListIsEmpty. pageSelected, the select-page callback
 * registered with MediaController, schedules a runnable that builds the adapter if a finished read
 * has not filled it yet. The requestFinished and filledAdapter flags are shared by all these
 * paths, and onCreateView must run first because it binds the views they use.
 */
package fragments.alarm_pages.page_for_select;

import adapters.RadioStationAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import data_base.models.RadioStation;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import interfaces.callbacks.SelectPageCallback;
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

/**
 * Alarm-page list for picking a station, with a type-ahead filter and pull-to-refresh. The id
 * NEW_STATIONS_ALARM is passed to every read, adapter and observer registration; they must match.
 */
public class AllForSelectPageFragment extends Fragment implements UpdateRadioStationsCallback,
        SelectPageCallback, ReadStationsDataBaseCallback, FillDataBaseFinished {

    /**
     * Defers the read by the delay given in makeRequest. Each makeRequest queues its own message,
     * so two calls within START_REQUEST_AFTER ms give two reads. This fragment receives both the
     * read result and the fill-finished callback.
     */
    Handler makeRequestDelay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DataBaseClient.get().readRadioStations("", "", currPageNumber, AllForSelectPageFragment.this, Constants.NEW_STATIONS_ALARM, AllForSelectPageFragment.this);
        }
    };
    /**
     * Set false by makeRequest and true by onResult; together with filledAdapter it tells
     * pageSelected whether a deferred adapter build is still pending.
     */
    private boolean requestFinished;
    private RadioStationAdapter radioStationAdapter;
    private MediaController mediaController;
    private Activity activity;
    private View footer;
    private View view;
    private AppUtils appUtils;
    /**
     * Reset to 1 for each request; onResult compares it with maxPages to decide whether the footer
     * is added.
     */
    private int currPage;
    private int maxPages;
    private List<RadioStation> radioStations;
    /**
     * Holds the last non-empty filter result, so a prefix that matches nothing leaves the previous
     * matches on screen; onClick points it back at the full list.
     */
    private List<RadioStation> helpRadioStations;
    private int preLast;
    private boolean filledAdapter;
    /**
     * Kept so that a new not-found toast cancels the one still showing instead of queuing behind
     * it.
     */
    private Toast toast;
    /**
     * Passed as the page argument of every read; initVariables sets it to 0 and nothing else in
     * this class changes it.
     */
    private int currPageNumber;
    private ProgressBar progressBar;
    @Bind(R.id.empty_list) TextView emptyList;
    @Bind(R.id.progress) ProgressBar progress;
    @Bind(R.id.list_view) ListView listView;
    @Bind(R.id.close) ImageView close;
    @Bind(R.id.editext) EditText editText;
    @Bind(R.id.header_for_refresh_list_view) PtrClassicFrameLayout headerForRefreshListView;
    @Bind(R.id.header_for_refresh_content) PtrClassicFrameLayout headerForRefreshContent;

    public AllForSelectPageFragment() {}

    public static AllForSelectPageFragment newInstance() {
        return new AllForSelectPageFragment();
    }

    private void cancelRequest() {
    }

    /**
     * Chooses one of three states from radioStations. Null means no read has produced data, so the
     * content layout with its spinner is shown along with an error toast. An empty list shows the
     * empty-list text without the spinner. Any stations show the list layout instead. The early
     * return covers calls that arrive after unbind has nulled the views.
     */
    private void detectListIsEmpty() {
        if (headerForRefreshContent == null) {
            return;
        }
        if (radioStations == null) {
            headerForRefreshListView.setVisibility(View.INVISIBLE);
            headerForRefreshContent.setVisibility(View.VISIBLE);
            emptyList.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.error_request), Toast.LENGTH_SHORT).show();
        } else if (radioStations.size()<=0){
            headerForRefreshListView.setVisibility(View.INVISIBLE);
            headerForRefreshContent.setVisibility(View.VISIBLE);
            emptyList.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        } else {
            headerForRefreshListView.setVisibility(View.VISIBLE);
            headerForRefreshContent.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Removing the callback before re-posting means only the last pageSelected within
     * START_CHECK_DATA_AFTER ms runs the runnable.
     */
    private final Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d("pcradio", "handler NEW PAGE = " + appUtils.getSelectedPage());
            // Acts only while NEW_STATIONS_PAGE is the selected page, and builds the adapter at most
            // once per request, guarded by filledAdapter.
            if (appUtils.getSelectedPage() != Constants.NEW_STATIONS_PAGE) {
                return;
            }
            if (requestFinished && !filledAdapter && radioStations != null) {
                radioStationAdapter = new RadioStationAdapter(radioStations, activity, listView, Constants.NEW_STATIONS_ALARM);
                radioStationAdapter.isJustForSelect(true);
                listView.setAdapter(radioStationAdapter);
                filledAdapter = true;
                detectListIsEmpty();
            }
        }
    };

    /**
     * Matches by prefix on either getName_ru or getName_en, both lowercased. The caller lowercases
     * the query too, so typing "Ro" becomes "ro" and matches a station whose getName_en is "Rock".
     * An empty request matches every station, and with no stations loaded the result is an empty
     * list.
     */
    private List<RadioStation> getNeededStations(String request) {
        List<RadioStation> list = new ArrayList<>();
        if (radioStations == null) { return list; }
        Log.d("pcradio", "looking for = " + request);
        for (RadioStation radioStation : radioStations) {
            if (radioStation.getName_ru().toLowerCase().startsWith(request) || radioStation.getName_en().toLowerCase().startsWith(request)) {
                list.add(radioStation);
            }
        }
        return list;
    }

    private void initObjects() {
        appUtils = AppUtils.getInstance();
        mediaController = MediaController.getInstance();
        helpRadioStations = new ArrayList<>();
    }

    /**
     * Needs the views bound first. It wires the search field, sets up both pull-to-refresh layouts
     * and starts the first read.
     */
    private void initUI() {
        close.setBackgroundResource(R.drawable.close_s);
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The keyboard is requested on touch down; returning false lets the EditText still
                // handle the touch, so it takes focus and places the cursor as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showKeyboard();
                }
                return false;
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is consumed because filtering already happens on every text
                // change, so pressing search has nothing further to run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on each edit with lowercased text, which getNeededStations compares against
                // lowercased names.
                performSearch(s.toString().toLowerCase());
            }
        });
        if (footer != null) {
            progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
        }
        headerForRefreshListView.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The list layout refreshes only when the list is scrolled to its top; a pull
                // further down scrolls the list instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                makeRequest();
            }
        });
        headerForRefreshContent.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The content layout holds no scrollable list, so any pull may start a refresh.
                return true;
            }
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The spinner is hidden so it does not show alongside the refresh header.
                progress.setVisibility(View.GONE);
                makeRequest();
            }
        });
        // Both layouts get the same settings. A resistance of 1.7 makes the header move slower
        // than the finger, a release past 1.2 times the header height starts the refresh, and the
        // header stays visible while refreshing.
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

        // Starts the first read, which runs START_REQUEST_AFTER ms after the view is created.
        showProgress();
    }

    private void initVariables() {
        currPage = 1;
        currPageNumber =  0;
    }

    /**
     * Both flags are cleared before the read is queued, so pageSelected and the runnable treat the
     * data as pending until onResult arrives.
     */
    private void makeRequest() {
        requestFinished = false;
        filledAdapter = false;
        currPage = 1;
        preLast = -1;
        cancelRequest();
        makeRequestDelay.sendEmptyMessageDelayed(0, Constants.START_REQUEST_AFTER);
    }

    /**
     * Both registrations use NEW_STATIONS_ALARM, the same key this fragment passes to its reads
     * and adapters.
     */
    private void registerObservers() {
        mediaController.registerObserverForMediaUpdate(Constants.NEW_STATIONS_ALARM, this);
        mediaController.registerObserverForSelectPage(Constants.NEW_STATIONS_ALARM, this);
    }

    /**
     * Puts the content layout with its spinner on screen and then queues the read, so the spinner
     * shows during the delay.
     */
    private void showProgress() {
        headerForRefreshListView.setVisibility(View.INVISIBLE);
        headerForRefreshContent.setVisibility(View.VISIBLE);
        emptyList.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        makeRequest();
    }

    /**
     * Returns early once the views are unbound, and calls refreshComplete only on a layout that is
     * currently refreshing.
     */
    private void stopRefreshing() {
        if (headerForRefreshContent == null) {
            return;
        }
        if (headerForRefreshListView.isRefreshing()) {
            headerForRefreshListView.refreshComplete();
        }
        if (headerForRefreshContent.isRefreshing()) {
            headerForRefreshContent.refreshComplete();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept until onDetach clears it; the callbacks check it for null so that results arriving
        // after detach do nothing.
        this.activity = activity;
    }

    @OnClick(R.id.close)
    void onClick() {
        // Only acts when there is text. Pointing helpRadioStations at the full list means a later
        // prefix with no matches falls back to showing all stations.
        if (editText.getText().length() > 0) {
            helpRadioStations = radioStations;
            editText.setText("");
            performSearch("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and never cleared, so a later onCreateView returns the same
        // hierarchy. Binding, initialisation, observer registration and the first read therefore
        // run once per fragment instance. initObjects must come before initUI, because initUI
        // starts the request path that uses appUtils.
        if (view == null) {
            view = inflater.inflate(R.layout.all_station_fragment, container, false);
            ButterKnife.bind(this, view);
            Log.d("pcradio" , "onCreate on AllRadioStations");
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
        // Dropping the pending page check keeps the runnable from touching listView after unbind.
        handler.removeCallbacks(runnable);
        cancelRequest();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The keyboard is hidden through the decor view's window token while the activity
        // reference is still set.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        activity = null;
    }

    @Override
    public void onError(Throwable e) {
        // Stops any refresh animation and lets detectListIsEmpty show the error or empty state for
        // the current data.
        if (activity == null) { return; }
        stopRefreshing();
        detectListIsEmpty();
    }

    @Override
    public void onFinished() {
        Log.d("pcradio", "onFinished");
        // When the database fill completes, a new read is queued so the list shows the new
        // contents.
        if (activity != null) {
            makeRequest();
        }
    }

    @Override
    public void onResult(List<RadioStation> stations, List<RadioStation> sorted, int allStationsCount, int page) {
        if (activity == null) { return; }
        Log.d("pcradio" , "STATIONS COUNT = " + allStationsCount);
        // NUMBER_OF_SELECTED_ROWS (20) stations make one page. For example, 45 stations give
        // ceil(45 / 20) = 3 pages, while 0 to 20 give 1.
        if (allStationsCount <= Constants.NUMBER_OF_SELECTED_ROWS) {
            this.maxPages = 1;
        } else {
            this.maxPages = (int) Math.ceil((double)allStationsCount / Constants.NUMBER_OF_SELECTED_ROWS);
        }
        requestFinished = true;
        // Stored before the adapter is built so that performSearch, the runnable and
        // detectListIsEmpty all work from this result.
        radioStations = stations;
        Log.d("pcradio", "MAX PAGES = " + this.maxPages);
        if (maxPages > currPage) {
            if (footer != null) {
                listView.addFooterView(footer); // Add footer before adapter
            }
        }
        // If no stations come back, the current adapter stays as it is.
        if (stations.size() > 0) {
            radioStationAdapter = new RadioStationAdapter(stations, activity, listView, Constants.NEW_STATIONS_ALARM);
            radioStationAdapter.isJustForSelect(true);
            listView.setAdapter(radioStationAdapter);
            filledAdapter = true;
        }
        detectListIsEmpty();
        stopRefreshing();
    }

    @Override
    public void onWaiting() {
        if (activity != null) {
            stopRefreshing();
            // Ends any refresh animation and shows the text_now_fetch message.
            Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.text_now_fetch), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void pageSelected() {
        // Schedules the check only while a read is pending or its result has not yet filled the
        // adapter.
        if (!requestFinished || !filledAdapter) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, Constants.START_CHECK_DATA_AFTER);
        }
    }

    void performSearch(String text) {
        if (radioStations == null) {
            return;
        }
        // Empty text restores the full list.
        if (text.length() <= 0) {
            radioStationAdapter = new RadioStationAdapter(radioStations, activity, listView, Constants.NEW_STATIONS_ALARM);
            radioStationAdapter.isJustForSelect(true);
            listView.setAdapter(radioStationAdapter);
            filledAdapter = true;
        } else {
            // Otherwise the matches replace helpRadioStations. For example, "ro" matching 3
            // stations shows those 3; typing on to a prefix that matches none shows the not-found
            // toast and leaves the same 3 on screen.
            if (getNeededStations(text).size() > 0) {
                this.helpRadioStations = getNeededStations(text);
            } else {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.not_found), Toast.LENGTH_SHORT);
                toast.show();
            }
            // helpRadioStations is null when onClick copied radioStations before any read had
            // finished.
            if (helpRadioStations == null) {
                return;
            }
            if (helpRadioStations.size() > 0) {
                radioStationAdapter = new RadioStationAdapter(helpRadioStations, activity, listView, Constants.NEW_STATIONS_ALARM);
                radioStationAdapter.isJustForSelect(true);
                listView.setAdapter(radioStationAdapter);
                filledAdapter = true;
            }
        }
    }

    /**
     * Shows the keyboard for the search field, also when it is already up.
     */
    void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void updateMedia(RadioStation radioStation, short state, short key) {
        // Only the visible rows are redrawn, so they pick up the media state change without a new
        // adapter.
        if (radioStations != null && activity != null && listView != null) {
            listView.invalidateViews();
        }
    }
}
