package interfaces.callbacks;

import data_base.models.RadioStation;

/**
 * Receives the station picked for the alarm.
 */
public interface StreamForAlarmSelected {
    void streamSelected(RadioStation radioStation);
}
