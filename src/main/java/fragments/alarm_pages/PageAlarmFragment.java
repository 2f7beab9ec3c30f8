/*
 * Shows and edits a radio alarm's settings (time, station, repeat days, volume and on/off state),
 * all persisted in StoreUserData, and schedules or cancels it through AlarmObject. initAlarm
 * copies the stored values into the bound views and sets timeExist and channelExist. The label
 * clicks open dialogs or the station picker. Results come back through timeValueUpdated,
 * repeatValueUpdated, volumeSelected and onResume. A time or repeat change cancels the scheduled
 * alarm, switches it on and schedules it again. Each callback returns early once onDetach has
 * cleared activity.
 */
package fragments.alarm_pages;

import activities.SelectRadioStationForAlarm;

import alarm.AlarmObject;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import data_base.models.RadioStation;

import fragments.dialogs.DialogRepeat;
import fragments.dialogs.DialogTime;
import fragments.dialogs.DialogVolume;

import interfaces.AlarmVolumeCallback;
import interfaces.callbacks.AlarmCallback;
import interfaces.callbacks.DialogOpenedCallback;
import interfaces.callbacks.RefreshFragmentCallback;

import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

import media.MediaController;

import ru.talrario.pcradio.R;

import utils.AlarmRepeat;
import utils.AppUtils;
import utils.StoreUserData;

@SuppressWarnings("ALL")
public class PageAlarmFragment extends Fragment implements AlarmCallback,
        RefreshFragmentCallback, DialogOpenedCallback,
        AlarmVolumeCallback {


    // MEMBERS
    private View view;
    /**
     * timeExist is true once a time is stored or picked, and it gates both the toggle and
     * rescheduling on repeat changes. channelExist is updated alongside it, but the toggle only
     * requires a time.
     */
    private boolean timeExist, channelExist;
    private StoreUserData storeUserData;
    private AudioManager audioManager;
    /**
     * Maximum of the music stream, read in initAlarm; used as the default volume and passed to
     * DialogVolume as its upper bound.
     */
    private int maxVolume;

    /**
     * Mirrors the saved alarm state: loaded in initAlarm and written back with saveAlarmState
     * after each change.
     */
    private boolean alarmOn;
    private AppCompatActivity activity;
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    private DialogTime dialogTime;
    private DialogRepeat dialogRepeat;
    private AppUtils appUtils;
    private boolean isDialogOpened;
    private MediaController mediaController;

    private Intent intent;
    private Bundle bundle;

    /**
     * Filled by PageAlarmFragment$$ViewBinder through ButterKnife.bind and nulled by its unbind.
     * The fields are package-private because the binder assigns them directly.
     */
    @Bind(R.id.time_value)
    TextView timeValue;
    @Bind(R.id.channel_value)
    TextView channelValue;
    @Bind(R.id.repeat_value)
    TextView repeatValue;
    @Bind(R.id.volume_value)
    TextView volumeValue;
    @Bind(R.id.alarm_switch)
    ImageView alarmSwitch;


    @OnClick({R.id.alarm_text, R.id.time_text, R.id.channel_text, R.id.repeat_text,
            R.id.volume_text})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.alarm_text:
                // Without a subscription, only the subscription dialog appears. With a time set,
                // the toggle flips. Switching on calls startAlarm(), which returns false only when
                // no time is stored; the toggle then goes back to off before the state is saved.
                if (storeUserData.isSubscriptionsExist()) {
                    if (timeExist) {
                        if (alarmOn) {
                            alarmSwitch.setImageResource(R.drawable.off_toggle);
                            Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.alarm_off), Toast.LENGTH_SHORT).show();
                            alarmOn = false;
                            cancelAlarm();
                        } else {
                            alarmSwitch.setImageResource(R.drawable.on_toggle);
                            alarmOn = true;
                            if (startAlarm()) {
                                Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.alarm_on), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.error_request), Toast.LENGTH_SHORT).show();
                                alarmSwitch.setImageResource(R.drawable.off_toggle);
                                alarmOn = false;
                            }
                        }
                        storeUserData.saveAlarmState(alarmOn);
                    } else {
                        if (!timeExist) {
                            Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.select_time), Toast.LENGTH_SHORT).show();
                        } else if (!channelExist) {
                            Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.select_channel), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (appUtils == null) {
                        appUtils = AppUtils.getInstance();
                    }
                    appUtils.showDialogSubscriptions(activity);
                }

                break;
            case R.id.time_text: {

                // A new dialog is made on every tap, with this fragment passed as its callback
                // object.
                dialogTime = new DialogTime();
                dialogTime.showDialog(activity, PageAlarmFragment.this);
            }
            break;
            case R.id.channel_text:
                // The picker's choice is not returned here. onResume reloads the stored station
                // when this page is shown again.
                Intent intent = new Intent(activity, SelectRadioStationForAlarm.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_right, R.anim.slide_out_left);
                break;
            case R.id.repeat_text:
                dialogRepeat = new DialogRepeat();
                dialogRepeat.showDialog(activity, PageAlarmFragment.this);
                break;
            case R.id.volume_text:
                if (activity != null) {
                    DialogVolume dialogVolume = new DialogVolume();
                    // Skipped while detached. The fragment is passed as the AlarmVolumeCallback,
                    // and maxVolume caps the choices.
                    dialogVolume.alertDialogView(PageAlarmFragment.this,
                            activity, maxVolume);
                }
                break;

        }
    }

    // METHODS

    @Override
    public void onAttach(Activity ac) {
        super.onAttach(ac);
        // Attaching to an activity that is not an AppCompatActivity throws ClassCastException.
        // onDetach sets it back to null.
        activity = (AppCompatActivity) ac;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The singletons are fetched here because onCreateView, which runs later, needs them in
        // initAlarm.
        storeUserData = StoreUserData.getInstance();
        appUtils = AppUtils.getInstance();
        mediaController = MediaController.getInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // When the arguments carry fromPlayer=true, the fragment does not register with
        // MediaController under id 12003, so it gets no refreshFragmentByType calls from there.
        boolean fromRemote = false;

        view = inflater.inflate(R.layout.fragment_page_alarm,
                container, false);
        // Binding has to come before initAlarm, which writes to the bound views.
        ButterKnife.bind(this, view);
        isDialogOpened = true;


            Bundle bundle = getArguments();
            if(bundle!=null)
            fromRemote = bundle.getBoolean("fromPlayer", false);

            Log.d("pcradio", "IS FROM PLAYER = "+fromRemote);
            if(!fromRemote)
        mediaController.registerRefreshFragmentCallback((short) 12003, this);

        initAlarm();

        return view;
    }

    /**
     * Reads every stored setting into the views. It also writes defaults back: a stored volume of
     * -1 becomes maxVolume, and a missing repeat list becomes one "turned off" entry. For example,
     * with a max of 15 and nothing stored, the page shows and saves 15.
     */
    private void initAlarm() {
// getting and setting up volume, alarm state, time and repeat
        String turnedOff = appUtils.getStringFromResource(activity, R.string.turned_off);
        String turnedOffEn = appUtils.getStringFromResource(activity, R.string.turned_off_en);
        String turnedOffRus = appUtils.getStringFromResource(activity, R.string.turned_off_rus);
        String selectText = appUtils.getStringFromResource(activity, R.string.select);
        int greyColor = appUtils.getColorFromResource(activity, R.color.light_gray);
        int greenColor = appUtils.getColorFromResource(activity, R.color.green);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume =
                audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        int volume = storeUserData.loadVolumeState();
        if (volume == -1) {
            volume = maxVolume;
            storeUserData.saveVolumeState(volume);
        }

        volumeValue.setText(String.valueOf(volume));

        alarmOn = storeUserData.loadAlarmState();

        RadioStation channel = storeUserData.loadChanelRadio();

        List<AlarmRepeat> repeat = storeUserData.loadRepeatValue();

        Time time = storeUserData.loadTimeValue();


        if (alarmOn) {
            alarmSwitch.setImageResource(R.drawable.on_toggle);
        } else {
            alarmSwitch.setImageResource(R.drawable.off_toggle);
        }

        // With no time stored, the label reads "select" in grey and timeExist stays false, so the
        // toggle only asks for a time.
        if (time == null) {
            timeExist = false;
            timeValue.setText(selectText);
            timeValue.setTextColor(greyColor);
        } else {
            timeExist = true;
            timeValue.setTextColor(greenColor);
            // For example, 7:05 is shown as "07:05".
            String hRes = pad(time.getHours());
            String minRes = pad(time.getMinutes());

            timeValue.setText(hRes + ":" + minRes);
        }

        // Saving this one-entry list means later loadRepeatValue calls in startAlarm return a list
        // that isNow can iterate.
        if (repeat == null) {
            List<AlarmRepeat> list = new ArrayList<>();
            AlarmRepeat alarmRepeat = new AlarmRepeat(turnedOffRus, turnedOffEn);
            list.add(alarmRepeat);
            storeUserData.saveRepeatValue(list);
            repeatValue.setText(turnedOff);
        } else {
            repeatValue.setText(parseDaysRepeat(repeat));
        }

        repeatValue.setTextColor(greenColor);

        if (channel == null) {
            channelExist = false;

            channelValue.setText(selectText);
            channelValue.setTextColor(greyColor);
        } else {
            channelExist = true;
            channelValue.setText(channel.getName());
            channelValue.setTextColor(greenColor);
        }
    }

    /**
     * Left-pads one-digit values: 5 gives "05", while 12 gives "12".
     */
    public static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    public void cancelAlarm() {
        AlarmObject alarmObject = AlarmObject.getInstance();
        alarmObject.cancelAlarm(activity);
    }

    @Override
    public void dialogOpened() {
        isDialogOpened = true;
    }

    /**
     * Returns true as soon as any entry's getDayForAlarm is 0, and false for an empty list. The
     * result is passed to setUpAlarm as its now flag.
     */
    public boolean isNow(List<AlarmRepeat> list) {
        boolean now = false;
        for (AlarmRepeat a : list) {
            int day = a.getDayForAlarm();
            if (day == 0) {
                now = true;
                break;
            }
        }

        return now;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
    }

    /**
     * Picks up a station chosen in SelectRadioStationForAlarm. The label is updated only when a
     * station is stored.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (storeUserData != null) {
            RadioStation station = storeUserData.loadChanelRadio();
            if (station != null) {
                channelValue.setText(station.getName());
                channelValue.setTextColor(appUtils.getColorFromResource(activity, R.color.green));
                channelExist = true;
            }
        }


    }

    /**
     * Joins the short day names, each followed by a space. Entries A and B give "A B ", and an
     * empty list gives "".
     */
    public String parseDaysRepeat(List<AlarmRepeat> list) {

        String parsed = "";
        for (AlarmRepeat a : list) {
            String day = a.getProperShortDay();
            parsed += day + " ";
        }

        return parsed;
    }

    /**
     * The type argument is ignored and the whole page is reloaded. Any Throwable is discarded, so
     * a failed reload leaves the views partly updated without reaching the caller.
     */
    @Override
    public void refreshFragmentByType(String type) {

        if (activity == null)
            return;
        try {
            initAlarm();
        } catch (Throwable e) {
        }
    }



    /**
     * The new days are shown even without a subscription. With a time set, the old alarm is
     * cancelled and the alarm is switched on if the saved state was off. It is then scheduled with
     * the list passed in, not the stored one.
     */
    @Override
    public void repeatValueUpdated(List<AlarmRepeat> list) {

        if (activity == null)
            return;

        repeatValue.setText(parseDaysRepeat(list));
        // With no time yet there is nothing to schedule; setting the time schedules with this list.
        if (!timeExist)
            return;

        if (storeUserData.isSubscriptionsExist()) {
            cancelAlarm();

            if (!storeUserData.loadAlarmState()) {
                alarmSwitch.setImageResource(R.drawable.on_toggle);
                Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.alarm_on), Toast.LENGTH_SHORT).show();
                alarmOn = true;
                storeUserData.saveAlarmState(alarmOn);

            }
            startAlarm(list);
        } else {
            if (appUtils == null) {
                appUtils = AppUtils.getInstance();
            }
            appUtils.showDialogSubscriptions(activity);
        }
    }

    /**
     * The three startAlarm overloads differ in where hour, minute and repeat list come from. This
     * one takes the time as an argument and loads the list; startAlarm(List) loads the time;
     * startAlarm() loads both.
     */
    public void startAlarm(Time time) {

        int hourOfDay = time.getHours();

        int min = time.getMinutes();

        List<AlarmRepeat> list = storeUserData.loadRepeatValue();


        AlarmObject mAlarmObject = AlarmObject.getInstance();

        boolean now = isNow(list);

        Log.d("pcradio", "NOW = " + now);

        mAlarmObject.setUpAlarm(hourOfDay, min, now, activity);

    }

    public void startAlarm(List<AlarmRepeat> list) {

        // Needs a stored time; repeatValueUpdated calls this only after checking timeExist.
        Time time = storeUserData.loadTimeValue();

        int hourOfDay = time.getHours();

        int min = time.getMinutes();

        AlarmObject mAlarmObject = AlarmObject.getInstance();

        boolean now = isNow(list);

        Log.d("pcradio", "NOW = " + now);

        mAlarmObject.setUpAlarm(hourOfDay, min, now, activity);

    }

    public boolean startAlarm() {

        Time time = storeUserData.loadTimeValue();

        // This is the one failure reported to onClick, which then turns the toggle back off.
        if (time == null)
            return false;

        int hourOfDay = time.getHours();

        int min = time.getMinutes();

        List<AlarmRepeat> list = storeUserData.loadRepeatValue();


        AlarmObject mAlarmObject = AlarmObject.getInstance();

        boolean now = isNow(list);


        mAlarmObject.setUpAlarm(hourOfDay, min, now, activity);

        return true;

    }

    /**
     * Shows the padded time and sets timeExist. With a subscription it cancels, switches on and
     * reschedules with this time; otherwise the label still updates but no alarm is set.
     */
    @Override
    public void timeValueUpdated(Time time) {

        if (activity == null)
            return;

        String h = pad(time.getHours());
        String m = pad(time.getMinutes());

        timeValue.setText(h + ":" + m);
        timeValue.setTextColor(appUtils.getColorFromResource(activity, R.color.green));
        timeExist = true;

        if (storeUserData.isSubscriptionsExist()) {
            cancelAlarm();

            if (!storeUserData.loadAlarmState()) {
                alarmSwitch.setImageResource(R.drawable.on_toggle);
                Toast.makeText(activity, appUtils.getStringFromResource(activity, R.string.alarm_on), Toast.LENGTH_SHORT).show();
                alarmOn = true;
                storeUserData.saveAlarmState(alarmOn);

            }

            startAlarm(time);
        } else {
            if (appUtils == null) {
                appUtils = AppUtils.getInstance();
            }
            appUtils.showDialogSubscriptions(activity);
        }
    }

    /**
     * The chosen volume is shown and saved only while attached; the scheduled alarm is left as it
     * is.
     */
    @Override
    public void volumeSelected(int volume) {

        if(activity!=null) {
            volumeValue.setText(String.valueOf(volume));
            storeUserData.saveVolumeState(volume);
        }
    }
}
