package interfaces.callbacks;

/**
 * Fired when the page becomes the selected one.
 */
public interface SelectPageCallback {
    void pageSelected();
}
