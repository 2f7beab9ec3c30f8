/*
 * Handles a fired alarm broadcast. It sets the music stream to the stored alarm volume, then
 * starts AlarmService when the stored repeat list matches today or marks a one-time alarm. It then
 * cancels the scheduled alarm. Weekday alarms are scheduled again a second later from the stored
 * time through repeatAlarm, while one-time alarms are saved as off. A missing or empty repeat list
 * ends handling before anything is cancelled or started.
 */
package receiver;

import alarm.AlarmObject;
import alarm.AlarmService;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import io.paperdb.Paper;

import java.sql.Time;
import java.util.Calendar;
import java.util.List;

import utils.AlarmRepeat;
import utils.StoreUserData;

/**
 * Starts the alarm service when today is a stored repeat day or the alarm has no repeat days (a
 * one-time alarm), then cancels the alarm and re-arms it for weekday lists or stores a one-time
 * alarm as off.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {

    public AlarmReceiver(){

    }

    public void cancelAlarm(Context context){
        AlarmObject.getInstance().cancelAlarm(context);
    }

    /**
     * Re-arms the alarm from the stored Time, using only its hour and minute; with no stored time
     * nothing is scheduled.
     */
    public void repeatAlarm(Context context){
        StoreUserData userData = StoreUserData.getInstance();
        Time time = userData.loadTimeValue();
        if(time == null)
            return;
        int hour       = time.getHours();
        int minute     = time.getMinutes();
        AlarmObject.getInstance().setUpRepeatAlarm(hour, minute, context);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.d("pcradio", "Receive Alarm !");

        try {
            // Errors from Paper setup are swallowed so the broadcast is still handled.
            Paper.init(context.getApplicationContext());
        }catch (Throwable e){

        }


        try{
            StoreUserData storeUserData = StoreUserData.getInstance();
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int alarm_volume = storeUserData.loadVolumeState();
            // A stored -1 means no volume was chosen, so the stream's maximum is used; for
            // example, a maximum of 15 gives 15.
            if(alarm_volume == -1)
                alarm_volume = max;
            Log.d("pcradio", "ALARM VOLUME = " +alarm_volume);
            // Flags of 0 change the level without showing the system volume panel or playing a
            // sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alarm_volume, 0);
        }catch (Throwable e){

        }

        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // The extras string is only logged.
                String extras = bundle.getString("extras");
                Log.d("pcradio", "ALARM START = " +extras);
            }
        }

        StoreUserData userData = StoreUserData.getInstance();
        boolean is_turned = false;
        List<AlarmRepeat> repeat_days = userData.loadRepeatValue();
        Log.d("pcradio", "ALARM REPEAT AT DAYS = " +repeat_days);
        // Returning here skips the cancel and re-arm below, so the scheduled alarm is left as it
        // was.
        if(repeat_days == null)
            return;
        if(repeat_days.size() <= 0)
            return;
        Calendar calendar = Calendar.getInstance();
        // Calendar numbers days from Sunday = 1 to Saturday = 7, and stored days are compared to
        // it directly, so a Wednesday (4) matches only an entry whose day is 4.
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        boolean contains = false;
        for(int i=0; i<repeat_days.size(); i++){
            AlarmRepeat weekday = repeat_days.get(i);
            if(weekday.getDayForAlarm() == day_of_week){
                contains = true;
                break;
            }
        }

        // a day value of 0 ("Turned off": no repeat days) marks a one-time alarm, which fires on
        // whatever day it comes
        for(int i=0; i<repeat_days.size(); i++){
            AlarmRepeat repeat = repeat_days.get(i);
            int day = repeat.getDayForAlarm();
            if(day == 0){
                is_turned = true;
                break;
            }
        }

        Log.d("pcradio", "IS TURNED = " + is_turned+ " CONTAINS = " +contains);

        if(contains || is_turned){
            try {
                Intent service = new Intent(context, AlarmService.class);
                service.setAction("start_alarm");
                context.startService(service);
            }catch (Throwable t){

            }
        }

        // Cancelling runs whether or not the service started: a Monday-only list firing on a
        // Tuesday still cancels and re-arms.
        cancelAlarm(context);

        // One-time alarms are not re-armed here, so their stored state turns off; weekday lists are
        // re-armed after 1000 ms.
        if(!is_turned) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    repeatAlarm(context);
                }
            }, 1000);

        } else {
            userData.saveAlarmState(false);
        }
    }
}
