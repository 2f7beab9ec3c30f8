package fragments.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import interfaces.callbacks.AlarmCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.talrario.pcradio.R;

import utils.AlarmRepeat;
import utils.AppUtils;
import utils.LocationData;
import utils.StoreUserData;

/**
 * Multi-choice list of the alarm's repeat days, checked from the stored list. On OK the list is
 * stored and then passed to the callback; with no day checked it is the one "Turned off" entry,
 * never an empty list.
 */
public class DialogRepeat {

    // AlarmRepeat.parseToShortForm switches on these exact English names.
    private static final String[] DAYS_EN = {"Monday", "Tuesday", "Wednesday", "Thursday",
            "Friday", "Saturday", "Sunday"};
    private static final String[] DAYS_RU = {"Понедельник", "Вторник", "Среда", "Четверг",
            "Пятница", "Суббота", "Воскресенье"};

    public void showDialog(final AppCompatActivity activity, final AlarmCallback callback) {
        final boolean[] checked = new boolean[DAYS_EN.length];
        List<AlarmRepeat> stored = StoreUserData.getInstance().loadRepeatValue();
        if (stored != null) {
            for (AlarmRepeat alarmRepeat : stored) {
                int index = Arrays.asList(DAYS_EN).indexOf(alarmRepeat.getDayEng());
                if (index != -1) {
                    checked[index] = true;
                }
            }
        }
        // Same language rule as AlarmRepeat.getProperDay.
        boolean isEnglish = LocationData.getInstance().getLanguage().equalsIgnoreCase("en");

        new AlertDialog.Builder(activity)
                .setTitle(R.string.repeat)
                .setMultiChoiceItems(isEnglish ? DAYS_EN : DAYS_RU, checked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                checked[which] = isChecked;
                            }
                        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<AlarmRepeat> list = new ArrayList<>();
                        for (int i = 0; i < DAYS_EN.length; i++) {
                            if (checked[i]) {
                                list.add(new AlarmRepeat(DAYS_RU[i], DAYS_EN[i]));
                            }
                        }
                        // AlarmReceiver ignores an empty list, so no day means the default entry.
                        if (list.isEmpty()) {
                            AppUtils appUtils = AppUtils.getInstance();
                            list.add(new AlarmRepeat(appUtils.getStringFromResource(activity, R.string.turned_off_rus),
                                    appUtils.getStringFromResource(activity, R.string.turned_off_en)));
                        }
                        StoreUserData.getInstance().saveRepeatValue(list);
                        callback.repeatValueUpdated(list);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
