package interfaces.callbacks.pages;

import android.view.View;

import data_base.models.FavouritesExpandableModel;
import data_base.models.RadioStation;

import java.util.List;

/**
 * Tells the favourites page that a station was added (13) or removed (14), or hands it new lists.
 */
public interface FavouritesChangedCallback {
    void changeFavourites(short changeType, RadioStation radioStation);

    void changeFavourites(short changeType, List<FavouritesExpandableModel> groupedRadioStations,
                          List<RadioStation> simpleRadioStations, View viewForEdit, RadioStation selectedRadio);
}
