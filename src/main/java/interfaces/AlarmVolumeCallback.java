/*
 * Callback that delivers a chosen alarm volume as an int.
 */
package interfaces;

public interface AlarmVolumeCallback {
    void volumeSelected(int volume);
}
