package interfaces.callbacks;

/**
 * Asks to start the music service again after it was stopped.
 */
public interface StartMusicServiceCallback {
    void startMusicServiceAfterStop();
}
