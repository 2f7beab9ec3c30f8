package interfaces.callbacks;

import data_base.models.RadioStation;

/**
 * Receives a station whose playback state changed; state is a MediaController.State value, key the
 * caller's observer key.
 */
public interface UpdateRadioStationsCallback extends MediaCallback {
    void updateMedia(RadioStation radioStation, short state, short key);
}
