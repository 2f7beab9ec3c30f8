package interfaces.callbacks.data_base;

import data_base.models.RadioStation;

import java.util.List;

/**
 * Result of reading the history, latest first, with the station count.
 */
public interface ReadHistoryDataBaseCallback {
    void onWaiting();

    void onResult(List<RadioStation> stations, int count);

    void onError(Throwable throwable);
}
