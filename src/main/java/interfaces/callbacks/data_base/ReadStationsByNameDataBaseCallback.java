package interfaces.callbacks.data_base;

import data_base.models.RadioStation;

import java.util.List;

/**
 * Result of a station search by name, with the total count.
 */
public interface ReadStationsByNameDataBaseCallback {
    void onWaiting();

    void onResult(List<RadioStation> stations, int count);

    void onError(Throwable throwable);
}
