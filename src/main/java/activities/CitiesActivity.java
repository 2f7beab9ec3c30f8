/*
 * Shows the cities of one country in a searchable list and passes the picked city to
 * MediaController. onCreate binds the views and takes the country id from StoreUserData unless the
 * intent's model_id is something other than "-1". showProgress then starts a DataBaseClient
 * readCities request, and onResult builds cities with a leading All entry. Each query change in
 * the menu SearchView filters cities into helpCities by case-insensitive prefix. A tapped row goes
 * to notifyLocationChangedByCity when notifyType is 9, otherwise to notifyMyChannelsDataChanged,
 * and the screen then closes.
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

import data_base.models.City;

import interfaces.callbacks.data_base.FillDataBaseFinished;
import interfaces.callbacks.data_base.ReadCitiesDataBaseCallback;
import interfaces.constants.Constants;

import java.util.ArrayList;
import java.util.List;

import media.MediaController;

import requests.DataBaseClient;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.JSONManager;
import utils.StoreUserData;

public class CitiesActivity extends AppCompatActivity implements TextWatcher, View.OnFocusChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, ReadCitiesDataBaseCallback, FillDataBaseFinished {

  /**
   * Length of the current query; a name is kept only when this many leading characters match.
   */
  private int MAX_MATCH;
  private int matchCounter;
  /**
   * Set only after a result has filled cities, so handleText can tell when the list is ready.
   */
  private boolean isRequestFinished;
  /**
   * 9 selects the location-change notification in onItemClick; any other value, taken from the
   * notify_type extra, selects the my-channels one.
   */
  private short notifyType = 9;
  /**
   * Stays null when neither StoreUserData nor the intent supplies an id, and makeRequest then
   * sends nothing.
   */
  private String countryId;
  private ImageView closeSearch;
  private EditText search;
  private SearchView mSearchView;
  private LocationAdapter locationAdapter;
  /**
   * Null until the first onResult; the full unfiltered list that handleText searches.
   */
  private List<City> cities;
  /**
   * Reused for every query and cleared first, so it only holds the latest matches.
   */
  private List<City> helpCities;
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
    // initObjects must run before initVariables, which reads the StoreUserData instance that
    // initObjects sets.
    initObjects();
    initVariables();

    if (getIntent().getExtras() != null) {
      notifyType = getIntent().getShortExtra("notify_type", (short) 9);
      // An id of "-1", compared ignoring case, keeps the stored country id; any other value
      // replaces it.
      if (!getIntent().getStringExtra("model_id").equalsIgnoreCase("-1")) {
        countryId = getIntent().getStringExtra("model_id");
      }
    }

    // initToolbar installs the custom search_layout view, and initUI then reads the search field
    // and close button from it.
    initToolbar();
    initUI();
    Log.d("pcradio", "contry id = " + countryId);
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

    // Each change of query text refilters the list; submit does nothing more but returns true, so
    // the event counts as handled.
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
    jsonManager = JSONManager.getJsonManager();
    appUtils = AppUtils.getInstance();
    mediaController = MediaController.getInstance();
    storeUserData = StoreUserData.getInstance();
    helpCities = new ArrayList<City>();
  }

  private void initVariables() {
    countryId = storeUserData.getCountryId();
  }

  private void initToolbar() {

    setSupportActionBar(toolbar);
    getSupportActionBar().setBackgroundDrawable(
        new ColorDrawable(appUtils.getColorFromResource(this, R.color.green)));
    getSupportActionBar().setTitle(appUtils.getStringFromResource(this, R.string.countries));
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setCustomView(R.layout.search_layout);
    // These flags replace the current display options, so the custom view is shown next to the
    // home and up buttons.
    getSupportActionBar().setDisplayOptions(
        ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
            | ActionBar.DISPLAY_HOME_AS_UP);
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
    search = (EditText) getSupportActionBar().getCustomView().findViewById(R.id.search_field);
    closeSearch = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.close_search);
    closeSearch.setOnClickListener(this);
    search.addTextChangedListener(this);
    search.setOnFocusChangeListener(this);
    listView.setOnItemClickListener(this);

    showProgress();
  }

  private void showProgress() {
    emptyList.setVisibility(View.GONE);
    progress.setVisibility(View.VISIBLE);
    makeRequest();
  }

  /**
   * Example: text "mo" gives MAX_MATCH 2. "Moscow" matches both characters and is kept, "Minsk"
   * matches one and is dropped, and a one-letter name skips every position and stays at 0. Empty
   * text gives MAX_MATCH 0, so every city matches.
   */
  public void handleText(String text) {
    // Returns while the first result has not arrived; isRequestFinished is only set after cities
    // exists.
    if (cities == null && !isRequestFinished) {
      return;
    }

    progress.setVisibility(View.VISIBLE);
    listView.setAdapter(null);
    MAX_MATCH = text.length();
    matchCounter = 0;
    helpCities.clear();

    // Keep cities whose name starts with the typed text, ignoring case
    for (City city : cities) {
      matchCounter = 0;
      city.getProperName();
      for (int i = 0; i < MAX_MATCH; i++) {
        // Names shorter than the query can never reach MAX_MATCH, and skipping them keeps charAt
        // from reading past their end.
        if (city.getProperName().length() < MAX_MATCH) {
          continue;
        }
        if (Character.toLowerCase(text.charAt(i)) == Character.toLowerCase(
            city.getProperName().charAt(i))) {
          matchCounter++;
        }
      }
      if (matchCounter == MAX_MATCH) {
        helpCities.add(city);
      }
    }

    fillListView(helpCities);
    progress.setVisibility(View.GONE);
    // With no matches this shows the not-found text in place of the list.
    detectListIsEmpty(helpCities);
  }

  /**
   * With a null countryId nothing is requested, and the spinner from showProgress stays visible.
   */
  private void makeRequest() {
    cancelRequest();
    if (countryId != null) {
      DataBaseClient.get().readCities(countryId, this, Constants.CITY_STATIONS, this);
    }
  }

  private void cancelRequest() {

  }

  /**
   * A null list counts as a failed request: the spinner stays and an error toast appears.
   * Otherwise either the list or the not-found text is shown. The listView check covers calls
   * after unbind.
   */
  private void detectListIsEmpty(List<City> models) {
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

  private void fillListView(List<City> models) {
    locationAdapter = null;
    locationAdapter = new LocationAdapter(CitiesActivity.this);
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
    // The slide animation is set right after the back step, so it applies to this close.
    overridePendingTransition(R.anim.slide_left, R.anim.slide_out_right);
    finish();
  }

  @Override
  public void onClick(View v) {
    // Close button registered in initUI: clears the custom search field.
    search.setText("");
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {

  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // The City comes from the tag on the row's location_name view, not from the position argument.
    TextView name = (TextView) view.findViewById(R.id.location_name);
    City city = (City) name.getTag();
    if (notifyType == 9) {
      mediaController.notifyLocationChangedByCity(city);
    } else {
      mediaController.notifyMyChannelsDataChanged(Constants.SELECTED_CITY, city);
    }
    onBackPressed();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onError(Throwable throwable) {
    // Before any result cities is null, so this shows the error toast and keeps the spinner; after
    // a result, the loaded list stays shown.
    detectListIsEmpty(cities);
  }

  @Override
  public void onResult(List<City> models) {
    // Final visibility follows models: an empty result first shows the one-entry list, then the
    // second call hides it behind the not-found text.
    requestResult(models);
    detectListIsEmpty(models);
  }

  /**
   * cities is never cleared, so each call appends a new All entry with id -1, then the models,
   * after any earlier contents.
   */
  private void requestResult(List<City> models) {
    City all = new City();
    all.setNameRus("\u0412\u0441\u0435");
    all.setNameEng("All");
    all.setId("-1");

    if (cities == null) {
      cities = new ArrayList<City>();
    }

    cities.add(all);
    fillCityList(models);
    if (cities != null) {
      fillListView(cities);
      isRequestFinished = true;
    }
    detectListIsEmpty(cities);
  }

  private void fillCityList(List<City> models) {
    for (City city : models) {
      cities.add(city);
    }
  }

  @Override public void onWaiting() {
    Toast.makeText(this, appUtils.getStringFromResource(this, R.string.text_now_fetch), Toast.LENGTH_SHORT).show();
  }

  @Override public void onFinished() {
    Log.d("pcradio", "onFinished");
    // Asks for the cities again once the fill has finished.
    makeRequest();
  }
}
