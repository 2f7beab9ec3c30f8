package interfaces.callbacks.data_base;

import data_base.models.FavouritesExpandableModel;
import data_base.models.RadioStation;

import java.util.List;

/**
 * Result of reading the favourites: grouped by genre (the lists are null), or flat with a sorted
 * copy (grouped is null).
 */
public interface ReadFavouritesDataBaseCallback {
    void onWaiting();

    void onResult(List<FavouritesExpandableModel> grouped, List<RadioStation> simple, List<RadioStation> sorted, int count);

    void onError(Throwable throwable);
}
