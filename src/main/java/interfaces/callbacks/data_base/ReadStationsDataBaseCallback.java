package interfaces.callbacks.data_base;

import data_base.models.RadioStation;

import java.util.List;

/**
 * Result of a station page read: the stations, a sorted copy (or null), the count and the page.
 */
public interface ReadStationsDataBaseCallback {
    void onWaiting();

    void onResult(List<RadioStation> stations, List<RadioStation> sorted, int count, int page);

    void onError(Throwable throwable);
}
