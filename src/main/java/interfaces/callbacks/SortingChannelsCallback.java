package interfaces.callbacks;

/**
 * Receives whether station lists are sorted.
 */
public interface SortingChannelsCallback {
    void sortingStateChanged(boolean enable);
}
