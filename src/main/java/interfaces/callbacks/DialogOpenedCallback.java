package interfaces.callbacks;

/**
 * Fired by a dialog when it is dismissed.
 */
public interface DialogOpenedCallback {
    void dialogOpened();
}
