package interfaces.callbacks.data_base;

/**
 * Result of reading a message text.
 */
public interface ReadMessageCallback {
    void onResult(String message);

    void onError(Throwable throwable);
}
