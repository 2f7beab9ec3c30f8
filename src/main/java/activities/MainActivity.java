/*
 * Runs the launcher screen and starts the rest of the app. onCreate sets up the singletons,
 * locale, toolbar, views and service registrations, may replay the last station, and then starts
 * the catalogue download, either at once or after the storage permission answer. When the download
 * begins, statMain attaches the page adapter and the drawer; when the database fill ends,
 * onFinished loads the stars, refreshes the drawer and repeats an open search. The screen shows
 * one of three parts (the pager, the station list or the settings) through showContent, and
 * listType records what the list holds. MediaController callbacks keep the mini-player's name,
 * button and title line current.
 */
package activities;

import activities.players.RecordsPlayerActivity;
import activities.players.StreamPlayerActivity;

import adapters.RadioStationAdapter;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import billing.helper.BillingHelper;

import data_base.models.City;
import data_base.models.Country;
import data_base.models.RadioStation;

import fragments.NavigationDrawerFragment;
import fragments.SettingsFragment;
import fragments.pages.FavouritePageFragment;
import fragments.pages.GenresPageFragment;
import fragments.pages.HistoryPageFragment;
import fragments.pages.MyChannelsPageFragment;
import fragments.pages.NewPageFragment;

import interfaces.callbacks.LocationDataChangedCallback;
import interfaces.callbacks.MetadataChangedCallback;
import interfaces.callbacks.OpenEstimateViewCallback;
import interfaces.callbacks.RemoveFromMyRecordsCallback;
import interfaces.callbacks.StartMainCallback;
import interfaces.callbacks.UpdateRadioStationsCallback;
import interfaces.callbacks.data_base.FillDataBaseFinished;
import interfaces.callbacks.data_base.ReadStationsByNameDataBaseCallback;
import interfaces.callbacks.pages.MyRecordsChangedCallback;
import interfaces.constants.Constants;

import java.util.ArrayList;
import java.util.List;

import media.MediaController;

import requests.DataBaseClient;

import ru.talrario.pcradio.R;

import services.NotificationService;

import utils.AppStatistic;
import utils.AppUtils;
import utils.CustomDrawerLayout;
import utils.JSONManager;
import utils.JSONParser;
import utils.LocationData;
import utils.NetworkConnection;
import utils.StoreUserData;

import views.EditTextBackEvent;

/**
 * The launcher screen: the five station pages under a tab strip, the navigation drawer, name search
 * in the toolbar, the "My records" list, settings and a mini-player. It also starts the catalogue
 * download and the services the rest of the app expects to be running.
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        StartMainCallback, FillDataBaseFinished, UpdateRadioStationsCallback, MetadataChangedCallback,
        LocationDataChangedCallback, OpenEstimateViewCallback, ReadStationsByNameDataBaseCallback,
        MyRecordsChangedCallback, RemoveFromMyRecordsCallback, EditTextBackEvent.EditTextImeBackListener,
        View.OnClickListener {

    /**
     * onRequestPermissionsResult reacts only to this code, so it must differ from any other
     * request this screen makes.
     */
    private static final int REQUEST_CODE_PERMISSION_WRITE_STORAGE = 1;
    /**
     * Page titles in pager order, and the select-page key each page registers under.
     */
    private static final int[] PAGE_TITLES = {R.string.new_radio_stations, R.string.genres,
            R.string.favourites_radio_stations, R.string.history_radio_stations, R.string.my_channels};
    /**
     * Index i of PAGE_KEYS and PAGE_TITLES both describe pager position i, and onPageSelected
     * indexes PAGE_KEYS by position. Both arrays must keep the same length and order as
     * MainPageAdapter.getItem, so position 2, for example, is FavouritePageFragment with key
     * FAVOURITES_STATIONS.
     */
    private static final short[] PAGE_KEYS = {Constants.NEW_STATIONS, Constants.GENRES,
            Constants.FAVOURITES_STATIONS, Constants.HISTORY_STATIONS, Constants.MY_CHANNELS_STATIONS};

    /**
     * Filled by MainPageAdapter.instantiateItem. An entry stays null until its page is built, and
     * all stay null before statMain sets the adapter. The casts in changeSorting, changeGrouping
     * and onResume depend on the fixed indexes: 0 is the new page, 2 favourites and 3 history.
     */
    private Fragment[] pages = new Fragment[PAGE_TITLES.length];
    private CustomDrawerLayout drawerLayout;
    private NavigationDrawerFragment drawerFragment;
    private ViewPager viewPager;
    private ListView mainList;
    private View settingsContainer;
    private EditTextBackEvent searchField;
    private TextView miniPlayerName;
    private TextView miniPlayerMetadata;
    private ImageView miniPlayerPlay;
    /**
     * Row type of the list mainList shows (10 my records, 11 search results), 0 while it is hidden.
     */
    private short listType;
    /**
     * A private copy of the last my-records list from updateRecordsList, so removals here leave
     * the caller's list alone. It is null until the first report arrives.
     */
    private List<RadioStation> records;

    private AppUtils appUtils;
    private AppStatistic appStatistic;
    private JSONParser jsonParser;
    private LocationData locationData;
    private MediaController mediaController;
    private StoreUserData storeUserData;

    /**
     * Runs before the other init steps, because they all read these fields.
     */
    private void initObjects() {
        appUtils = AppUtils.getInstance();
        appStatistic = AppStatistic.getInstance();
        jsonParser = JSONParser.getInstance();
        locationData = LocationData.getInstance();
        mediaController = MediaController.getInstance();
        storeUserData = StoreUserData.getInstance();
    }

    /**
     * A language picked in the settings wins over the device's.
     */
    private void initLocale() {
        // startUp uses the language chosen here to pick the catalogue, and locationName and
        // updateMetadata read it as well.
        if (storeUserData.isLocaleChanged()) {
            locationData.setLanguage(storeUserData.getLocale());
        } else {
            locationData.detectLanguage();
        }
        locationData.detectTimeZone(this);
    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(appUtils.getColorFromResource(this, R.color.green)));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The arrow drawable is only the home icon. A tap on it reaches onOptionsItemSelected,
        // which toggles the drawer.
        getSupportActionBar().setHomeAsUpIndicator(new DrawerArrowDrawable(getSupportActionBar().getThemedContext()));
        appUtils.setStatusBarColor(this, findViewById(R.id.status_bar), appUtils.getDarkerColorFromResource(this, R.color.green));
    }

    private void initUI() {
        drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        mainList = (ListView) findViewById(R.id.main_list);
        settingsContainer = findViewById(R.id.settings_container);
        searchField = (EditTextBackEvent) findViewById(R.id.search_field);
        miniPlayerName = (TextView) findViewById(R.id.mini_player_name);
        miniPlayerMetadata = (TextView) findViewById(R.id.mini_player_metadata);
        miniPlayerPlay = (ImageView) findViewById(R.id.mini_player_play);
        // The whole mini-player and its play button share onClick, which tells them apart by
        // comparing views.
        findViewById(R.id.mini_player).setOnClickListener(this);
        miniPlayerPlay.setOnClickListener(this);

        // The drawer fragment adds its menu only while the drawer is open.
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Invalidating the menu reruns onCreateOptionsMenu, which inflates the main menu
                // only while the drawer is closed.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                supportInvalidateOptionsMenu();
            }
        });

        // A limit of 4 keeps all five pages alive next to the current one, so scrolling never
        // tears one down.
        viewPager.setOffscreenPageLimit(PAGE_TITLES.length - 1);
        // The page reads selectedPage again in the runnable pageSelected posts, so it is set first.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                appUtils.setSelectedPage(position);
                mediaController.notifyPageSelected(PAGE_KEYS[position]);
            }
        });

        searchField.setOnEditTextImeBackListener(this);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // closeSearch hides the field before clearing its text, so the change that clear
                // causes stops here instead of starting an empty search.
                if (searchField.getVisibility() != View.VISIBLE) return;
                // Each edit starts a new search. Clearing the field cancels any search still
                // pending and shows the pages again.
                if (s.length() > 0) {
                    search(s.toString());
                } else {
                    DataBaseClient.get().cancelRequestForSearch();
                    showContent(viewPager, R.string.app_name);
                }
            }
        });
    }

    private void initServices() {
        mediaController.attachContext(getApplicationContext());
        // Bound now, so the service takes the station list on the first tap in any list.
        mediaController.startMusicService(getApplicationContext());
        mediaController.setOnActivity(true);
        // onDestroy removes the first four registrations under these same keys.
        mediaController.registerObserverForMediaUpdate(Constants.MAIN_ACTIVITY, this);
        mediaController.registerMetadataChangedCallback(Constants.MAIN_ACTIVITY, this);
        mediaController.registerObserverForFillDataBaseFinishedCallback(Constants.MAIN_ACTIVITY, this);
        mediaController.registerRemoveFromMyRecordsCallback(Constants.MY_RECORDS_DRAWER_STATIONS, this);
        jsonParser.registerMyRecordsChangedCallback(Constants.MY_RECORDS_DRAWER_STATIONS, this);

        NetworkConnection networkConnection = NetworkConnection.getInstance();
        networkConnection.attachContext(getApplicationContext());
        // Connection checking follows the stored "always connect" setting.
        networkConnection.setCheckConnectionEnable(storeUserData.loadAlwaysConnectState());
        networkConnection.startCheckConnection();

        BillingHelper billingHelper = BillingHelper.getInstance();
        billingHelper.setUpHelper(this, billingHelper.getIabHelper(this));

        appStatistic.registerCallback(this);
        appStatistic.incrementAppStatistic();
        // The rate prompt counts as closed until something opens it, so the first launch does.
        if (appStatistic.getAppOpenCounter() == 1) {
            appStatistic.closeEstimate(false);
        }
        // Copies the stored sort flag into its cache slot at each start.
        storeUserData.setListSortedCache(storeUserData.isListSorted());
    }

    /**
     * With "remember the last station" on, the start plays the station played last, as a
     * one-station list like the alarm's; its play waits for the service's connection.
     */
    private void playLastStation() {
        RadioStation station = storeUserData.getLastStation();
        // Nothing plays when remembering is off or when no station was stored.
        if (!storeUserData.loadRememberStation() || station == null) return;
        // The station is the only item of its list, so its position is 0.
        station.setPosition(0);
        List<RadioStation> songs = new ArrayList<>();
        songs.add(station);
        mediaController.detectMediaState(station, songs, false, Constants.REMEMBER_STATION);
    }

    /**
     * Starts the catalogue download; statMain builds the pages once it has begun. Without the
     * storage permission there is no cache, and the download reports its error on the pages.
     */
    private void startUp(boolean canWrite) {
        if (canWrite) {
            // The cache is created only when external storage can be written.
            storeUserData.createCache();
        }
        jsonParser.initJobManager(getApplicationContext());
        JSONManager jsonManager = JSONManager.getJsonManager();
        // This screen is the callback the manager reports to, and statMain and onError arrive
        // through it.
        jsonManager.setCallback(this);
        // The language set in initLocale decides which catalogue is downloaded.
        jsonManager.startDownloadJSON(locationData.getLanguage(), this);
    }

    /**
     * Loads the favourites and history the rows draw their stars from. Queries the database, so
     * it runs off the main thread; lists built before it ends are handed the new ones.
     */
    private void fetchStars() {
        jsonParser.startFetchFavouritesJSONModel(Constants.FAVOURITES_JSON, Constants.MAIN_ACTIVITY, null);
        jsonParser.startFetchHistoryJSONModel(Constants.HISTORY_JSON);
        // The observers redraw lists, so they are told on the UI thread once the loads have been
        // started on this thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jsonParser.notifyAllObservers(Constants.MAIN_ACTIVITY, null);
                jsonParser.notifyAllObserversHistory();
            }
        });
    }

    private String locationName(String name) {
        // A null name stands for "all". Its label is English only when the language is "en", so
        // with "de" the Russian label is used. The result is upper-cased either way.
        if (name == null) {
            name = locationData.getLanguage().equalsIgnoreCase("en") ? Constants.LOCATION_NAME_ALL_ENG : Constants.LOCATION_NAME_ALL_RUS;
        }
        return name.toUpperCase();
    }

    private void refreshDrawer() {
        // drawerFragment is null until statMain. A call made earlier from onFinished or a location
        // change does nothing, and statMain then refreshes the drawer itself.
        if (drawerFragment != null) {
            drawerFragment.changeInfo(locationName(storeUserData.getCountryName()), locationName(storeUserData.getCityName()));
        }
    }

    /**
     * Shows one of the pages, the list and the settings, and hides the other two.
     */
    private void showContent(View content, int titleRes) {
        // The type is cleared whatever is shown. showList sets it only after this call, so that
        // order must stay.
        listType = 0;
        viewPager.setVisibility(content == viewPager ? View.VISIBLE : View.GONE);
        mainList.setVisibility(content == mainList ? View.VISIBLE : View.GONE);
        settingsContainer.setVisibility(content == settingsContainer ? View.VISIBLE : View.GONE);
        getSupportActionBar().setTitle(titleRes);
    }

    private void showList(List<RadioStation> list, short type) {
        // MY_RECORDS_STATIONS gets the records title. Any other type, including search, gets the
        // search title.
        showContent(mainList, type == Constants.MY_RECORDS_STATIONS ? R.string.my_records_radio_stations : R.string.search);
        listType = type;
        // A new adapter is built for each list. The type tells the rows which kind of list they
        // belong to.
        mainList.setAdapter(new RadioStationAdapter(list, this, mainList, type));
    }

    private void search(String name) {
        // Waits in this screen's own fill slot: onFinished already runs the search again.
        DataBaseClient.get().readRadioStationsByName(name, 0, this, Constants.MAIN_ACTIVITY, this);
    }

    private void openSearch() {
        // The title is hidden so the search field can take its place in the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        searchField.setVisibility(View.VISIBLE);
        searchField.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchField, 0);
    }

    /**
     * Also brings the pages back, so every other screen part can start from here.
     */
    private void closeSearch() {
        // The field is hidden before its text is cleared, so the text watcher ignores the clear.
        // Cancelling stops a search still running, and onResult also drops results once the field
        // is hidden.
        searchField.setVisibility(View.GONE);
        searchField.setText("");
        DataBaseClient.get().cancelRequestForSearch();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        showContent(viewPager, R.string.app_name);
    }

    private void startScreen(Class<?> screen) {
        startActivity(new Intent(this, screen));
        // The slide plays with each screen started from here.
        overridePendingTransition(R.anim.slide_right, R.anim.slide_out_left);
    }

    /**
     * Records open their own player, as in the lists.
     */
    private void openPlayer() {
        // Any other songs type opens the stream player.
        startScreen(mediaController.getSongsType() == Constants.MY_RECORDS_STATIONS ? RecordsPlayerActivity.class : StreamPlayerActivity.class);
    }

    /**
     * The notification opens this screen with the open_player extra.
     */
    private void openPlayerIfAsked(Intent intent) {
        // Without a current station the extra is ignored and the pages stay.
        if (intent.getBooleanExtra(Constants.ACTION.OPEN_PLAYER, false) && mediaController.getCurrRadioStation() != null) {
            openPlayer();
        }
    }

    private void exit() {
        // Exit order: the controller is marked as without a screen, the music service stops, the
        // notification service is asked to leave the foreground, the shared utilities are cleared,
        // and only then does the screen finish.
        mediaController.setOnActivity(false);
        mediaController.stopMusicService(getApplicationContext());
        startService(new Intent(this, NotificationService.class).setAction(Constants.ACTION.STOPFOREGROUND_ACTION));
        appUtils.clear();
        finish();
    }

    private void changeSorting(MenuItem item) {
        // Flips the stored flag and the checkmark. Only the new page (0) and the favourites page
        // (2) are told, and only once they are built.
        boolean sorted = !storeUserData.isListSorted();
        storeUserData.setListSorted(sorted);
        item.setChecked(sorted);
        // MediaController has no notify method for the sorting observers, so the pages are told here.
        if (pages[0] != null) ((NewPageFragment) pages[0]).sortingStateChanged(sorted);
        if (pages[2] != null) ((FavouritePageFragment) pages[2]).sortingStateChanged(sorted);
    }

    private void changeGrouping(MenuItem item) {
        // The favourites page takes the inverse flag, so turning grouping on calls
        // typeChanged(false).
        boolean grouped = !storeUserData.isListGrouped();
        storeUserData.setListGrouped(grouped);
        item.setChecked(grouped);
        if (pages[2] != null) ((FavouritePageFragment) pages[2]).typeChanged(!grouped);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer. Next, if the search field or the list or the settings is
        // showing, it returns to the pages. Only from the plain pages does it leave the screen.
        if (drawerFragment != null && drawerFragment.isDrawerOpen()) {
            drawerFragment.toogleNavigationDrawer();
        } else if (searchField.getVisibility() == View.VISIBLE || viewPager.getVisibility() != View.VISIBLE) {
            closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // With no current station, neither the button nor the bar does anything.
        if (mediaController.getCurrRadioStation() == null) return;
        if (v == miniPlayerPlay) {
            // The play button passes the current station to detectMediaState. A tap anywhere else
            // on the mini-player opens the player.
            mediaController.detectMediaState(mediaController.getCurrRadioStation(), (short) 101);
        } else {
            openPlayer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initObjects();
        initLocale();
        initToolbar();
        initUI();
        initServices();
        // A saved state means the screen was recreated, for example after rotation. In that case
        // the last station is not started again.
        if (savedInstanceState == null) {
            playLastStation();
        }
        // With the permission already granted the download starts now. Otherwise
        // onRequestPermissionsResult starts it, whatever the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startUp(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_WRITE_STORAGE);
        }
        // Covers a cold start from the notification. onNewIntent covers the case where the screen
        // already exists.
        openPlayerIfAsked(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A null drawer fragment, before statMain, counts as closed, so the menu is there from the
        // start.
        if (drawerFragment == null || !drawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.menu_main_screen, menu);
            // The checkmarks are read from the stored flags each time the menu is rebuilt.
            menu.findItem(R.id.sort_item).setChecked(storeUserData.isListSorted());
            menu.findItem(R.id.grouped_item).setChecked(storeUserData.isListGrouped());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in initServices so the controller stops calling this
        // destroyed screen.
        mediaController.setOnActivity(false);
        mediaController.removeObserverFromMediaUpdate(Constants.MAIN_ACTIVITY);
        mediaController.removeMetadataChangedCallback(Constants.MAIN_ACTIVITY);
        mediaController.removeObserverForFillDataBaseFinishedCallback(Constants.MAIN_ACTIVITY);
        jsonParser.removeMyRecordsChangedCallback(Constants.MY_RECORDS_DRAWER_STATIONS);
    }

    @Override
    public void onError(Throwable throwable) {
        Toast.makeText(this, R.string.error_request, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the thread that filled the database.
     */
    @Override
    public void onFinished() {
        // fetchStars queries the database, so it runs here on the fill thread and not on the UI
        // thread.
        fetchStars();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDrawer();
                // Results read before the fill ended may be incomplete, so a search that is open
                // and has text runs again.
                if (searchField.getVisibility() == View.VISIBLE && searchField.length() > 0) {
                    search(searchField.getText().toString());
                }
            }
        });
    }

    @Override
    public void onImeBack(EditTextBackEvent ctrl, String text) {
        // With text in the field, Back leaves the search open.
        if (text.isEmpty()) {
            closeSearch();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(String tag) {
        // Any choice closes the drawer before it is handled.
        if (drawerFragment != null && drawerFragment.isDrawerOpen()) {
            drawerFragment.toogleNavigationDrawer();
        }
        switch (tag) {
            case Constants.RADIO:
                closeSearch();
                break;
            case Constants.MY_RECORDS:
                closeSearch();
                // The cached records, or an empty list, show at once. The fetch then reports to
                // updateRecordsList, which redraws the list because listType is
                // MY_RECORDS_STATIONS by then.
                showList(records != null ? records : new ArrayList<RadioStation>(), Constants.MY_RECORDS_STATIONS);
                jsonParser.startFetchMyRecordsJSON(Constants.MY_RECORDS_JSON);
                break;
            case Constants.COUNTRIES:
                startScreen(CountriesActivity.class);
                break;
            case Constants.CITIES:
                startScreen(CitiesActivity.class);
                break;
            case Constants.ALARM:
                startScreen(AlarmActivity.class);
                break;
            case Constants.SETTINGS:
                closeSearch();
                // A fresh settings fragment replaces any one shown before.
                getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, new SettingsFragment()).commit();
                showContent(settingsContainer, R.string.settings);
                break;
            case Constants.PREMIUM:
                appUtils.showDialogSubscriptions(this);
                break;
            case Constants.EXIT:
                exit();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the intent makes later getIntent calls return the newest one.
        setIntent(intent);
        openPlayerIfAsked(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (drawerFragment != null) drawerFragment.toogleNavigationDrawer();
                return true;
            case R.id.search_item:
                if (searchField.getVisibility() == View.VISIBLE) closeSearch();
                else openSearch();
                return true;
            case R.id.sort_item:
                changeSorting(item);
                return true;
            case R.id.grouped_item:
                changeGrouping(item);
                return true;
            case R.id.alarm_item:
                // These menu items reuse the drawer's handling, so both ways of reaching them
                // behave the same.
                onNavigationDrawerItemSelected(Constants.ALARM);
                return true;
            case R.id.settings_item:
                onNavigationDrawerItemSelected(Constants.SETTINGS);
                return true;
            case R.id.premium_item:
                onNavigationDrawerItemSelected(Constants.PREMIUM);
                return true;
            case R.id.exit_item:
                onNavigationDrawerItemSelected(Constants.EXIT);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the player's list, which the widget plays from while the app is closed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        List<RadioStation> songs = mediaController.getSongs();
        // Nothing is saved while the controller has no list.
        if (songs != null) {
            storeUserData.saveStationsList(songs);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION_WRITE_STORAGE) {
            // An empty result, as when the request is interrupted, counts as denied. The download
            // still starts, only without a cache.
            startUp(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Other screens that host pages change selectedPage and take over the history and favourites
     * slots, so both are set back here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Matches the shared selected page to the page this pager shows.
        appUtils.setSelectedPage(viewPager.getCurrentItem());
        mediaController.setOnActivity(true);
        // Only pages that are already built can be registered again. A null entry is skipped.
        if (pages[2] != null) mediaController.registerFavouritesChangedCallback((FavouritePageFragment) pages[2]);
        if (pages[3] != null) mediaController.registerHistoryChangedCallback((HistoryPageFragment) pages[3]);
        // Redraws the mini-player from the controller's current state, which may have changed
        // while this screen was away.
        updateMedia(mediaController.getCurrRadioStation(), mediaController.getState(), Constants.MAIN_ACTIVITY);
    }

    /**
     * Search results. The search may end after the search was closed.
     */
    @Override
    public void onResult(List<RadioStation> stations, int count) {
        if (searchField.getVisibility() != View.VISIBLE) return;
        showList(stations, Constants.SEARCH_STATIONS);
        // An empty result still replaces the shown list before the toast appears.
        if (stations.isEmpty()) {
            Toast.makeText(this, R.string.not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWaiting() {
        Toast.makeText(this, R.string.text_now_fetch, Toast.LENGTH_SHORT).show();
    }

    /**
     * 1011 asks for the rate prompt; 1012 asks for an interstitial ad, and there is no ad service.
     */
    @Override
    public void openEstimateView(int sum) {
        // Every value other than ESTIMATE is ignored, and so is ESTIMATE once the prompt has been
        // closed.
        if (sum != Constants.ESTIMATE || appStatistic.isEstimateClosed()) return;
        new AlertDialog.Builder(this)
                .setMessage(R.string.rate_app)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any way of closing the dialog, rating included, marks the prompt as
                        // closed, so it is not offered again.
                        appStatistic.closeEstimate(true);
                    }
                })
                .show();
    }

    @Override
    public void removeFromMyRecords(View view, RadioStation radioStation) {
        // remove compares stations with equals. The list is redrawn only when a station was
        // removed and the records list is the one showing.
        if (records != null && records.remove(radioStation) && listType == Constants.MY_RECORDS_STATIONS) {
            showList(records, Constants.MY_RECORDS_STATIONS);
        }
    }

    /**
     * The download has begun, so the pages see the fetch state when they first read the database.
     * When nothing is being fetched, no fill will report, so the stars are loaded now.
     */
    @Override
    public void statMain() {
        // Each call builds a new adapter, and the pages then read the fetch state that has already
        // begun.
        viewPager.setAdapter(new MainPageAdapter(getSupportFragmentManager()));
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerFragment.setUp(R.id.navigation_drawer, drawerLayout, this);
        // Takes the location slot from the drawer, whose handlers are empty.
        mediaController.registerObserverForLocationChanged(this);
        refreshDrawer();
        if (!JSONManager.getJsonManager().isFetchNow()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchStars();
                }
            }).start();
        }
    }

    @Override
    public void updateCity(City city) {
        storeUserData.setCity(city);
        mediaController.notifyDataChangedAfterFilter();
        refreshDrawer();
    }

    @Override
    public void updateCountry(Country country) {
        storeUserData.setCountry(country);
        // A new country resets the city to "all", which has no id.
        storeUserData.setCity(new City(Constants.LOCATION_NO_ID, Constants.LOCATION_NAME_ALL_ENG, Constants.LOCATION_NAME_ALL_RUS));
        mediaController.notifyDataChangedAfterFilter();
        refreshDrawer();
    }

    @Override
    public void updateMedia(RadioStation radioStation, short state, short key) {
        // With no station, the name line asks the user to pick a channel.
        miniPlayerName.setText(radioStation != null ? radioStation.getName() : getString(R.string.select_channel));
        miniPlayerPlay.setBackgroundResource(state == MediaController.State.PLAY ? R.drawable.pause_big : R.drawable.play_big);
        // A new stream has cleared the stored titles, so the title line follows them.
        updateMetadata(mediaController.getArtistInfo(), mediaController.getNameInfo(), mediaController.getArtistInfoEn(), mediaController.getNameInfoEn());
    }

    /**
     * "-1" or an empty value means the stream has not named the song yet.
     */
    @Override
    public void updateMetadata(String artistRu, String titleRu, String artistEn, String titleEn) {
        // Russian text is used only for "ru". Every other language uses the English fields.
        boolean ru = locationData.getLanguage().equalsIgnoreCase("ru");
        String artist = ru ? artistRu : artistEn;
        String title = ru ? titleRu : titleEn;
        // The line stays empty when the artist is null, empty or "-1", or when the title is null
        // or "-1". Artist "A" with title "B" shows "A - B".
        boolean known = artist != null && title != null && !artist.isEmpty() && !artist.equals("-1") && !title.equals("-1");
        miniPlayerMetadata.setText(known ? artist + " - " + title : "");
    }

    @Override
    public void updateMetadata(String artistRu, String titleRu, String artistEn, String titleEn, String logoUrl,
                               String streamUrl, String nameRu, String nameEn, String genresRu, String genresEn) {
    }

    @Override
    public void updateRecordsList(List<RadioStation> list) {
        // A null list becomes an empty one, so records is never null after the first report.
        records = list != null ? new ArrayList<>(list) : new ArrayList<RadioStation>();
        // The list is redrawn, with a toast when it is empty, only while records are showing.
        // Otherwise only the copy is updated.
        if (listType == Constants.MY_RECORDS_STATIONS) {
            showList(records, Constants.MY_RECORDS_STATIONS);
            if (records.isEmpty()) {
                Toast.makeText(this, R.string.empty_list, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps the page instances, also those the fragment manager restores, for the sort and list
     * type toggles and the slots set back in onResume.
     */
    private class MainPageAdapter extends FragmentPagerAdapter {

        MainPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The positions here must match PAGE_TITLES and PAGE_KEYS. The default case is
            // position 4, the last page.
            switch (position) {
                case 0:
                    return NewPageFragment.newInstance();
                case 1:
                    return GenresPageFragment.newInstance();
                case 2:
                    return FavouritePageFragment.newInstance();
                case 3:
                    return HistoryPageFragment.newInstance();
                default:
                    return MyChannelsPageFragment.newInstance();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the manager already holds for this position, or a new one
            // from getItem. Either one is stored.
            pages[position] = (Fragment) super.instantiateItem(container, position);
            return pages[position];
        }

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(PAGE_TITLES[position]);
        }
    }
}
