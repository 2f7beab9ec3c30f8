package interfaces.callbacks.data_base;

import data_base.models.RadioStation;

import java.util.List;

/**
 * Result of reading the user's own channels, with their count.
 */
public interface ReadMyChannelsDataBaseCallback {
    void onWaiting();

    void onResult(List<RadioStation> stations, int count);

    void onError(Throwable throwable);
}
