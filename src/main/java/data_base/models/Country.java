package data_base.models;

/**
 * One row of the Country table (id, country, country_ru).
 */
public class Country extends ModelWrapper {
}
