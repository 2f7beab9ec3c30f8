package interfaces.callbacks;

import java.sql.Time;
import java.util.List;

import utils.AlarmRepeat;

/**
 * Receives the alarm time and repeat days chosen in the time and repeat dialogs.
 */
public interface AlarmCallback {
    void repeatValueUpdated(List<AlarmRepeat> list);

    void timeValueUpdated(Time time);
}
