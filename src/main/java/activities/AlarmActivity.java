package activities;

import adapters.AlarmPageAdapter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import ru.talrario.pcradio.R;

/**
 * Alarm and sleep timer tabs. Opened from the player menu with the "name" and "stream" extras
 * (the station is already stored by then), or from the main screen with no extras.
 */
public class AlarmActivity extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(R.layout.activity_alarm, R.string.alarm_tab);

        // The values are copied into the page arguments when the pages are built, so they are
        // set before the adapter reaches the pager.
        AlarmPageAdapter alarmPageAdapter = new AlarmPageAdapter(getSupportFragmentManager(), this, true);
        alarmPageAdapter.setName(getIntent().getStringExtra("name"));
        alarmPageAdapter.setStream(getIntent().getStringExtra("stream"));
        // Only the player passes a stream; its pages then skip the refresh callbacks.
        alarmPageAdapter.setFromPlayer(getIntent().hasExtra("stream"));
        ((ViewPager) findViewById(R.id.view_pager)).setAdapter(alarmPageAdapter);
    }
}
