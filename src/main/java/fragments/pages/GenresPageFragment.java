/*
 * Shows the list of genres on a pull-to-refresh page and opens a genre's stations when a group is
 * tapped. The view is inflated and bound once, then a request is posted to makeRequestDelay, which
 * reads the genres from DataBaseClient with this fragment as the callback. onResult stores the
 * list and fills the adapter at once only if the genres page is selected; otherwise pageSelected
 * later posts runnable, which fills it after a delay. requestFinished and filledAdapter track that
 * progress, and makeRequest resets both. JSONManager progress callbacks switch between a spinner
 * and a download bar, and onFinished starts a fresh read.
 */
package fragments.pages;

import activities.StationsByGenreActivity;

import adapters.ExpandableGenresAdapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;

import data_base.models.Genre;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import interfaces.DownloadFileProgressCallback;
import interfaces.callbacks.SelectPageCallback;
import interfaces.callbacks.data_base.FillDataBaseFinished;
import interfaces.callbacks.data_base.ReadGenresDataBaseCallback;
import interfaces.constants.Constants;

import java.util.ArrayList;
import java.util.List;

import media.MediaController;

import requests.DataBaseClient;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.JSONManager;
import utils.LocationData;

public class GenresPageFragment extends Fragment implements ExpandableListView.OnGroupClickListener,
        SelectPageCallback, ReadGenresDataBaseCallback, FillDataBaseFinished, DownloadFileProgressCallback {
    @Bind(R.id.download_container)
    RelativeLayout downloadContainer;
    @Bind(R.id.download_progress)
    ProgressBar downloadProgress;
    @Bind(R.id.text_progress)
    TextView downloadProgressText;
    @BindColor(R.color.green)
    int colorGreen;
    @Bind(R.id.expandable_list_view)
    ExpandableListView listView;
    @Bind(R.id.empty_list)
    TextView emptyList;
    @Bind(R.id.progress)
    ProgressBar progress;
    @Bind(R.id.header_for_refresh_list_view)
    PtrClassicFrameLayout headerForRefreshListView;
    @Bind(R.id.header_for_refresh_content)
    PtrClassicFrameLayout headerForRefreshContent;

    /**
     * Set in onAttach and cleared in onDetach; every callback returns early while it is null, so
     * results arriving after detach touch no views.
     */
    private Activity activity;
    private AppUtils appUtils;
    private JSONManager jsonManager;
    private LocationData locationData;
    private MediaController mediaController;
    /**
     * Null until onResult runs; the result is cast to ArrayList because onGroupClick passes it
     * through putParcelableArrayListExtra.
     */
    private ArrayList<Genre> genres;
    private String language;
    private boolean filledAdapter;
    private boolean requestFinished;
    /**
     * Cached so later onCreateView calls return the same view without inflating, binding or
     * requesting again.
     */
    private View view;

    public static GenresPageFragment newInstance() {
        return new GenresPageFragment();
    }

    // Reads the genres from the database when a message arrives.
    Handler makeRequestDelay = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("pcradio", "MAKE REQUEST GENRES");
            DataBaseClient.get().readGenres(GenresPageFragment.this, Constants.GENRES, GenresPageFragment.this);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_genres, container, false);
            ButterKnife.bind(this, view);
            Log.d("pcradio", "onCreate on GenresPageFragment");
            initObjects();
            initVariables();
            initUI();
            registerObservers();

            // With the write-storage permission granted the empty text is hidden; showProgress has
            // already hidden it during initUI.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                emptyList.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding here, not when the view is destroyed, matches the cached view. After this the
        // bound fields are null, which is why detectListIsEmpty and stopRefreshing check
        // headerForRefreshContent first, and why a fill pageSelected posted is dropped.
        handler.removeCallbacks(runnable);
        ButterKnife.unbind(this);
    }

    private void initObjects() {
        jsonManager = JSONManager.getJsonManager();
        locationData = LocationData.getInstance();
        appUtils = AppUtils.getInstance();
        mediaController = MediaController.getInstance();
    }

    private void initVariables() {
        language = locationData.getLanguage();
    }

    private void initUI() {
        // Tints the bar green once; updateProgress turns it red on error, and since the view is
        // cached, only a new fragment instance resets the tint.
        downloadProgress.getProgressDrawable().setColorFilter(colorGreen, PorterDuff.Mode.SRC_IN);
        downloadProgressText.setText(R.string.content_loading);

        // The list frame can be pulled only while the list is scrolled to its top, so pulling does
        // not fight normal scrolling.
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

        headerForRefreshContent.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The content frame holds no scrolling list, so a pull may always start a refresh
                // there.
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Hides the spinner so only the refresh header shows while this pull runs.
                progress.setVisibility(View.GONE);
                makeRequest();
            }
        });
        // Both frames get the same settings: resistance 1.7, a refresh once the pull passes 1.2
        // times the header height, 200 ms and 1000 ms close durations, and the header kept in view
        // while refreshing.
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

        listView.setOnGroupClickListener(this);

        // Also starts the first request, so the page begins loading as soon as it is built.
        showProgress();
    }

    private void showProgress() {
        // Loading state: the content frame with the spinner is shown and the list frame hidden
        // until detectListIsEmpty swaps them back.
        headerForRefreshListView.setVisibility(View.INVISIBLE);
        headerForRefreshContent.setVisibility(View.VISIBLE);
        emptyList.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        makeRequest();
    }

    /**
     * Clearing both flags makes pageSelected and runnable treat the data as pending. The read is
     * sent as a message with zero delay, so it runs on a later pass of the handler's looper and
     * not inside the calling refresh or callback.
     */
    private void makeRequest() {
        requestFinished = false;
        filledAdapter = false;
        makeRequestDelay.sendEmptyMessageDelayed(0, 0);
    }

    private void registerObservers() {
        // Both observers are registered under Constants.GENRES, and onDestroy does not unregister
        // them here.
        mediaController.registerObserverForSelectPage(Constants.GENRES, this);
        jsonManager.registerObserverForDownloadProgress(Constants.GENRES, this);
    }

    /**
     * Chooses the view from genres: a non-empty list shows the list frame; an empty list shows the
     * content frame with the empty text; null keeps the spinner and shows an error toast.
     */
    private void detectListIsEmpty() {
        if (headerForRefreshContent == null) return;
        if (genres != null) {
            if (genres.size() > 0) {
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

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (activity != null && genres != null) {
            Intent intent = new Intent(activity, StationsByGenreActivity.class);
            intent.putExtra("model_position", groupPosition);
            intent.putParcelableArrayListExtra("models_array", genres);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_right, R.anim.slide_out_left);
        }
        return true;
    }

    @Override
    public void pageSelected() {
        if (activity == null) return;
        // Nothing to do once the data has arrived and the adapter is set.
        if (requestFinished && filledAdapter) return;
        // While JSONManager is fetching, the download bar shows its current and maximum lengths;
        // otherwise the spinner is shown.
        if (!jsonManager.isFetchNow()) {
            downloadContainer.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.INVISIBLE);
            downloadContainer.setVisibility(View.VISIBLE);
            downloadProgress.setMax(jsonManager.getMaxContentLength());
            downloadProgress.setProgress(jsonManager.getCurrContentLength());
        }
        // Removing before posting leaves only one pending run when the page is selected again
        // within START_CHECK_DATA_AFTER ms.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, Constants.START_CHECK_DATA_AFTER);
    }

    /**
     * Declared after pageSelected but created with the fragment, before runnable is first posted;
     * its delayed run is cancelled in onDestroy.
     */
    private final Handler handler = new Handler();
    // Fills the list once the genres page is shown and the data has arrived.
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d("pcradio", "handler GENRES PAGE = " + appUtils.getSelectedPage());
            // Runs only when the selected page is GENRES_PAGE, the same check onResult makes. Unlike
            // onResult, an empty non-null list is also set here, which shows the empty text.
            if (appUtils.getSelectedPage() != Constants.GENRES_PAGE) return;
            // Fills only after a result has arrived and only once; a later pageSelected then
            // returns early.
            if (requestFinished && !filledAdapter && genres != null) {
                listView.setAdapter(new ExpandableGenresAdapter(genres, activity));
                filledAdapter = true;
                detectListIsEmpty();
            }
        }
    };

    @Override
    public void onFinished() {
        Log.d("pcradio", "onFinished");
        if (activity == null) return;
        makeRequest();
    }

    @Override
    public void onResult(List<Genre> result) {
        if (activity == null) return;
        Log.d("pcradio", "RESULT GENRES = " + result);
        // Marked finished even for an empty list or another selected page, so runnable can fill
        // the list later. For example, zero genres skip the block below, and runnable then sets an
        // empty adapter and shows the empty text.
        requestFinished = true;
        genres = (ArrayList<Genre>) result;
        if (genres != null && genres.size() > 0 && appUtils.getSelectedPage() == Constants.GENRES_PAGE) {
            Log.d("pcradio", "Responce3");
            listView.setAdapter(new ExpandableGenresAdapter(genres, activity));
            filledAdapter = true;
            detectListIsEmpty();
        }
        // Any pull refresh in progress ends whether or not the list was filled.
        stopRefreshing();
    }

    @Override
    public void onError(Throwable e) {
        if (activity == null) return;
        Log.d("pcradio", "ERROR GENRES");
        stopRefreshing();
        detectListIsEmpty();
    }

    @Override
    public void onWaiting() {
        if (activity != null) {
            stopRefreshing();
            progress.setVisibility(View.INVISIBLE);
            downloadContainer.setVisibility(View.VISIBLE);
            downloadProgress.setMax(jsonManager.getMaxContentLength());
            downloadProgress.setProgress(jsonManager.getCurrContentLength());
        }
    }

    @Override
    public void updateProgress(final int currProgress, int maxBase, final boolean isError) {
        if (activity == null) return;
        // The maximum is widened by 100. For example, maxBase 400 gives max 500, and a progress of
        // 400 or more switches back to the spinner.
        final int max = maxBase + 100;
        Log.d("pcradio", "curr = " + currProgress + ", max = " + max + ", isError = " + isError);
        // The UI changes go through runOnUiThread, so they run on the main thread whichever thread
        // calls this; by then the views may be unbound.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The views were unbound in onDestroy, so there is nothing to update.
                if (headerForRefreshContent == null) return;
                // On error the bar is tinted red and given the error text, and visibility is left
                // as it was.
                if (isError) {
                    downloadProgressText.setText(R.string.error_request);
                    downloadProgress.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                } else {
                    if (currProgress >= maxBase) {
                        downloadContainer.setVisibility(View.INVISIBLE);
                        progress.setVisibility(View.VISIBLE);
                    } else {
                        progress.setVisibility(View.INVISIBLE);
                        downloadContainer.setVisibility(View.VISIBLE);
                        downloadProgress.setMax(max);
                        downloadProgress.setProgress(currProgress);
                    }
                }
            }
        });
    }

    /**
     * Only a frame that is actually refreshing is told to complete; the null check skips
     * everything once the views are unbound.
     */
    private void stopRefreshing() {
        if (headerForRefreshContent == null) return;
        if (headerForRefreshListView.isRefreshing()) headerForRefreshListView.refreshComplete();
        if (headerForRefreshContent.isRefreshing()) headerForRefreshContent.refreshComplete();
    }
}
