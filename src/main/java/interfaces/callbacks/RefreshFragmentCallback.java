package interfaces.callbacks;

/**
 * Asks a page to reload its data for the given item tag.
 */
public interface RefreshFragmentCallback {
    void refreshFragmentByType(String type);
}
