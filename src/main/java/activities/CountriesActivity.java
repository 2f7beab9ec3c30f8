/*
 * Shows all countries in a searchable list and hands the picked one to MediaController. onCreate
 * reads the optional notify_type extra and binds the views, and showProgress starts a
 * DataBaseClient readCountries request. onResult puts an All entry ahead of the returned countries
 * and lists them. Query changes in the menu SearchView filter countries into helpCountries by
 * case-insensitive prefix. A tapped row goes to notifyLocationChangedByCountry when notifyType is
 * 9, otherwise to notifyMyChannelsDataChanged, before the screen closes.
 */
package activities;

import adapters.LocationAdapter;

import android.app.SearchManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import data_base.models.Country;

import interfaces.callbacks.data_base.FillDataBaseFinished;
import interfaces.callbacks.data_base.ReadCountriesDataBaseCallback;
import interfaces.constants.Constants;

import java.util.ArrayList;
import java.util.List;

import media.MediaController;

import requests.DataBaseClient;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.JSONManager;
import utils.StoreUserData;

public class CountriesActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, ReadCountriesDataBaseCallback, FillDataBaseFinished {

  /**
   * Query length, reset by handleText; the number of leading characters a name must share with the
   * query.
   */
  private int MAX_MATCH = 0;
  private int matchCounter = 0;
  /**
   * Turns true once requestResult has put a list on screen.
   */
  private boolean isRequestFinished;
  /**
   * 9 unless the notify_type extra says otherwise; decides which MediaController notification
   * onItemClick sends.
   */
  private short notifyType = 9;
  private ImageView closeSearch;
  private EditText search;
  private SearchView mSearchView;
  private LocationAdapter locationAdapter;
  /**
   * Null until the first result arrives; helpCountries holds the filtered subset of it.
   */
  private List<Country> countries;
  private List<Country> helpCountries;
  private JSONManager jsonManager;
  private AppUtils appUtils;
  private MediaController mediaController;
  private StoreUserData storeUserData;

  @Bind(R.id.status_bar)
  View statusBar;

  @Bind(R.id.tool_bar)
  Toolbar toolbar;

  @Bind(R.id.empty_list)
  TextView emptyList;

  @Bind(R.id.progress)
  ProgressBar progress;

  @Bind(R.id.search_list)
  ListView listView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.location_layout);
    ButterKnife.bind(this);

    if (getIntent().getExtras() != null) {
      // A missing notify_type extra falls back to 9, the location-change path.
      notifyType = getIntent().getShortExtra("notify_type", (short) 9);
    }

    initObjects();
    initToolbar();
    initUI();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_search, menu);

    // Get the SearchView and set the searchable configuration
    SearchManager searchManager = (SearchManager) this.getSystemService(
        this.SEARCH_SERVICE);
    // Assumes current activity is the searchable activity
    mSearchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
    mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    mSearchView.findViewById(
        android.support.v7.appcompat.R.id.search_plate).setBackgroundResource(
        R.drawable.search_background_act);
    mSearchView.setIconifiedByDefault(true);
    mSearchView.setFocusable(true);
    mSearchView.setIconified(false);
    mSearchView.requestFocusFromTouch();

    // Every query change refilters through handleText; submitting is consumed with no further
    // action.
    SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {

      @Override
      public boolean onQueryTextChange(String newText) {
        handleText(newText);
        return true;
      }

      @Override
      public boolean onQueryTextSubmit(String query) {
        return true;
      }
    };
    mSearchView.setOnQueryTextListener(listener);
    // Return true to display menu
    return true;
  }

  private void initObjects() {
    appUtils = AppUtils.getInstance();
    mediaController = MediaController.getInstance();
    storeUserData = StoreUserData.getInstance();
    jsonManager = JSONManager.getJsonManager();
    helpCountries = new ArrayList<Country>();
  }

  private void initToolbar() {
    setSupportActionBar(toolbar);
    getSupportActionBar().setBackgroundDrawable(
        new ColorDrawable(appUtils.getColorFromResource(this, R.color.green)));
    getSupportActionBar().setTitle(appUtils.getStringFromResource(this, R.string.countries));
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Only home and up are shown, and no custom view is set, unlike the cities screen.
    getSupportActionBar().setDisplayOptions(
        ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
    initStatusBar();
  }

  private void initStatusBar() {
    appUtils.setStatusBarColor(this, statusBar,
        appUtils.getDarkerColorFromResource(this, R.color.green));
  }

  private void initUI() {
    ColorDrawable divider = new ColorDrawable(appUtils.getColorFromResource(this, R.color.light_gray));
    listView.setDivider(divider);
    listView.setDividerHeight(1);
    emptyList.setText(appUtils.getStringFromResource(this, R.string.not_found));
    listView.setOnItemClickListener(this);
    showProgress();
  }

  private void showProgress() {
    emptyList.setVisibility(View.GONE);
    progress.setVisibility(View.VISIBLE);
    makeRequest();
  }

  /**
   * Example: query "FR" has MAX_MATCH 2. "France" matches f and r ignoring case and is kept, while
   * "Finland" matches only f and is dropped. A name shorter than the query skips every index and
   * keeps a count of 0, so it never matches a non-empty query.
   */
  private void handleText(String text) {
    // The spinner is shown before the guard, so a query typed before any result leaves it visible
    // until onResult or onError changes it.
    progress.setVisibility(View.VISIBLE);
    if (countries == null && !isRequestFinished) {
      return;
    }
    listView.setAdapter(null);
    MAX_MATCH = text.length();
    matchCounter = 0;
    helpCountries.clear();

    // Keep countries whose name starts with the typed text, ignoring case
    for (Country country : countries) {
      matchCounter = 0;
      country.getProperName();
      for (int i = 0; i < MAX_MATCH; i++) {
        // Skipping short names keeps charAt from reading past their end.
        if (country.getProperName().length() < MAX_MATCH) {
          continue;
        }
        if (Character.toLowerCase(text.charAt(i)) == Character.toLowerCase(
            country.getProperName().charAt(i))) {
          matchCounter++;
        }
      }
      if (matchCounter == MAX_MATCH) {
        helpCountries.add(country);
      }
    }
    fillListView(helpCountries);
    progress.setVisibility(View.GONE);
    // An empty match list switches to the not-found text.
    detectListIsEmpty(helpCountries);
  }

  private void makeRequest() {
    cancelRequest();
    // Unlike the cities screen, no id is needed, so a request is sent on every call.
    DataBaseClient.get().readCountries(this, Constants.COUNTRY_STATION, this);
  }

  private void cancelRequest() {

  }

  /**
   * Three outcomes: entries show the list, an empty list shows the not-found text, and null keeps
   * the spinner and raises an error toast. Returns early once unbind has cleared listView.
   */
  private void detectListIsEmpty(List<Country> models) {
    if (this.listView == null) {
      return;
    }

    if (models != null) {
      if (models.size() > 0) {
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
   * Builds a new adapter each call, so an earlier adapter's models are not reused.
   */
  private void fillListView(List<Country> models) {
    locationAdapter = null;
    locationAdapter = new LocationAdapter(CountriesActivity.this);
    locationAdapter.setModels(models);
    if (listView != null && locationAdapter != null) {
      listView.setAdapter(locationAdapter);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable editable) {

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ButterKnife.unbind(this);
    cancelRequest();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Sets the slide transition used as this screen closes.
    overridePendingTransition(R.anim.slide_left, R.anim.slide_out_right);
    finish();
  }

  @Override
  public void onClick(View v) {
    search.setText("");
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    TextView name = (TextView) view.findViewById(R.id.location_name);
    // The Country is taken from the tag of the row's location_name view.
    Country country = (Country) name.getTag();
    if (notifyType == 9) {
      mediaController.notifyLocationChangedByCountry(country);
    } else {
      mediaController.notifyMyChannelsDataChanged(Constants.SELECTED_COUNTRY, country);
    }
    onBackPressed();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // The up arrow in the toolbar closes the screen like back.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onError(Throwable throwable) {
    // If no result has arrived, countries is null and the error toast shows; otherwise the loaded
    // list is left as is.
    detectListIsEmpty(countries);
  }

  @Override
  public void onResult(List<Country> models) {
    requestResult(models);
    // Visibility ends up following the raw models: with none returned, the one-entry All list is
    // hidden behind the not-found text.
    detectListIsEmpty(models);
  }

  /**
   * countries is never cleared, so a repeated result adds another All entry with id -1 followed by
   * its models.
   */
  private void requestResult(List<Country> models) {
    Country all = new Country();
    all.setNameRus("\u0412\u0441\u0435");
    all.setNameEng("All");
    all.setId("-1");

    if (countries == null) {
      countries = new ArrayList<Country>();
    }

    countries.add(all);
    fillCountryList(models);
    if (countries != null) {
      fillListView(countries);
      isRequestFinished = true;
    }
    detectListIsEmpty(countries);
  }

  private void fillCountryList(List<Country> models) {
      for (Country country : models) {
        countries.add(country);
      }
  }

  @Override public void onWaiting() {
    Toast.makeText(this, appUtils.getStringFromResource(this, R.string.text_now_fetch), Toast.LENGTH_SHORT).show();
  }

  @Override public void onFinished() {
    Log.d("pcradio", "onFinished");
    // Reloads the countries once the fill reports it is done.
    makeRequest();
  }
}
