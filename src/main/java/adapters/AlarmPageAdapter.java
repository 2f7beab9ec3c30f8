/*
 * Supplies the pages of a tab pager in one of two modes, fixed by the isMainTabs flag given to the
 * constructor. In one mode there are two tabs, an alarm page and a timer page; in the other, three
 * tabs that list all, recent and favourite stations to pick from. The title array for the chosen
 * mode sets both the page count and the tab labels, and getItem hands each position to
 * getProperFragment. Set name, stream and fromPlayer before pages are built, because they are
 * copied into the alarm or timer page arguments only when that page is created.
 */
package adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import fragments.alarm_pages.PageAlarmFragment;
import fragments.alarm_pages.PageTimerFragment;
import fragments.alarm_pages.page_for_select.AllForSelectPageFragment;
import fragments.alarm_pages.page_for_select.FavouriteForSelectPageFragment;
import fragments.alarm_pages.page_for_select.HistoryForSelectPageFragment;

import ru.talrario.pcradio.R;

import utils.AppUtils;

public class AlarmPageAdapter extends FragmentStatePagerAdapter {

    /**
     * String resource ids for the two-tab mode; their order must match getProperFragment, with
     * alarm at 0 and timer at 1.
     */
    private int[] titlesMain = new int[]{
            R.string.alarm_tab, R.string.timer_tab};

    private int[] titles = new int[]{
            R.string.all_stations_tab,
            R.string.history_radio_stations,
            R.string.favourites_radio_stations};

    private boolean isMainTabs;
    private Activity activity;
    private AppUtils appUtils;
    private String name;
    private boolean fromPlayer;
    private String stream;

    public AlarmPageAdapter(FragmentManager fm, Activity activity, boolean isMainTabs) {
        super(fm);
        this.activity = activity;
        this.isMainTabs = isMainTabs;
        appUtils = AppUtils.getInstance();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every existing page as gone, so after notifyDataSetChanged the pager rebuilds
        // all fragments and new name, stream and fromPlayer values reach fresh arguments.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return getProperFragment(0);
            case 1:
                return getProperFragment(1);
            case 2:
                return getProperFragment(2);
        }
        // Positions above 2 yield null; getCount never exceeds 3, so the pager does not ask for
        // them.
        return null;
    }

    public Fragment getProperFragment(int currPosition) {
        // Default page; in selection mode a position outside 0 to 2 comes back as a plain alarm
        // page with no arguments.
        Fragment fragment = new PageAlarmFragment();
        if (!isMainTabs) {
            if (currPosition == 0) {
                fragment = AllForSelectPageFragment.newInstance();
            } else if (currPosition == 1) {
                fragment = HistoryForSelectPageFragment.newInstance(true);
            } else if (currPosition == 2) {
                fragment = FavouriteForSelectPageFragment.newInstance(true);
            }
        } else if (currPosition == 0) {
            fragment = new PageAlarmFragment();
            Bundle args = new Bundle();
            args.putString("name", getName());
            args.putString("stream", getStream());
            args.putString("stream", getStream());
            args.putBoolean("fromPlayer", isFromPlayer());
            fragment.setArguments(args);
        } else {
            fragment = new PageTimerFragment();
            Bundle args = new Bundle();
            args.putString("name", getName());
            args.putString("stream", getStream());
            args.putString("stream", getStream());
            args.putBoolean("fromPlayer", isFromPlayer());
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Main mode gives 2 pages and selection mode gives 3.
        return getProperTitle().length;
    }

    public int[] getProperTitle() {
        if (!isMainTabs) {
            return titles;
        } else {
            return titlesMain;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return appUtils.getStringFromResource(activity, getProperTitle()[position]);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public boolean isFromPlayer() {
        return fromPlayer;
    }

    public void setFromPlayer(boolean fromPlayer) {
        this.fromPlayer = fromPlayer;
    }
}
