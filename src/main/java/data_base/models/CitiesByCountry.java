package data_base.models;

import java.util.List;

/**
 * One row of the CitiesByCountry table: a country id and its city ids as "12,5".
 */
public class CitiesByCountry {
    private String id, citiesIds;

    public void setId(String id) {
        this.id = id;
    }

    public void setCitiesIds(String citiesIds) {
        this.citiesIds = citiesIds;
    }

    /**
     * Null for a country with no row (then DataBaseClient reads every city), else the bare ids.
     */
    public List<String> getCitiesIds() {
        return citiesIds == null ? null : RadioStation.splitIds(citiesIds);
    }
}
