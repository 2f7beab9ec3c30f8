/*
 * Builds the navigation drawer's list and lets the host activity open, close and toggle the
 * drawer. onAttach supplies the activity, and onCreateView fills a ListView with four fixed
 * entries. setUp must run afterwards to bind the drawer layout, the callbacks and the location
 * observer. Until setUp runs, isDrawerOpen returns false and toggling does nothing. changeInfo
 * swaps in a fresh adapter with new country and city labels, and selections reach the host only
 * through NavigationDrawerCallbacks while it is attached.
 */
package fragments;

import adapters.NavigationDrawerAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import data_base.models.City;
import data_base.models.Country;

import interfaces.callbacks.LocationDataChangedCallback;
import interfaces.callbacks.data_base.FillDataBaseFinished;

import java.util.ArrayList;
import java.util.List;

import media.MediaController;

import requests.DataBaseClient;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.CustomDrawerLayout;
import utils.DrawerItem;
import utils.LocationData;
import utils.StoreUserData;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener, LocationDataChangedCallback, FillDataBaseFinished {

    /**
     * Set in onAttach and used to cast to the action bar host, to look up the container view in
     * setUp and to load strings for the list items.
     */
    private Activity activity;
    /**
     * The inflated list root returned by onCreateView; changeInfo replaces its adapter, so
     * changeInfo depends on onCreateView having run first.
     */
    private ListView mDrawerView;
    private ActionBarDrawerToggle mDrawerToggle;
    private CustomDrawerLayout mDrawerLayout;
    /**
     * The drawer panel found by fragmentId in setUp; open, close and isDrawerOpen all target this
     * view.
     */
    private View mFragmentContainerView;
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;
    private StoreUserData storeUserData;
    private String currCountryId;
    private String currCityId;
    private DataBaseClient dataBaseClient;
    private AppUtils appUtils;
    private MediaController mediaController;
    private boolean isDrawerOpened;

    public NavigationDrawerFragment() {
    }

    /**
     * Per the navigation drawer design guidelines, updates the action bar to show the global app
     * 'context', rather than just what's in the current screen.
     */
    private void showGlobalContextActionBar() {
        // getActionBar casts the activity to AppCompatActivity, so a host of any other type throws
        // ClassCastException here.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) activity).getSupportActionBar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opts this fragment into onCreateOptionsMenu so it can add menu_main while the drawer is
        // open.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storeUserData = StoreUserData.getInstance();
        appUtils = AppUtils.getInstance();
        currCountryId = storeUserData.getCountryId();
        currCityId = storeUserData.getCityId();
        dataBaseClient = DataBaseClient.get();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu and the global action bar only while the drawer is open; before setUp
        // mDrawerLayout is null, so the menu is left untouched.
        if (mDrawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.menu_main, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDrawerView = (ListView) inflater.inflate(
                R.layout.fragment_navigation_content, container, false);

        String country = null;
        String city = null;
        // The match ignores case, so "EN" also gets the English label and every other language
        // gets the Russian one; the same text serves as both the country and the city placeholder.
        if (LocationData.getInstance().getLanguage().equalsIgnoreCase("en")) {
            country = "All".toUpperCase();
            city = "All".toUpperCase();
        } else {
            country = "Все".toUpperCase();
            city = "Все".toUpperCase();
        }


        // The initial entries show the all-countries and all-cities labels; changeInfo later
        // replaces them with specific names.
        NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(activity, getDrawerItems(country, city));
        mDrawerView.setAdapter(adapter);
        return mDrawerView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the callbacks makes selectItem skip notification once the host has detached.
        mCallbacks = null;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, CustomDrawerLayout drawerLayout, NavigationDrawerCallbacks callbacks) {
        // Needs onAttach to have run, because the container view is looked up in the activity.
        // Also registers this fragment with the shared MediaController for location changes.
        mFragmentContainerView = activity.findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mCallbacks = callbacks;
        mediaController = MediaController.getInstance();
        mediaController.registerObserverForLocationChanged(this);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setScrimColor(getResources().getColor(R.color.gray_dark_alpha));

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Reports the default "radio_item_selected" tag to the host; selectItem also closes the
        // drawer, so this runs after the introductory open above.
        selectItem("radio_item_selected");

    }

    public void toogleNavigationDrawer() {
        if (mDrawerLayout != null) {
            // The open state is checked by START gravity, while open and close use the container
            // view, so this relies on the panel being the start-side drawer.
            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.openDrawer(mFragmentContainerView);
            } else {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            }
        }
    }

    /**
     * Returns four items in this order: radio, recorded stations, country, city. The last two
     * reuse the radio icon and show the given names exactly as passed.
     */
    public List<DrawerItem> getDrawerItems(String countryName, String cityName) {
        List<DrawerItem> drawerList = new ArrayList<DrawerItem>(4) ;
        DrawerItem drawerItem1 = new DrawerItem(R.drawable.radio_active, appUtils.getStringFromResource(activity, R.string.radio));
        DrawerItem drawerItem2 = new DrawerItem(R.drawable.my_records, appUtils.getStringFromResource(activity, R.string.my_records_radio_stations));
        DrawerItem drawerItem3 = new DrawerItem(R.drawable.radio_active, countryName);
        DrawerItem drawerItem4 = new DrawerItem(R.drawable.radio_active, cityName);
        drawerList.add(drawerItem1);
        drawerList.add(drawerItem2);
        drawerList.add(drawerItem3);
        drawerList.add(drawerItem4);
        return drawerList;
    }

    @Override
    public void onClick(View v) {

    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    private void selectItem(String tag) {
        // Both steps are guarded, so selectItem can run before setUp or after onDetach without
        // failing.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(tag);
        }
    }

    public void changeInfo(String countryName, String cityName) {
        // A new adapter is built on each call, so all four rows are rebuilt; for example,
        // changeInfo("A", "B") shows A and B as the third and fourth rows.
        mDrawerView.setAdapter(new NavigationDrawerAdapter(activity, getDrawerItems(countryName, cityName)));
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void updateCountry(Country country) {

    }

    @Override
    public void updateCity(City city) {

    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(String tag);
    }
}
