package interfaces.callbacks.pages;

import data_base.models.RadioStation;

/**
 * Tells a history page that a station was added (15) or removed (16).
 */
public interface HistoryChangedCallback {
    void changeHistory(short changeType, RadioStation radioStation);
}
