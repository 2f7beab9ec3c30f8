package interfaces.callbacks;

import interfaces.models.Model;

/**
 * Receives what the pickers opened from the my-channels form chose; type is 1 country, 2 city, 3
 * genre, 4 subgenre.
 */
public interface SelectedDataForMyChannelsCallback {
    void dataSelected(short type, String data, String ruData, String engData);

    void dataSelectedWithGenre(short type, String data, Model model);

    void dataSelectedWithLocation(short type, Model model);
}
