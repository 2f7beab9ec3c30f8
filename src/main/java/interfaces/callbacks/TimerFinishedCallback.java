package interfaces.callbacks;

/**
 * Fired when the sleep timer stopped playback.
 */
public interface TimerFinishedCallback {
    void timerStopped();
}
