/*
 * Lists all genres and, when one is tapped, hands it to MediaController and closes. onCreate binds
 * the views and starts a read of all genres from DataBaseClient while the progress bar shows. The
 * result arrives in onResult, which fills the adapter and lets detectListIsEmpty choose between
 * the list, the empty text, or the spinner with an error toast. onError takes the same visibility
 * path, and onFinished issues the read again.
 */
package activities;

import adapters.GenresSubgenresAdapter;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import data_base.models.Genre;

import interfaces.callbacks.data_base.FillDataBaseFinished;
import interfaces.callbacks.data_base.ReadAllGenresDataBaseCallback;
import interfaces.callbacks.data_base.ReadGenresDataBaseCallback;
import interfaces.constants.Constants;

import java.util.List;

import media.MediaController;

import requests.DataBaseClient;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.LocationData;

public class GenresActivity extends AppCompatActivity implements ReadGenresDataBaseCallback, ReadAllGenresDataBaseCallback, FillDataBaseFinished {

    @Bind(R.id.status_bar)
    View statusBar;

    @Bind(R.id.tool_bar)
    Toolbar toolbar;

    @Bind(R.id.empty_list)
    TextView emptyList;

    @Bind(R.id.search_list)
    ListView listView;

    @Bind(R.id.progress)
    ProgressBar progress;

    private GenresSubgenresAdapter genresSubgenresAdapter;
    private AppUtils appUtils;
    private LocationData locationData;
    private MediaController mediaController;
    private String language;
    private List<Genre> modelList;


    private void cancelRequest() {
    }


    /**
     * There are three states: a non-empty list shows the list, an empty list shows the empty text,
     * and null keeps the spinner and adds an error toast. The listView check skips all of this
     * once unbind has cleared the fields.
     */
    private void detectListIsEmpty() {
        if(listView == null)
            return;

        if(modelList != null) {
            if (modelList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                emptyList.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyList.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        } else {
            listView.setVisibility(View.GONE);
            emptyList.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            Toast.makeText(this, appUtils.getStringFromResource(this, R.string.error_request), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Each call builds a new adapter over the given list, replacing the earlier one.
     */
    private void fillListView(List<Genre> genres) {
        genresSubgenresAdapter = null;
        genresSubgenresAdapter = new GenresSubgenresAdapter(genres, this);
        if(listView != null && genresSubgenresAdapter != null)
            listView.setAdapter(genresSubgenresAdapter);
    }


    private void initObjects() {
        appUtils = AppUtils.getInstance();
        locationData = LocationData.getInstance();
        mediaController = MediaController.getInstance();
    }


    private void initStatusBar() {
        appUtils.setStatusBarColor(GenresActivity.this, statusBar, appUtils.getDarkerColorFromResource(GenresActivity.this, R.color.green));
    }


    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(appUtils.getColorFromResource(this, R.color.green)));
        getSupportActionBar().setTitle(appUtils.getStringFromResource(this, R.string.genres));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initStatusBar();
    }


    /**
     * Ends with showProgress, so the genre request starts during onCreate. The views must be bound
     * first.
     */
    private void initUI() {
        ColorDrawable colorDrawable = new ColorDrawable(appUtils.getColorFromResource(GenresActivity.this, R.color.light_gray));
        listView.setDivider(colorDrawable);
        listView.setDividerHeight(1);
        emptyList.setText(appUtils.getStringFromResource(this, R.string.empty_list));
        showProgress();
    }

    private void initVariables() {
        language = locationData.getLanguage();
    }


    /**
     * Reads Constants.ALL_GENRES, passing this activity as both the context and the callback.
     */
    private void makeRequest() {
        cancelRequest();
        DataBaseClient.get().readAllGenres(this,  Constants.ALL_GENRES, this);
    }


    private void showProgress() {
        emptyList.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        makeRequest();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left, R.anim.slide_out_right);
        finish();
    }


    /**
     * Binding comes before initToolbar and initUI, which use the views. initObjects comes before
     * initVariables and the toolbar, which use locationData and appUtils.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genres_subgenres);
        ButterKnife.bind(this);
        initObjects();
        initVariables();
        initToolbar();
        initUI();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }


    /**
     * A failed read leaves modelList unchanged. If no result ever arrived, the screen shows the
     * spinner and the error toast.
     */
    @Override
    public void onError(Throwable error) {
        detectListIsEmpty();
    }


    /**
     * Issues the same read every time this callback fires.
     */
    @Override
    public void onFinished() {
        Log.d("pcradio", "onFinished");
        makeRequest();
    }


    /**
     * Ignores taps that come before any result or fall outside the list. A valid tap sends
     * SELECTED_GENRE with the genre's proper name and the Genre object, then leaves the screen.
     */
    @OnItemClick(R.id.search_list)
    void onItemClick(AdapterView<?> l, View view, int groupPosition, long id) {
        if(modelList != null) {
            Log.d("pcradio", "click item = " + groupPosition + " size = " + modelList.size());
            if(groupPosition < modelList.size() && groupPosition >= 0){
                Genre genre = modelList.get(groupPosition);
                String name = modelList.get(groupPosition).getProperName();
                mediaController.notifyMyChannelsDataChanged(
                        Constants.SELECTED_GENRE,
                        name,
                        null,
                        null,
                        genre
                );
                onBackPressed();
            }
        }
    }


    /**
     * The home case has no return, so super's result is returned for every item, including the up
     * arrow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The list is stored even when null or empty, so detectListIsEmpty can see it. Only a
     * non-empty list replaces the adapter, so an empty result keeps the old adapter hidden behind
     * the empty text.
     */
    @Override
    public void onResult(List<Genre> allGenresList) {
        this.modelList = allGenresList;

        if(modelList != null && modelList.size() > 0) {
            fillListView(modelList);
        }

        detectListIsEmpty();
    }


    @Override
    public void onWaiting() {
        Toast.makeText(this, appUtils.getStringFromResource(this, R.string.text_now_fetch), Toast.LENGTH_SHORT).show();
    }
}
