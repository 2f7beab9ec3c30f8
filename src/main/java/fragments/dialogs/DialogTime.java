package fragments.dialogs;

import android.app.TimePickerDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TimePicker;

import interfaces.callbacks.AlarmCallback;

import java.sql.Time;
import java.util.Calendar;

import utils.LocationData;
import utils.StoreUserData;

/**
 * Alarm time picker, 24-hour or AM/PM as LocationData says. It starts at the stored time, or now
 * when none is stored. The chosen time is stored first and then passed to the callback.
 */
public class DialogTime {

    public void showDialog(AppCompatActivity activity, final AlarmCallback callback) {
        Time stored = StoreUserData.getInstance().loadTimeValue();
        Calendar now = Calendar.getInstance();
        int hour = stored != null ? stored.getHours() : now.get(Calendar.HOUR_OF_DAY);
        int minute = stored != null ? stored.getMinutes() : now.get(Calendar.MINUTE);

        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int min) {
                StoreUserData.getInstance().saveTimeValue(hourOfDay, min);
                // Built the same way as StoreUserData.loadTimeValue.
                Time time = new Time(0);
                time.setHours(hourOfDay);
                time.setMinutes(min);
                callback.timeValueUpdated(time);
            }
        }, hour, minute, LocationData.getInstance().is24DateTime()).show();
    }
}
