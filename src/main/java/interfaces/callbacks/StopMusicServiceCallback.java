package interfaces.callbacks;

/**
 * Asks to stop the music service.
 */
public interface StopMusicServiceCallback {
    void stopService();
}
