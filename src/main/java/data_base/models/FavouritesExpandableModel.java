package data_base.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the grouped favourites list: a genre label and the favourite stations whose
 * getGenres() equals it. Groups are equal, and sort, by the label alone.
 */
public class FavouritesExpandableModel implements Comparable<FavouritesExpandableModel> {
    private String genre;
    private List<RadioStation> radioStations = new ArrayList<>();

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public List<RadioStation> getRadioStations() {
        return radioStations;
    }

    public void setRadioStations(List<RadioStation> radioStations) {
        this.radioStations = radioStations;
    }

    /**
     * Case ignored; a missing label sorts first.
     */
    @Override
    public int compareTo(FavouritesExpandableModel other) {
        if (genre == null || other.genre == null) {
            return genre == null ? (other.genre == null ? 0 : -1) : 1;
        }
        return genre.compareToIgnoreCase(other.genre);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FavouritesExpandableModel)) {
            return false;
        }
        String otherGenre = ((FavouritesExpandableModel) o).genre;
        return genre == null ? otherGenre == null : genre.equals(otherGenre);
    }

    @Override
    public int hashCode() {
        return genre == null ? 0 : genre.hashCode();
    }
}
