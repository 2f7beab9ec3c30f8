/*
 * Shows a pull-to-refresh list of radio stations for one genre or subgenre page and highlights the
 * station that is playing. newInstance stores the page's id, position and flags, and onCreate
 * reads them back. onCreateView builds the view once and registers with MediaController under a
 * per-page tag. Loading starts from showProgress, a pull or pageSelected, all through makeRequest,
 * which posts a delayed message to makeRequestDelay. That message queries DataBaseClient with the
 * stored country and city, and onResult or onError then rebuild the adapter, end the refresh and
 * pick the visible frame. updateMedia and checkSongsArray keep currPosition and prevPosition in
 * step with playback.
 */
package fragments.dynamic_pages;

import adapters.RadioStationAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import data_base.models.RadioStation;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import interfaces.callbacks.SelectPageCallback;
import interfaces.callbacks.UpdateRadioStationsCallback;
import interfaces.callbacks.data_base.ReadStationsDataBaseCallback;
import interfaces.constants.Constants;

import java.util.ArrayList;
import java.util.List;

import media.MediaController;

import requests.DataBaseClient;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.LocationData;
import utils.StoreUserData;

@SuppressWarnings("unused")
public class DynamicRadioPageFragment extends Fragment implements SelectPageCallback,
        UpdateRadioStationsCallback, ReadStationsDataBaseCallback {

    /**
     * ButterKnife fills these bound views from the inflated layout.
     */
    @Bind(R.id.empty_list) TextView emptyList;
    @Bind(R.id.progress) ProgressBar progress;
    @Bind(R.id.list_view) ListView listView;
    /**
     * One refresh frame wraps the station list and the other wraps the empty and progress views,
     * and detectListIsEmpty shows one of them at a time.
     */
    @Bind(R.id.header_for_refresh_list_view) PtrClassicFrameLayout headerForRefreshListView;
    @Bind(R.id.header_for_refresh_content) PtrClassicFrameLayout headerForRefreshContent;
    /**
     * The view is kept across onCreateView calls, so the layout, bindings and observers are set up
     * once per instance.
     */
    private View view, footer;
    private MediaController mediaController;
    private StoreUserData storeUserData;
    private AppUtils appUtils;
    private LocationData locationData;
    private Activity activity;
    private String modelId, cityIdForRequest, countryIdForRequest;
    private RadioStationAdapter radioStationAdapter;
    /**
     * currPosition and prevPosition index into radioStations, with -1 meaning no row.
     * currPageNumber is the page sent with each query.
     */
    private int pagePosition, maxPages, currPage, currPageNumber, currPosition, prevPosition, preLast;
    private List<RadioStation> radioStations;
    /**
     * This is the key under which this page registers with MediaController, and it is unique for
     * each pagePosition.
     */
    private short tag;
    /**
     * isRequestFinished is true after a result and false after an error, and pageSelected reloads
     * while it is false.
     */
    private boolean update, isGenres, isRequestFinished;

    public DynamicRadioPageFragment() {
    }

    /**
     * The isGenres flag travels under the "model_type" key. onCreate reads these keys back.
     */
    public static DynamicRadioPageFragment newInstance(String modelId, int position, boolean update, boolean isGenres) {
        DynamicRadioPageFragment fragment = new DynamicRadioPageFragment();
        Bundle args = new Bundle();
        args.putString("model_id", modelId);
        args.putInt("model_position", position);
        args.putBoolean("model_for_update", update);
        args.putBoolean("model_type", isGenres);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The handler's message carries no data. Country and city ids are read from storeUserData when
     * the message is handled, so changes made during the delay are used.
     */
    Handler makeRequestDelay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("pcradio", "genreId = " + modelId);
            final String countryForRequest = storeUserData.getCountryForRequest();
            final String cityForRequest = storeUserData.getCityForRequest();
            countryIdForRequest = storeUserData.getCountryIdForRequest();
            cityIdForRequest = storeUserData.getCityIdForRequest();
            Log.e("pcradio", "COUNTRY FOR REQUEST = " + countryForRequest);
            Log.e("pcradio", "CITY FOR REQUEST = " + cityForRequest);
            final DataBaseClient dataBaseClient = DataBaseClient.get();
            // For a genre page, modelId goes as the genre argument and the subgenre argument is an
            // empty string, and a subgenre page is the reverse. The result comes back to this
            // fragment's onResult or onError.
            dataBaseClient.readRadioStationsByGenreSubgenre(countryIdForRequest, cityIdForRequest, getProperTypeResult(Constants.GENRES), getProperTypeResult(Constants.SUBGENRES), currPageNumber, DynamicRadioPageFragment.this);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity doubles as an attached flag: callbacks return early once onDetach clears
        // it.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, modelId stays null, pagePosition stays 0 and both flags stay false.
        if (getArguments() != null) {
            modelId = getArguments().getString("model_id");
            pagePosition = getArguments().getInt("model_position");
            update = getArguments().getBoolean("model_for_update");
            isGenres = getArguments().getBoolean("model_type");
        }
    }

    /**
     * Puts modelId into the slot that matches this page's type. A genre page fills the GENRES
     * slot only, and any other page fills the SUBGENRES slot only.
     */
    private String getProperTypeResult(short rubric) {
        if (rubric == Constants.GENRES && isGenres) return modelId;
        if (rubric == Constants.SUBGENRES && !isGenres) return modelId;
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_dynamic_radio_page, container, false);
            ButterKnife.bind(this, view);
            Log.d("pcradio", "onCreate on Page - id - = " + modelId);
            initObjects();
            initVariables();
            initUI();
            registerObservers();
            // A page created with update set loads right away. Any other page waits for
            // pageSelected.
            if (update) showProgress();
        }
        return view;
    }

    private void initUI() {
        // The list frame allows a pull only when the list is scrolled to its top.
        headerForRefreshListView.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                makeRequest();
            }
        });
        // The content frame holds only the empty and progress views, so a pull is always allowed
        // there.
        headerForRefreshContent.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                makeRequest();
            }
        });
        // Both frames get the same tuning: resistance 1.7, a pull of 1.2 header heights to
        // trigger, 200 ms and 1000 ms close times, refresh once the pull passes that point, and
        // the header kept during refresh.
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
    }

    private void initObjects() {
        locationData = LocationData.getInstance();
        appUtils = AppUtils.getInstance();
        mediaController = MediaController.getInstance();
        storeUserData = StoreUserData.getInstance();
    }

    private void initVariables() {
        currPage = 1;
        currPageNumber = 0;
        currPosition = -1;
        prevPosition = -1;
        // For example, page position 3 gives DYNAMIC_STATIONS + 3, narrowed to short.
        tag = (short) (Constants.DYNAMIC_STATIONS + pagePosition);
    }

    private void stopRefreshing() {
        // This returns early when the views are not bound.
        if (headerForRefreshContent == null) return;
        if (headerForRefreshListView.isRefreshing()) headerForRefreshListView.refreshComplete();
        if (headerForRefreshContent.isRefreshing()) headerForRefreshContent.refreshComplete();
    }

    private void showProgress() {
        // detectListIsEmpty sets the frames first, and then the progress view is forced visible
        // and the empty text hidden, whatever the list holds.
        detectListIsEmpty();
        emptyList.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        makeRequest();
    }

    /**
     * Every refresh starts again from the first page. The query itself runs
     * START_REQUEST_AFTER ms later through makeRequestDelay.
     */
    private void makeRequest() {
        currPage = 1;
        preLast = -1;
        currPageNumber = 0;
        cancelRequest();
        // Pending messages are not removed here, so each call queues its own delayed query.
        makeRequestDelay.sendEmptyMessageDelayed(0, Constants.START_REQUEST_AFTER);
    }

    private void cancelRequest() {
    }

    private void registerObservers() {
        // Both registrations use tag, and onDestroy removes them.
        mediaController.registerObserverForMediaUpdate(tag, this);
        mediaController.registerObserverForSelectPage(tag, this);
    }

    private void updateItem(int position, boolean updateState) {
        // The row at this index in listView is highlighted when updateState is true and cleared
        // otherwise.
        appUtils.changeViewBackgroundAtIndexTo(position, listView, updateState);
    }

    private void swapSongValues(int newPos) {
        // For example, current 2 and new 5 give prev 2 and current 5.
        prevPosition = currPosition;
        currPosition = newPos;
    }

    private void detectListIsEmpty() {
        // There are three states. A non-empty list shows the list frame. An empty list shows the
        // content frame with the empty text. A null list, with no result yet, shows the content
        // frame with the progress view.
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
        }
    }

    private void checkSongsArray() {
        if (mediaController != null && radioStations != null) {
            if (mediaController.getState() != MediaController.State.IDLE) {
                // This probe carries only the playing stream, so indexOf finds a row only if
                // RadioStation equality matches on that stream.
                final RadioStation item = new RadioStation();
                item.setStream(mediaController.getAudioStream());
                int index = radioStations.indexOf(item);
                // Only the positions change here, and no row is repainted.
                if (index != -1) swapSongValues(index);
            }
        }
    }

    /**
     * The same position twice means a state change on one row, and PLAY highlights it. A new
     * position clears the old row and highlights the new one.
     */
    @Override
    public void updateMedia(final RadioStation item, short state, short key) {
        if (activity == null) return;
        if (radioStations == null) return;
        try {
            if (radioStations.size() > 0) {
                // The index is -1 when the item is not on this page, and that -1 then flows into
                // the positions and updateItem.
                final int index = radioStations.indexOf(item);
                swapSongValues(index);
                Log.e("pcradio", " ------ UPDATE MEDIA STATE DYNAMIC PAGE ( " + pagePosition + " ) ------ ");
                Log.e("pcradio", " RECEIVE STREAM = " + item.getStream());
                Log.e("pcradio", " CURR POSITION = " + currPosition);
                Log.e("pcradio", " PREV POSITION = " + prevPosition);
                // If row 4 plays and then pauses, prev and current are both 4, so row 4 is
                // cleared. A switch to row 7 clears row 4 and highlights row 7.
                if (currPosition == prevPosition) {
                    if (state == MediaController.State.PLAY) {
                        updateItem(currPosition, true);
                    } else updateItem(currPosition, false);
                } else {
                    updateItem(prevPosition, false);
                    updateItem(currPosition, true);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onResult(final List<RadioStation> radioItems, List<RadioStation> sorted, int count, int page) {
        if (activity == null) return;
        // The result is posted to the main looper because it touches views and callers may deliver
        // it on another thread.
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        // The list is copied, so later changes to the caller's list do not reach
                        // the adapter.
                        radioStations = new ArrayList<>(radioItems);
                        if (radioStations != null) {
                            isRequestFinished = true;
                            if (radioStations.size() > 0) {
                                radioStationAdapter = new RadioStationAdapter(radioStations, activity, listView, (short) 17643);
                                listView.setAdapter(radioStationAdapter);
                                // Only the page selected in the pager syncs the playing position
                                // as soon as data arrives.
                                if (appUtils.getSelectedPage() == pagePosition) checkSongsArray();
                            }
                        } else isRequestFinished = false;
                        // The refresh animation ends before the frame is chosen for the new data.
                        stopRefreshing();
                        detectListIsEmpty();
                    }
                }
        );
    }

    @Override
    public void onError(Throwable throwable) {
        if (activity == null) return;
        // radioStations is left as it was, so an earlier list stays shown, and the next
        // pageSelected retries.
        isRequestFinished = false;
        stopRefreshing();
        detectListIsEmpty();
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cancelRequest();
        // Callbacks arriving after detach see a null activity and return without touching views.
        activity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mediaController is null when the view was never created, so there is nothing to
        // unregister.
        if (mediaController != null) {
            mediaController.removeObserverFromMediaUpdate(tag);
            mediaController.removeObserverForSelectPage(tag, this);
        }
    }

    @Override
    public void pageSelected() {
        if (activity == null) return;
        Log.d("pcradio", "dynamic page selected = " + pagePosition + " request finished = " + isRequestFinished);
        // This reloads when no request has completed or the last one failed.
        if (!isRequestFinished) showProgress();
        // check the currently playing station again after a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkSongsArray();
            }
        }, 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is kept in its field, so a recreated view reuses it along with its data.
        cancelRequest();
    }
}
