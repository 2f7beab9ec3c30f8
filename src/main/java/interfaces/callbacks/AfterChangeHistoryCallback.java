package interfaces.callbacks;

import data_base.models.RadioStation;

import java.util.List;

/**
 * Receives the history list after it changed.
 */
public interface AfterChangeHistoryCallback {
    void afterChange(List<RadioStation> radioStations);
}
