/*
 * Keeps one Equalizer for the current audio session and applies stored or centred band levels to
 * it. createEqualizerInstance releases all earlier equalizers and attaches a new one at priority
 * 0. It then enables it, loads saved levels from StoreUserData and notifies MediaController. The
 * band-setting methods work on the first list entry, so they need a prior createEqualizerInstance
 * call; on an empty list, get(0) throws.
 */
package media;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Build;

import interfaces.constants.Constants;

import java.util.ArrayList;
import java.util.List;

import utils.StoreUserData;

public class EqualizerWrapper {

    private static EqualizerWrapper equalizerWrapper;

    private Equalizer equalizer;
    private List<Equalizer> equalizers = new ArrayList<>();
    private int audioSessionId;

    private List<Integer> eqStates;

    private StoreUserData storeUserData;
    private MediaController mediaController;

    public static synchronized EqualizerWrapper getInstance() {

        if (equalizerWrapper == null) {
            equalizerWrapper = new EqualizerWrapper();
        }

        return equalizerWrapper;
    }

    public EqualizerWrapper() {
        storeUserData = StoreUserData.getInstance();
        mediaController = MediaController.getInstance();
    }

    public void createEqualizerInstance(int audioSessionId) {
        destroyEqualizerInstance();

        this.audioSessionId = audioSessionId;

        if (equalizer != null) {
            equalizer.release();
        }

        equalizer = new Equalizer(0, this.audioSessionId);
        equalizer.setEnabled(true);

        equalizers.add(equalizer);

        eqStates = storeUserData.getEqualizerState();
        boolean eqEnabled = storeUserData.isEqualizerEnabled();

        if (!isStatesEmpty() && eqEnabled) {
            // Saved levels apply only when some exist and the equalizer is marked enabled;
            // otherwise the bands are centred.
            setCurrentState(eqStates);
        } else {
            defaultState(Constants.MAX_EQUALIZER_PROGRESS);
        }

        mediaController.notifyEqualizerChanged(equalizer);
    }

    /*Set default equalizer in center*/
    public void defaultState(int progress) {
        // Every band gets progress / 2 above the range's lower bound: with 3000 and a lower bound
        // of -1500, all bands land on 0.
        short numberOfFrequencyBands = equalizers.get(0).getNumberOfBands();

        final short lowerEqualizerBandLevel = equalizers.get(0).getBandLevelRange()[0];

        for (short i = 0; i < numberOfFrequencyBands; i++) {
            equalizers.get(0).setBandLevel(i, (short) ((progress / 2) + lowerEqualizerBandLevel));
        }
    }

    public void destroyEqualizerInstance() {

        for (Equalizer eq : equalizers) {
            eq.release();
        }

        // After clearing, getEqualizerInstance returns null until the next create.
        equalizers.clear();
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    public Equalizer getEqualizerInstance() {
        return equalizers.size() > 0 ? equalizers.get(0) : null;
    }

    public boolean isStatesEmpty() {
        if (eqStates == null) {
            return true;
        }

        return eqStates.size() <= 0;
    }

    public boolean isSupported() {

        // Does the device have an equalizer?
        boolean result = false;
        // The SDK check sits inside the loop, so before JELLY_BEAN_MR2 the result is false
        // whatever effects are listed.
        for (AudioEffect.Descriptor effect : Equalizer.queryEffects()) {
            // Counts only on JELLY_BEAN_MR2 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && AudioEffect.EFFECT_TYPE_EQUALIZER.equals(effect.uuid)) {
                result = true;
            }
        }

        return result;
    }

    public void setCurrentState(List<Integer> eqStates) {
        // eqStates needs one entry per band, and each value is an offset from the lower bound: 0
        // sets a band to its minimum.
        short numberOfFrequencyBands = equalizers.get(0).getNumberOfBands();

        final short lowerEqualizerBandLevel = equalizers.get(0).getBandLevelRange()[0];

        for (short i = 0; i < numberOfFrequencyBands; i++) {
            equalizers.get(0).setBandLevel(i, (short) (eqStates.get(i) + lowerEqualizerBandLevel));
        }
    }
}
