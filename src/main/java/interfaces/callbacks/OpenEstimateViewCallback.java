package interfaces.callbacks;

/**
 * Asks to show the rate-the-app view.
 */
public interface OpenEstimateViewCallback {
    void openEstimateView(int sum);
}
