package interfaces.callbacks;

import data_base.models.RadioStation;

import java.util.List;

/**
 * Receives the favourites and history lists rebuilt by JSONParser.
 */
public interface JSONFetchCallback {
    void responseFavouritesJSONModelArray(List<RadioStation> list, short type, RadioStation station);

    void responseHistoryJSONModelArray(List<RadioStation> list);
}
