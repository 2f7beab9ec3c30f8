package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import receiver.AlarmReceiver;

/**
 * Sets and cancels the one alarm of the app: an AlarmManager broadcast to AlarmReceiver at the next
 * hour:minute. AlarmReceiver then plays or not by the stored repeat days, and re-arms weekday
 * alarms through setUpRepeatAlarm.
 */
public class AlarmObject {
    private static AlarmObject alarmObjectInstance = new AlarmObject();

    private AlarmObject() {
    }

    public static AlarmObject getInstance() {
        return alarmObjectInstance;
    }

    /**
     * now is true when the repeat list holds the day-0 "Turned off" entry (PageAlarmFragment.isNow):
     * the alarm goes off once and AlarmReceiver does not re-arm it. It is only named in the
     * "extras" text the receiver logs; the alarm is set the same way in both cases.
     */
    public void setUpAlarm(int hour, int minute, boolean now, Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time already gone today means tomorrow, which is also how a fired alarm re-arms.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        long time = calendar.getTimeInMillis();
        PendingIntent pendingIntent = getPendingIntent(context, hour + ":" + minute + (now ? " once" : " repeat"));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Exact alarms need the user's permission from Android 12 on; without it the alarm may come late.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    public void setUpRepeatAlarm(int hour, int minute, Context context) {
        setUpAlarm(hour, minute, false, context);
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent(context, null));
    }

    // Extras do not tell PendingIntents apart, so set and cancel reach the same alarm.
    private PendingIntent getPendingIntent(Context context, String extras) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("extras", extras);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }
}
