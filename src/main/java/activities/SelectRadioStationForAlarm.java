package activities;

import adapters.AlarmPageAdapter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import data_base.models.RadioStation;

import interfaces.callbacks.StreamForAlarmSelected;
import interfaces.constants.Constants;

import media.MediaController;

import ru.talrario.pcradio.R;

import utils.StoreUserData;

/**
 * Picks the alarm station from the All, History and Favourites tabs. A tap on a row reaches
 * streamSelected through MediaController; the station is stored and the screen closes.
 */
public class SelectRadioStationForAlarm extends SecondaryActivity implements StreamForAlarmSelected,
        ViewPager.OnPageChangeListener {

    // Per tab: the selected-page value each page's deferred fill checks, and its observer key.
    private static final int[] PAGE_VALUES = {Constants.NEW_STATIONS_PAGE, Constants.HISTORY_ALARM,
            Constants.FAVOURITES_ALARM};
    private static final short[] PAGE_KEYS = {Constants.NEW_STATIONS_ALARM, Constants.HISTORY_ALARM,
            Constants.FAVOURITES_ALARM};

    private MediaController mediaController;
    private int prevSelectedPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(R.layout.activity_alarm, R.string.select_station);
        mediaController = MediaController.getInstance();

        // The selected page is one process-wide value; the first tab needs NEW_STATIONS_PAGE, and
        // the previous value is given back in onDestroy.
        prevSelectedPage = appUtils.getSelectedPage();
        appUtils.setSelectedPage(PAGE_VALUES[0]);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new AlarmPageAdapter(getSupportFragmentManager(), this, false));
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaController.removeStreamForAlarmCallback();
        appUtils.setSelectedPage(prevSelectedPage);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The value is set before the notify, because each page's deferred fill checks it again.
     */
    @Override
    public void onPageSelected(int position) {
        appUtils.setSelectedPage(PAGE_VALUES[position]);
        mediaController.notifyPageSelected(PAGE_KEYS[position]);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mediaController.registerStreamForAlarmCallback(this);
    }

    /**
     * The alarm page reads the stored station again in its onResume.
     */
    @Override
    public void streamSelected(RadioStation radioStation) {
        StoreUserData.getInstance().saveChanelRadio(radioStation);
        onBackPressed();
    }
}
