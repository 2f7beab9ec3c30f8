package interfaces.callbacks;

/**
 * Receives the logo picked for a user channel.
 */
public interface ImageFetchedCallback {
    void imageFetched(String encodedImage);
}
