package interfaces.callbacks;

/**
 * Receives the audio session id of the playing stream.
 */
public interface MainPlayerCallback extends MediaCallback {
    void updateAudioSession(int audioSessionId);
}
