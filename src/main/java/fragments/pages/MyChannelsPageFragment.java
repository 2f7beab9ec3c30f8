/*
 * Shows the user's saved radio channels in a list that is read from the database once at start-up,
 * on each pull-to-refresh and whenever MediaController reports that the channels changed. Every
 * read goes through makeRequest, which posts a delayed message to makeRequestDelay; its handler
 * calls DataBaseClient.readMyChannels, and the answer comes back through onResult or onError.
 * onResult installs a new adapter, and both callbacks end any running refresh and call
 * detectListIsEmpty. Two pull-to-refresh containers take turns on screen: one wraps the list and
 * is shown when stations exist, the other wraps the empty text and the progress bar for the
 * loading, empty and error states. onCreateView builds the view once and calls initObjects first,
 * because initVariables, initUI and registerObservers read the singletons it stores.
 */
package fragments.pages;

import activities.AddToMyChannelsActivity;

import adapters.RadioStationAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import data_base.models.RadioStation;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import interfaces.callbacks.SelectPageCallback;
import interfaces.callbacks.UpdateRadioStationsCallback;
import interfaces.callbacks.data_base.FillDataBaseFinished;
import interfaces.callbacks.data_base.ReadMyChannelsDataBaseCallback;
import interfaces.callbacks.pages.MyChannelsChangedCallback;
import interfaces.constants.Constants;

import java.util.List;

import media.MediaController;

import requests.DataBaseClient;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.JSONParser;
import utils.LocationData;

public class MyChannelsPageFragment extends Fragment implements UpdateRadioStationsCallback, SelectPageCallback,
        MyChannelsChangedCallback, View.OnClickListener, ReadMyChannelsDataBaseCallback, FillDataBaseFinished {

    @Bind(R.id.add_channel)
    ImageButton addChannelFromContent;
    /**
     * Button in the list header row built by createHeader; it has the same id, R.id.add_channel,
     * as addChannelFromContent, so onClick handles both alike.
     */
    private ImageButton addChannelFromListView;
    @Bind(R.id.add_channel_logo)
    ImageView addChannelLogo;
    @Bind(R.id.empty_list)
    TextView emptyList;
    @Bind(R.id.progress)
    ProgressBar progress;
    @Bind(R.id.list_view)
    ListView listView;
    @Bind(R.id.header_for_refresh_list_view)
    PtrClassicFrameLayout headerForRefreshListView;
    @Bind(R.id.header_for_refresh_content)
    PtrClassicFrameLayout headerForRefreshContent;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated and bound only once per
     * fragment instance.
     */
    private View view;
    /**
     * Context for adapters, toasts and header inflation; set in onAttach and null after onDetach.
     */
    private Activity activity;

    private JSONParser jsonParser;
    private AppUtils appUtils;
    private String language;
    private MediaController mediaController;
    /**
     * Stations from the latest read and the list behind the current adapter; detectListIsEmpty
     * treats null as an error and an empty list as having no channels.
     */
    private List<RadioStation> radioStations;
    private RadioStationAdapter radioStationAdapter;
    /**
     * Set only by fillListView; together with filledAdapter it decides whether pageSelected
     * schedules runnable.
     */
    private boolean requestFinished;
    private String currPage;
    private LocationData locationData;
    /**
     * Both start at -1 and change only through swapSongValues, which moves the current index into
     * prevPosition.
     */
    private int currPosition, prevPosition;
    /**
     * Becomes true whenever an adapter is installed and is never reset.
     */
    private boolean filledAdapter;

    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that constructed the fragment. Each message, whatever its contents, starts one database
     * read, with the fragment passed twice.
     */
    Handler makeRequestDelay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("pcradio","READ CHANNELS");
            DataBaseClient.get().readMyChannels(MyChannelsPageFragment.this,(short) 12,MyChannelsPageFragment.this);
        }
    };

    /**
     * Looks up the currently playing stream using a probe station that carries only that stream.
     * It skips the lookup while the controller state is IDLE or nothing is loaded, and a match shifts
     * currPosition into prevPosition.
     */
    private void checkSongsArray() {
        if (mediaController == null || radioStations == null || mediaController.getState() == MediaController.State.IDLE)
            return;
        RadioStation station = new RadioStation();
        station.setStream(mediaController.getAudioStream());
        int index = radioStations.indexOf(station);
        if (index != -1)
            swapSongValues(index);
    }

    private int changeStreamValue(String value) {
        return findIdInArray(value);
    }

    /**
     * Inflating with listView as parent but without attaching gives the row list-style layout
     * params; the returned row is then added as the list's header.
     */
    private View createHeader() {
        View header = activity.getLayoutInflater().inflate(R.layout.add_to_my_channels, listView, false);
        addChannelFromListView = (ImageButton) header.findViewById(R.id.add_channel);
        addChannelFromListView.setOnClickListener(this);
        return header;
    }

    /**
     * Picks one of three states. A non-empty list shows the list container. An empty list shows
     * the content container with the empty text and no progress bar. A null list shows the content
     * container with the progress bar and an error toast. It returns early without an activity
     * because the toast needs it as context.
     */
    private void detectListIsEmpty() {
        if (activity == null)
            return;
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

    private void fillListView() {
        if (headerForRefreshContent == null || headerForRefreshListView == null)
            return;
        requestFinished = true;
        radioStations = jsonParser.parseJSONToModelsArray(Constants.MY_CHANNELS_JSON);
        if (radioStations == null) {
            stopRefreshing();
            detectListIsEmpty();
            return;
        }
        Log.d("pcradio", "MyChannels = " + radioStations.size());
        // MY_CHANNELS_STATIONS matches the id used in registerObservers.
        radioStationAdapter = new RadioStationAdapter(radioStations, activity, listView, Constants.MY_CHANNELS_STATIONS);
        radioStationAdapter.setIsMyChannels(true);
        listView.setAdapter(radioStationAdapter);
        filledAdapter = true;
        stopRefreshing();
        detectListIsEmpty();
    }

    private int findIdInArray(String stream) {
        if (radioStations == null)
            return -1;
        boolean isStreamInArray = false;
        for (int i = 0; i < radioStations.size(); i++) {
            String audioStream = radioStations.get(i).getStream();
            if (audioStream.equals(stream)) {
                isStreamInArray = true;
                break;
            }
        }
        return isStreamInArray ? 1 : 0;
    }

    private void initObjects() {
        locationData = LocationData.getInstance();
        appUtils = AppUtils.getInstance();
        mediaController = MediaController.getInstance();
        jsonParser = JSONParser.getInstance();
    }

    /**
     * Sets up both pull-to-refresh containers, adds the list header and ends with showProgress,
     * which shows the loading state and schedules the first read.
     */
    private void initUI() {
        addChannelLogo.setBackgroundResource(R.drawable.add_channel);
        headerForRefreshListView.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull on the list container starts a delayed read; the pull header closes in
                // stopRefreshing once onResult or onError arrives.
                makeRequest();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only while listView cannot scroll further up, so pulling in the
                // middle of the list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        headerForRefreshContent.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The pull header already shows that a load is running, so the separate progress
                // bar is hidden for this refresh.
                progress.setVisibility(View.GONE);
                makeRequest();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The empty and loading views never block a pull, so the user can retry from the
                // error or empty state.
                return true;
            }
        });
        // Both containers get identical settings. A refresh starts once the pull reaches 1.2 times
        // the header height, and pull-to-refresh mode starts it during the drag rather than on
        // release. With keep-header-when-refresh, the header stays open until stopRefreshing calls
        // refreshComplete.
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
        // Added before any adapter is set, because the first request is delayed
        // START_REQUEST_AFTER ms. Passing false makes the header row non-selectable.
        listView.addHeaderView(createHeader(), null, false);
        addChannelFromContent.setOnClickListener(this);
        showProgress();
    }

    /**
     * Must run after initObjects, because locationData is read here.
     */
    private void initVariables() {
        currPage = "1";
        currPosition = -1;
        prevPosition = -1;
        language = locationData.getLanguage();
    }

    /**
     * Waits START_REQUEST_AFTER ms before reading the channels.
     */
    private void makeRequest() {
        // Each call queues its own message without cancelling earlier ones, so two calls within
        // the delay lead to two reads.
        makeRequestDelay.sendEmptyMessageDelayed(0, Constants.START_REQUEST_AFTER);
    }

    public static MyChannelsPageFragment newInstance() {
        return new MyChannelsPageFragment();
    }

    /**
     * The MY_CHANNELS_STATIONS key routes updateMedia and pageSelected calls to this fragment, and
     * the third registration makes changeMyChannels reload the list.
     */
    private void registerObservers() {
        mediaController.registerObserverForMediaUpdate(Constants.MY_CHANNELS_STATIONS, this);
        mediaController.registerObserverForSelectPage(Constants.MY_CHANNELS_STATIONS, this);
        mediaController.registerMyChannelsChangedCallback(this);
    }

    /**
     * Hides the list container and shows the content container with its progress bar, then
     * schedules the first read.
     */
    private void showProgress() {
        headerForRefreshListView.setVisibility(View.INVISIBLE);
        headerForRefreshContent.setVisibility(View.VISIBLE);
        emptyList.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        makeRequest();
    }

    /**
     * Only headerForRefreshContent is tested for null because the ViewBinder binds and unbinds
     * both containers together. refreshComplete is called only on a container that is currently
     * refreshing.
     */
    private void stopRefreshing() {
        if (headerForRefreshContent == null)
            return;
        if (headerForRefreshListView.isRefreshing())
            headerForRefreshListView.refreshComplete();
        if (headerForRefreshContent.isRefreshing())
            headerForRefreshContent.refreshComplete();
    }

    private void swapSongValues(int index) {
        prevPosition = currPosition;
        currPosition = index;
    }

    private void updateItem(int index, boolean isPlay) {
        appUtils.changeViewBackgroundAtIndexTo(index, listView, isPlay);
    }

    @Override
    public void changeMyChannels() {
        // Reloads after MediaController reports a change to the saved channels, with the same
        // delay as every other read.
        makeRequest();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * One case serves both add buttons; calling overridePendingTransition right after
     * startActivity replaces the default transition with the slide animations.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_channel:
                startActivity(new Intent(activity, AddToMyChannelsActivity.class));
                activity.overridePendingTransition(R.anim.slide_right, R.anim.slide_out_left);
                break;
        }
    }

    /**
     * Returns the cached view when it already exists, so binding, setup, observer registration and
     * the first read happen once per fragment instance even if the view is requested again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_channels, container, false);
            ButterKnife.bind(this, view);
            Log.d("pcradio", "onCreate on MyChannels");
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
        // Nulls the bound view fields through the ViewBinder; stopRefreshing and updateMedia test
        // the refresh containers for null before touching views.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks arriving after this point see a null activity; onResult, onError,
        // detectListIsEmpty and pageSelected check for it.
        activity = null;
    }

    /**
     * A failed read leaves radioStations unchanged, so detectListIsEmpty shows the previous
     * result, or the error state if no read has succeeded yet.
     */
    @Override
    public void onError(Throwable e) {
        Log.d("pcradio", "on errir = " + e.getMessage());
        if (activity == null)
            return;
        stopRefreshing();
        detectListIsEmpty();
    }

    @Override
    public void onFinished() {
        Log.d("pcradio", "on fin = ");
    }

    /**
     * Replaces the list and adapter on every read. A null list shows the error state.
     * requestFinished is left unchanged here. A read that ends after onDetach is dropped.
     */
    @Override
    public void onResult(List<RadioStation> radioStations, int count) {
        if (activity == null)
            return;
        this.radioStations = radioStations;
        // count is only logged; detectListIsEmpty decides the state from the size of the list
        // itself.
        Log.d("pcradio","MyChannels on res = "+count);
        if (this.radioStations == null) {
            stopRefreshing();
            detectListIsEmpty();
            return;
        }
        Log.d("pcradio", "MyChannels = " + this.radioStations.size());
        radioStationAdapter = new RadioStationAdapter(this.radioStations, activity, listView, Constants.MY_CHANNELS_STATIONS);
        radioStationAdapter.setIsMyChannels(true);
        listView.setAdapter(radioStationAdapter);
        filledAdapter = true;
        stopRefreshing();
        detectListIsEmpty();
    }

    @Override
    public void onWaiting() {
        Log.d("pcradio", "on wait = ");
    }

    /**
     * Handler on the constructing thread's looper, used only to delay runnable; pageSelected
     * removes and reposts the runnable on it.
     */
    private final Handler handler = new Handler();
    // Fills the list from already loaded stations once the page is shown
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while MY_CHANNELS_PAGE is selected, and builds an adapter only from a finished,
            // not yet shown result.
            Log.d("pcradio", "handler MY CHANNELS PAGE = " + appUtils.getSelectedPage());
            if (appUtils.getSelectedPage() != Constants.MY_CHANNELS_PAGE)
                return;
            if (!requestFinished || !filledAdapter) {
                if (requestFinished && !filledAdapter && radioStations != null) {
                    radioStationAdapter = new RadioStationAdapter(radioStations, activity, listView, Constants.MY_CHANNELS_STATIONS);
                    listView.setAdapter(radioStationAdapter);
                    filledAdapter = true;
                    detectListIsEmpty();
                }
            }
        }
    };

    @Override
    public void pageSelected() {
        if (activity == null)
            return;
        // Removing the pending run first means repeated selections within
        // START_CHECK_DATA_AFTER ms trigger a single run.
        if (!requestFinished || !filledAdapter) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, Constants.START_CHECK_DATA_AFTER);
        }
    }

    /**
     * station, state and key are not used. Any media update with a non-empty list makes
     * invalidateViews rebuild every visible row through the adapter, and the method returns while
     * nothing is loaded or the views are unbound.
     */
    @Override
    public void updateMedia(final RadioStation station, short state, short key) {
        if (radioStations == null || headerForRefreshContent == null || headerForRefreshListView == null || radioStations.size() <= 0)
            return;
        if (listView != null)
            listView.invalidateViews();
    }
}
