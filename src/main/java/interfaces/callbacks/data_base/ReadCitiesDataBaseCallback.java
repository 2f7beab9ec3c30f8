package interfaces.callbacks.data_base;

import data_base.models.City;

import java.util.List;

/**
 * Result of reading the cities of a country.
 */
public interface ReadCitiesDataBaseCallback {
    void onWaiting();

    void onResult(List<City> cities);

    void onError(Throwable throwable);
}
