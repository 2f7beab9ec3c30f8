package interfaces.callbacks.pages;

/**
 * Tells the my-channels page that the user's channels changed.
 */
public interface MyChannelsChangedCallback {
    void changeMyChannels();
}
