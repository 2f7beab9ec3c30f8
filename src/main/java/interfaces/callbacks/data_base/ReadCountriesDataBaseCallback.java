/*
 * Three calls for a country read: waiting, the list of countries, or the failure.
 */
package interfaces.callbacks.data_base;

import data_base.models.Country;

import java.util.List;

/**
 * Result of reading the countries.
 */
public interface ReadCountriesDataBaseCallback {
    void onWaiting();

    void onResult(List<Country> countries);

    void onError(Throwable throwable);
}
