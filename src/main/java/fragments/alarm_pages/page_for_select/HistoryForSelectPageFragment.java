/*
 * Shows the saved station history in a list that the user can filter by a name prefix and reload
 * by pulling down. onCreateView builds the layout once and starts the first load: showProgress
 * calls makeRequest, which clears the requestFinished and filledAdapter flags and posts a delayed
 * message whose handler runs fillListView. fillListView loads the history, but builds the adapter
 * at once only in select-only mode or while HISTORY_ALARM is the selected page. Otherwise
 * pageSelected later schedules the runnable that does the same fill, guarded by the two flags.
 * MediaController callbacks then add or remove stations (changeHistory) and redraw rows on
 * playback changes (updateMedia).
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
import interfaces.callbacks.pages.HistoryChangedCallback;
import interfaces.constants.Constants;

import java.util.ArrayList;
import java.util.List;

import media.MediaController;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.JSONParser;
import utils.LocationData;

/**
 * Fragment that lists the station history, filters it by name prefix and refreshes it by pulling
 * down on either of two frames. It registers with MediaController under the id HISTORY_ALARM, the
 * same value the deferred fill checks as the selected page.
 */
public class HistoryForSelectPageFragment extends Fragment implements UpdateRadioStationsCallback,
        HistoryChangedCallback, SelectPageCallback {
    /**
     * Set in onAttach and cleared in onDetach. The callbacks return early while it is null, so
     * they do nothing once the fragment is detached.
     */
    private Activity activity;

    private JSONParser jsonParser;
    private AppUtils appUtils;
    private LocationData locationData;
    private MediaController mediaController;

    /**
     * Full history list. It is null until a load succeeds, and detectListIsEmpty treats null as a
     * failed request.
     */
    private List<RadioStation> radioStations;
    /**
     * Current search result shown by performSearch. When a new query matches nothing it keeps the
     * previous match set.
     */
    private List<RadioStation> helpRadioStations;

    private RadioStationAdapter radioStationAdapter;

    private String currPage;
    private String currStream;
    private String prevStream;
    private String language;

    private View view;

    private Toast toast;

    /**
     * requestFinished marks a successful load and filledAdapter an adapter set on the list.
     * makeRequest clears both, and pageSelected skips scheduling a fill only while both are true.
     */
    private boolean requestFinished;
    private boolean filledAdapter;
    /**
     * Passed to every adapter built here. When true, fillListView fills the list right away
     * whatever page is selected.
     */
    private boolean isJustForSelect;

    /**
     * findIdInArray stores a match index here; currPosition and prevPosition are shifted by
     * swapSongValues. All three start at -1.
     */
    private int tempForPosition;
    private int currPosition;
    private int prevPosition;

    @Bind(R.id.empty_list)
    TextView emptyList;

    @Bind(R.id.progress)
    ProgressBar progress;

    @Bind(R.id.list_view)
    ListView listView;

    @Bind(R.id.close)
    ImageView close;

    @Bind(R.id.editext)
    EditText editText;

    @Bind(R.id.header_for_refresh_list_view)
    in.srain.cube.views.ptr.PtrClassicFrameLayout headerForRefreshListView;

    @Bind(R.id.header_for_refresh_content)
    in.srain.cube.views.ptr.PtrClassicFrameLayout headerForRefreshContent;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment. Each message from makeRequest reloads the history after its
     * START_REQUEST_AFTER ms delay.
     */
    Handler makeRequestDelay =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            fillListView();
        }
    };

    private final Handler handler = new Handler();
    /**
     * Deferred adapter fill, posted by pageSelected. It builds the adapter at most once per
     * request, and only while page HISTORY_ALARM is selected.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            Log.d("pcradio", "handler HISTORY PAGE = " + appUtils.getSelectedPage());

            // The selected page can change during the START_CHECK_DATA_AFTER delay, so it is
            // checked again when the runnable actually runs.
            if (appUtils.getSelectedPage() != Constants.HISTORY_ALARM) {
                return;
            }

            // Nothing is filled until fillListView has loaded the list, and nothing is filled
            // twice for one request.
            if (!requestFinished || filledAdapter || radioStations == null) {
                return;
            }

            radioStationAdapter = new RadioStationAdapter(radioStations, activity, listView,
                    Constants.HISTORY_ALARM);
            radioStationAdapter.isJustForSelect(isJustForSelect);
            listView.setAdapter(radioStationAdapter);
            filledAdapter = true;

            detectListIsEmpty();
        }
    };

    @Override
    public void changeHistory(short changeType, RadioStation radioStation) {
        Log.d("pcradio", "change history");

        if (activity == null) {
            return;
        }

        // The bound views are null before ButterKnife.bind and after unbind in onDestroy, and the
        // view updates below need them.
        if (headerForRefreshContent == null || headerForRefreshListView == null) {
            return;
        }

        if (changeType == Constants.REMOVE_FROM_HISTORY) {
            if (radioStations != null) {
                // indexOf relies on RadioStation.equals. A result of -1 means the station is
                // absent, and the list is left as is.
                int indexOfItem = radioStations.indexOf(radioStation);
                if (indexOfItem != -1) {
                    radioStations.remove(indexOfItem);
                }
            }
        } else if (changeType == Constants.ADD_TO_HISTORY) {
            if (radioStations == null) {
                radioStations = new ArrayList<>();
            }
            radioStations.add(radioStation);
        }

        // The list is replaced with whatever removeRepeatedItems returns, and that object is the
        // one the adapter receives below.
        radioStations = jsonParser.removeRepeatedItems(radioStations);

        if (radioStationAdapter == null && filledAdapter) {
            radioStationAdapter = new RadioStationAdapter(radioStations, activity, listView,
                    Constants.HISTORY_ALARM);
            listView.setAdapter(radioStationAdapter);
            filledAdapter = true;
        } else if (filledAdapter) {
            radioStationAdapter.refreshContent(radioStations);
        }

        detectListIsEmpty();
    }

    private int changeStreamValue(String nextStream) {
        return findIdInArray(nextStream);
    }

    /**
     * Chooses between the two refresh frames. A non-empty list shows the list frame. An empty list
     * shows the content frame with the empty label and hides the spinner. A null list, meaning the
     * load failed, shows the content frame with the spinner and an error_request toast.
     */
    private void detectListIsEmpty() {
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
            Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.error_request),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same three-way choice as detectListIsEmpty, but made on the search result in
     * helpRadioStations.
     */
    private void detectListIsEmptyForSearch() {
        if (helpRadioStations != null) {
            if (helpRadioStations.size() > 0) {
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
            Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.error_request),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries getHistory first, then parseJSONToModelsArray(HISTORY_JSON). If both give null, the
     * refresh is stopped and the error state shown, and requestFinished stays false.
     */
    private void fillListView() {
        radioStations = jsonParser.getHistory();
        if (radioStations == null) {
            radioStations = jsonParser.parseJSONToModelsArray(Constants.HISTORY_JSON);
        }

        if (radioStations == null) {
            stopRefreshing();
            detectListIsEmpty();
            return;
        }

        requestFinished = true;
        Log.d("pcradio", "HISTORY = " + radioStations.size());

        // Outside select-only mode and page HISTORY_ALARM, the adapter is left to the runnable
        // scheduled by pageSelected.
        if (appUtils.getSelectedPage() == Constants.HISTORY_ALARM || isJustForSelect) {
            radioStationAdapter = new RadioStationAdapter(radioStations, activity, listView,
                    Constants.HISTORY_ALARM);
            radioStationAdapter.isJustForSelect(isJustForSelect);
            listView.setAdapter(radioStationAdapter);
            filledAdapter = true;

            detectListIsEmpty();
        }

        // Runs on both the success and the failure path, so a pull started on either frame closes
        // its header once loading ends.
        stopRefreshing();
    }

    /**
     * Scans for the first station whose stream equals the argument. It returns -1 when no list is
     * loaded. On a match it returns 1 and stores the index in tempForPosition. With no match it
     * returns 0 and leaves tempForPosition untouched. Example: streams [a, b, c] and argument b
     * give 1, with tempForPosition 1.
     */
    private int findIdInArray(String stream) {
        if (radioStations == null) {
            return -1;
        }

        boolean res = false;

        for (int i = 0; i < radioStations.size(); i++) {
            if (radioStations.get(i).getStream().equals(stream)) {
                tempForPosition = i;
                res = true;
                break;
            }
        }

        return res ? 1 : 0;
    }

    /**
     * A station matches if its lowercased name_ru or name_en starts with text. The text watcher
     * passes lowercased text, so matching ignores case. When nothing is loaded, an empty list is
     * returned, never null.
     */
    private List<RadioStation> getNeededStations(String text) {
        List<RadioStation> resRadiostations = new ArrayList<>();

        if (radioStations == null) {
            return resRadiostations;
        }

        Log.d("pcradio", "looking for = " + text);

        for (RadioStation radioStation : radioStations) {
            if (radioStation.getName_ru().toLowerCase().startsWith(text) ||
                    radioStation.getName_en().toLowerCase().startsWith(text)) {
                resRadiostations.add(radioStation);
            }
        }

        return resRadiostations;
    }

    /**
     * Fetches the shared singletons. It must run before initVariables, which reads the language
     * from locationData.
     */
    private void initObjects() {
        locationData = LocationData.getInstance();
        appUtils = AppUtils.getInstance();
        mediaController = MediaController.getInstance();
        jsonParser = JSONParser.getInstance();

        helpRadioStations = new ArrayList<>();
    }

    private void initUI() {
        close.setBackgroundResource(R.drawable.close_s);

        // Returning false lets the EditText still handle the touch for focus and cursor after the
        // keyboard is requested.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showKeyboard();
                }

                return false;
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consuming the search action stops the keyboard's default action. Filtering
                // already happens on every text change, so nothing more is needed.
                return actionId == EditorInfo.IME_ACTION_SEARCH;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("pcradio", "asdasdas");
                // Every edit reruns the search with lowercased text, to match the lowercased names
                // in getNeededStations.
                performSearch(s.toString().toLowerCase());
            }
        });

        headerForRefreshListView.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The list frame starts a pull only when listView is at its top, so pulling down
                // mid-list scrolls the list instead.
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
                // The content frame holds only the empty label and spinner, so a pull is always
                // allowed there.
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The pull header stays visible while refreshing (setKeepHeaderWhenRefresh below),
                // so the spinner is hidden and only the header marks the reload.
                progress.setVisibility(View.GONE);
                makeRequest();
            }
        });

        headerForRefreshContent.setLastUpdateTimeRelateObject(this);
        // Both frames get the same settings. Pull resistance is 1.7, and a refresh starts after
        // pulling 1.2 header heights, while still pulling rather than on release. Closing takes
        // 200 ms and closing the header 1000 ms, and the header is kept during refresh.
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

        // showProgress also starts the first load through makeRequest.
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
     * Only schedules the load: fillListView runs START_REQUEST_AFTER ms later on
     * makeRequestDelay's thread. Clearing the flags first makes pageSelected and the runnable
     * treat the data as not yet loaded. Each call queues another message, so two quick pulls load
     * twice.
     */
    private void makeRequest() {
        requestFinished = false;
        filledAdapter = false;

        makeRequestDelay.sendEmptyMessageDelayed(0, Constants.START_REQUEST_AFTER);
    }

    public static HistoryForSelectPageFragment newInstance() {
        return new HistoryForSelectPageFragment();
    }

    /**
     * Sets the flag right after construction, before onCreateView, so the first fill already sees
     * it.
     */
    public static HistoryForSelectPageFragment newInstance(boolean isJustForSelect) {
        HistoryForSelectPageFragment historyForSelectPageFragment = new HistoryForSelectPageFragment();
        historyForSelectPageFragment.setJustForSelect(isJustForSelect);
        return historyForSelectPageFragment;
    }

    private void registerObservers() {
        // The id HISTORY_ALARM here is the value the runnable compares with the selected page.
        mediaController.registerObserverForMediaUpdate(Constants.HISTORY_ALARM, this);
        mediaController.registerHistoryChangedCallback(this);
        mediaController.registerObserverForSelectPage(Constants.HISTORY_ALARM, this);
    }

    private void showProgress() {
        headerForRefreshListView.setVisibility(View.INVISIBLE);
        headerForRefreshContent.setVisibility(View.VISIBLE);
        emptyList.setVisibility(View.GONE);

        progress.setVisibility(View.VISIBLE);

        makeRequest();
    }

    private void stopRefreshing() {
        if (headerForRefreshListView.isRefreshing()) {
            headerForRefreshListView.refreshComplete();
        }

        if (headerForRefreshContent.isRefreshing()) {
            headerForRefreshContent.refreshComplete();
        }
    }

    /**
     * Ignores -1, the not-found index. Any other index becomes the current position, and the old
     * current one becomes the previous.
     */
    private void swapSongValues(int index) {
        if (index == -1) {
            return;
        }

        prevPosition = currPosition;
        currPosition = index;
    }

    private void updateItem(int newIndex, boolean playOrPause) {
        appUtils.changeViewBackgroundAtIndexTo(newIndex, listView, playOrPause);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @OnClick(R.id.close)
    void onClick() {
        if (editText.getText().length() > 0) {
            helpRadioStations = radioStations;
            editText.setText("");
            performSearch("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, so inflation, binding, setup and observer
        // registration happen once per fragment instance. Later calls return the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.history_alarm_fragment, container, false);
            ButterKnife.bind(this, view);
            Log.d("pcradio", "onCreate on History");

            // Order matters: initVariables reads locationData set by initObjects, and initUI
            // starts the load that later uses jsonParser and appUtils.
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
        // A pending load or fill would touch the views unbound below.
        makeRequestDelay.removeMessages(0);
        handler.removeCallbacks(runnable);
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the soft keyboard for the activity's window while the activity reference is still
        // set.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        activity = null;
    }

    @Override
    public void pageSelected() {
        // Called by MediaController for page HISTORY_ALARM, and does nothing while detached.
        if (activity == null) {
            return;
        }

        Log.d("pcradio", "update History page");

        if (requestFinished && filledAdapter) {
            return;
        }

        // Dropping the pending run first means quick repeated selections fill only once,
        // START_CHECK_DATA_AFTER ms after the last.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, Constants.START_CHECK_DATA_AFTER);
    }

    /**
     * Rebuilds the adapter for each query. Empty text shows all of radioStations; other text shows
     * the prefix matches. When nothing matches, a not_found toast replaces any earlier one and
     * helpRadioStations keeps the last non-empty result. Example: with names Alpha and Beta, "al"
     * shows Alpha, and then "alx" keeps Alpha shown and raises the toast.
     */
    void performSearch(String s) {
        if (radioStations == null) {
            return;
        }

        Log.d("pcradio", "search");
        // An empty query shows the full list.
        if (s.length() <= 0) {
            radioStationAdapter = new RadioStationAdapter(radioStations, activity, listView,
                    Constants.HISTORY_ALARM);
            radioStationAdapter.isJustForSelect(isJustForSelect);
            listView.setAdapter(radioStationAdapter);
            filledAdapter = true;
        } else {
            if (getNeededStations(s).size() > 0) {
                helpRadioStations = getNeededStations(s);
            } else {
                // Cancelling the previous toast first keeps fast typing from queuing one toast per
                // keystroke.
                if (toast != null) {
                    toast.cancel();
                }

                toast = Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.not_found), Toast.LENGTH_SHORT);
                toast.show();
            }

            if (helpRadioStations == null) {
                return;
            }

            if (helpRadioStations.size() > 0) {
                radioStationAdapter = new RadioStationAdapter(helpRadioStations, activity, listView,
                        Constants.HISTORY_ALARM);
                radioStationAdapter.isJustForSelect(isJustForSelect);
                listView.setAdapter(radioStationAdapter);
                filledAdapter = true;
            }
        }
    }

    public void setJustForSelect(boolean justForSelect) {
        isJustForSelect = justForSelect;
    }

    void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService
                (Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as onDetach does.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void updateMedia(RadioStation radioStation, short state, short key) {
        if (activity == null) {
            return;
        }

        if (radioStations == null) {
            return;
        }

        if (headerForRefreshContent == null || headerForRefreshListView == null) {
            return;
        }

        if (listView == null) {
            return;
        }

        listView.invalidateViews();
    }
}
