package interfaces.callbacks;

/**
 * Asks a player screen to finish.
 */
public interface DestroyPlayerActivityCallback {
    void finishedActivity();
}
