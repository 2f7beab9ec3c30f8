package activities;

import adapters.AlarmPageAdapter;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import ru.talrario.pcradio.R;

import utils.AppUtils;

/**
 * Alarm and sleep timer tabs. Opened from the player menu with the "name" and "stream" extras
 * (the station is already stored by then), or from the main screen with no extras.
 */
public class AlarmActivity extends AppCompatActivity {

    private AppUtils appUtils;

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(appUtils.getColorFromResource(this, R.color.green)));
        getSupportActionBar().setTitle(appUtils.getStringFromResource(this, R.string.alarm_tab));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appUtils.setStatusBarColor(this, findViewById(R.id.status_bar), appUtils.getDarkerColorFromResource(this, R.color.green));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        appUtils = AppUtils.getInstance();
        initToolbar();

        // The values are copied into the page arguments when the pages are built, so they are
        // set before the adapter reaches the pager.
        AlarmPageAdapter alarmPageAdapter = new AlarmPageAdapter(getSupportFragmentManager(), this, true);
        alarmPageAdapter.setName(getIntent().getStringExtra("name"));
        alarmPageAdapter.setStream(getIntent().getStringExtra("stream"));
        // Only the player passes a stream; its pages then skip the refresh callbacks.
        alarmPageAdapter.setFromPlayer(getIntent().hasExtra("stream"));
        ((ViewPager) findViewById(R.id.view_pager)).setAdapter(alarmPageAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
