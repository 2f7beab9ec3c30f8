package interfaces.callbacks;

import android.media.audiofx.Equalizer;

/**
 * Receives the equalizer made for a new audio session.
 */
public interface EqualizerSessionIdChanged {
    void equalizerChanged(Equalizer equalizer);
}
