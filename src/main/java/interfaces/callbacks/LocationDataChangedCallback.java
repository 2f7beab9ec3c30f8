package interfaces.callbacks;

import data_base.models.City;
import data_base.models.Country;

/**
 * Receives the country or city picked for the station filter.
 */
public interface LocationDataChangedCallback {
    void updateCountry(Country country);

    void updateCity(City city);
}
