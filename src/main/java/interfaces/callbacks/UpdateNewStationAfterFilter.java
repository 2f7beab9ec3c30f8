package interfaces.callbacks;

/**
 * Asks the new-stations page to reload after the filter changed.
 */
public interface UpdateNewStationAfterFilter {
    void updateAfterFilter();
}
