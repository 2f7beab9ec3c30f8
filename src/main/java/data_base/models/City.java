package data_base.models;

/**
 * One row of the City table (id, city, city_ru).
 */
public class City extends ModelWrapper {

    public City() {
    }

    public City(String id, String nameEng, String nameRus) {
        this.id = id;
        this.nameEng = nameEng;
        this.nameRus = nameRus;
    }
}
