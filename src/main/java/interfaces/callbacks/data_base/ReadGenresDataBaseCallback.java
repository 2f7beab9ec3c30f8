package interfaces.callbacks.data_base;

import data_base.models.Genre;

import java.util.List;

/**
 * Result of reading the genres of the filter.
 */
public interface ReadGenresDataBaseCallback {
    void onWaiting();

    void onResult(List<Genre> genres);

    void onError(Throwable throwable);
}
