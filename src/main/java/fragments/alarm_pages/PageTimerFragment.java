/*
 * Runs a timer page. The user picks an hour and a minute, plus AM/PM when the locale is not
 * 24-hour. The button either asks MediaController to start a timer for the next occurrence of that
 * time or stops the running one. The persisted isTimerEnabled flag decides the button's colour and
 * text. MediaController reaches the page through timerStopped and refreshFragmentByType.
 * onCreateView registers both callbacks, the refresh one only when not opened from the player.
 * onDetach notifies the refresh callbacks and then removes both registrations.
 */
package fragments.alarm_pages;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Toast;

import interfaces.callbacks.DialogOpenedCallback;
import interfaces.callbacks.RefreshFragmentCallback;
import interfaces.callbacks.TimerFinishedCallback;

import java.lang.reflect.Field;
import java.util.Date;

import media.MediaController;

import ru.talrario.pcradio.R;

import services.MusicService;

import utils.AppUtils;
import utils.LocationData;
import utils.StoreUserData;

@SuppressWarnings("ALL")
public class PageTimerFragment extends Fragment implements TimerFinishedCallback,
        RefreshFragmentCallback, DialogOpenedCallback {


    // VIEWS

    private NumberPicker hours;
    private NumberPicker min;
    private NumberPicker amPicker;
    private Button btnStart;

    // MEMBERS

    private MediaController mediaController;
    private StoreUserData storeUserData;
    private MusicService musicService;
    private AppCompatActivity activity;
    private boolean isDialogOpened;
    private LocationData locationData;
    private AppUtils appUtils;


    /**
     * A red "stop" button while the stored flag says the timer runs, and a green "start" button
     * otherwise. It runs when the view is created and on each refresh.
     */
    private void detectIsTimerEnabled() {
        if (storeUserData.isTimerEnabled()) {
            btnStart.setBackgroundColor(appUtils.getColorFromResource(activity, R.color.red));
            btnStart.setText(appUtils.getStringFromResource(activity, R.string.stop));
        } else {
            btnStart.setBackgroundColor(appUtils.getColorFromResource(activity, R.color.green));
            btnStart.setText(appUtils.getStringFromResource(activity, R.string.start));
        }
    }


    private void setNumberPickerDividerColour(NumberPicker number) {
        final int count = number.getChildCount();
        for (int i = 0; i < count; i++) {

            try {
                // the divider drawable is private, so it is replaced via reflection
                final Field selectionDivider = number.getClass().getDeclaredField("mSelectionDivider");
                selectionDivider.setAccessible(true);
                selectionDivider.set(number, new ColorDrawable(getResources().getColor(R.color.green)));
                number.invalidate();
            } catch (NoSuchFieldException e) {
                Log.w("setNumberPickerTxtClr", e);
            } catch (IllegalAccessException e) {
                Log.w("setNumberPickerTxtClr", e);
            } catch (IllegalArgumentException e) {
                Log.w("setNumberPickerTxtClr", e);
            }


        }
    }

    @Override
    public void dialogOpened() {
        isDialogOpened = true;
    }

    @Override
    public void onAttach(Activity ac) {
        super.onAttach(ac);

        // Cleared in onDetach; refreshFragmentByType and timerStopped return early when it is
        // null.
        activity = (AppCompatActivity) ac;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_page_timer,
                container, false);

        // The singletons are fetched here rather than in onCreate; onDetach relies on
        // mediaController being set.
        mediaController = MediaController.getInstance();
        storeUserData = StoreUserData.getInstance();
        appUtils = AppUtils.getInstance();
        locationData = LocationData.getInstance();

        // timerStopped arrives through this registration, which onDetach removes.
        mediaController.registerTimerChangedCallback(this);

        isDialogOpened = true;

        boolean fromRemote = false;


        Bundle bundle = getArguments();
        if(bundle!=null)
        fromRemote = bundle.getBoolean("fromPlayer", false);

        Log.d("pcradio", "IS FROM PLAYER = "+fromRemote);

        // Id 12004 keys this page's refresh registration; it is skipped when the arguments have
        // fromPlayer=true.
        if(!fromRemote)
        mediaController.registerRefreshFragmentCallback((short) 12004, this);


        hours = (NumberPicker) view.findViewById(R.id.hourPicker);
        // The 24-hour range is 0 to 23; the minimum stays at the picker's default.
        hours.setMaxValue(23);
        min = (NumberPicker) view.findViewById(R.id.minPicker);
        min.setMaxValue(59);
        min.setDividerDrawable(getResources().getDrawable(R.color.light_gray));
        amPicker = (NumberPicker) view.findViewById(R.id.amPicker);
        amPicker.setMinValue(0);
        amPicker.setMaxValue(1);
        // Index 0 is AM and 1 is PM. The click handler reads the index; the picker is made visible
        // only in 12-hour mode.
        amPicker.setDisplayedValues(new String[]{"AM", "PM"});
        btnStart = (Button) view.findViewById(R.id.btnStart);

        if (!locationData.is24DateTime()) {
            amPicker.setVisibility(View.VISIBLE);
            // In 12-hour mode the hour picker runs from 1 to 12.
            hours.setMaxValue(12);
            hours.setMinValue(1);
        }

        detectIsTimerEnabled();

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a subscription, only the subscription dialog appears and the timer state
                // is untouched.
                if (storeUserData.isSubscriptionsExist()) {
                    // Stop path: the timer is stopped, the flag is cleared and the button returns
                    // to green "start".
                    if (storeUserData.isTimerEnabled()) {
                        mediaController.stopTimer();
                        storeUserData.setTimerEnabled(false);
                        btnStart.setBackgroundColor(appUtils.getColorFromResource(activity, R.color.green));
                        btnStart.setText(appUtils.getStringFromResource(activity, R.string.start));
                        Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.timer_disabled), Toast.LENGTH_SHORT).show();
                    } else {

                        hours.getValue();
                        min.getValue();
                        Log.d("PCRADIO", "TIME === " + hours.getValue());
                        Log.d("PCRADIO", "TIME === " + min.getValue());
                         Log.d("PCRADIO", "TIME === " + amPicker.getValue());

                        // new Date() starts at the current moment. Only the hour, minute and
                        // second are replaced below, so the date stays today's, in the local time
                        // zone, unless that time has passed: then it is tomorrow's.
                        Date time = new Date();
                        int hour = hours.getValue();
                        if (!locationData.is24DateTime()) {
                            // 12 counts as 0 and PM adds 12 hours, e.g. 12 AM gives 0, 12 PM
                            // gives 12 and 7 PM gives 19.
                            hour %= 12;
                            if (amPicker.getValue() == 1) {
                                hour += 12;
                            }
                        }
                        int hRes = hour >= 24 ? 0 : hour;

                        time.setHours(hRes);
                        time.setMinutes(min.getValue());
                        time.setSeconds(0);
                        // Seconds are zeroed, so a picked minute equal to the current one counts
                        // as past. For example, at 22:30, picking 07:00 gives tomorrow at 07:00.
                        // Date normalises day overflow, so the 31st plus one rolls into the next
                        // month.
                        if (time.before(new Date())) {
                            time.setDate(time.getDate() + 1);
                        }
                        // The flag is set before starting so that a refresh during startTimer
                        // already shows "stop".
                        storeUserData.setTimerEnabled(true);
                        mediaController.startTimer(time);
                        btnStart.setBackgroundColor(appUtils.getColorFromResource(activity, R.color.red));
                        btnStart.setText(appUtils.getStringFromResource(activity, R.string.stop));
                        Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.timer_enabled), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    if (appUtils == null) {
                        appUtils = AppUtils.getInstance();
                    }
                    appUtils.showDialogSubscriptions(activity);

                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Registered refresh callbacks are notified before this fragment removes its own
        // registrations.
        mediaController.notifyRefreshFragmentCallback();

        mediaController.removeTimerChangedCallback();
        // The refresh callback goes too, where onCreateView registered it.
        if (getArguments() == null || !getArguments().getBoolean("fromPlayer", false))
            mediaController.removeRefreshFragmentCallback((short) 12004);

        activity = null;
    }

    /**
     * The type is ignored; only the button is redrawn, and any Throwable is discarded.
     */
    @Override
    public void refreshFragmentByType(String type) {

        if (activity == null)
            return;
        try {
            detectIsTimerEnabled();
        } catch (Throwable e) {
        }


    }

    /**
     * Resets only the button and shows a toast; the stored timer flag is not changed here.
     */
    @Override
    public void timerStopped() {

        if (activity == null)
            return;

        btnStart.setBackgroundColor(appUtils.getColorFromResource(activity, R.color.green));
        btnStart.setText(appUtils.getStringFromResource(activity, R.string.start));
        Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.timer_disabled), Toast.LENGTH_SHORT).show();

    }

}
