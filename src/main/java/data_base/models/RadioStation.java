package data_base.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import utils.AppUtils;

/**
 * One station, from the RadioStations table, from a JSON cache file or made by the user (my
 * channels). Stations are equal when their stream URLs are: a probe holding only the stream finds
 * the station in a list. The id lists are kept as given ("#12#5#", a plain id or "none") and read
 * back both as that text and as the list of bare ids.
 */
public class RadioStation implements Serializable {
    private String id, name_ru, name_en, descr_ru, descr_en, stream, logo;
    private String countryId, citiesIds, genresIds, subgenresIds;
    private String genres_ru, genres_en, parsedSubGenresRu, parsedSubGenresEn;
    private String citiesName, citiesNameRu, countriesName, countriesNameRu;
    private List<Genre> genresList;
    private boolean isJSON;
    private int position;

    public RadioStation() {
    }

    public RadioStation(String textId, String name_ru, String name_en, String descr_ru, String descr_en, String stream, String logo) {
        this.id = textId;
        this.name_ru = name_ru;
        this.name_en = name_en;
        this.descr_ru = descr_ru;
        this.descr_en = descr_en;
        this.stream = stream;
        this.logo = logo;
    }

    /**
     * Splits "#12#5#", "12,5" or "\"12\",\"5\"" into the bare ids; null gives an empty list.
     */
    static List<String> splitIds(String text) {
        List<String> ids = new ArrayList<>();
        if (text != null) {
            for (String part : text.split("[#,]")) {
                part = part.replace("\"", "").trim();
                if (part.length() > 0) {
                    ids.add(part);
                }
            }
        }
        return ids;
    }

    public String getTextId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The name in the app language.
     */
    public String getName() {
        return ModelWrapper.isEnglish() ? name_en : name_ru;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getName_ru() {
        return name_ru;
    }

    public void setName_ru(String name_ru) {
        this.name_ru = name_ru;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * The description in the app language.
     */
    public String getDescription() {
        return ModelWrapper.isEnglish() ? descr_en : descr_ru;
    }

    public String getDescr_en() {
        return descr_en;
    }

    public void setDescr_en(String descr_en) {
        this.descr_en = descr_en;
    }

    public String getDescr_ru() {
        return descr_ru;
    }

    public void setDescr_ru(String descr_ru) {
        this.descr_ru = descr_ru;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public List<String> getCitiesIds() {
        return splitIds(citiesIds);
    }

    public String getCitiesIdsText() {
        return citiesIds;
    }

    public void setCitiesIds(String citiesIds) {
        this.citiesIds = citiesIds;
    }

    public List<String> getGenresIds() {
        return splitIds(genresIds);
    }

    public String getGenresIdsText() {
        return genresIds;
    }

    public void setGenresIds(String genresIds) {
        this.genresIds = genresIds;
    }

    public List<String> getSubgenresIds() {
        return splitIds(subgenresIds);
    }

    public String getSubgenresIdsText() {
        return subgenresIds;
    }

    public void setSubgenresIds(String subgenresIds) {
        this.subgenresIds = subgenresIds;
    }

    /**
     * The genre line in the app language; also the group key of the grouped favourites.
     */
    public String getGenres() {
        return ModelWrapper.isEnglish() ? genres_en : genres_ru;
    }

    public String getProperGenres() {
        return getGenres();
    }

    public String getGenres_en() {
        return genres_en;
    }

    /**
     * Joins the names as AppUtils.parseGenres does ("Rock, Pop ").
     */
    public void setGenres_en(List<String> genres) {
        this.genres_en = AppUtils.getInstance().parseGenres(genres);
    }

    public String getGenres_ru() {
        return genres_ru;
    }

    public void setGenres_ru(List<String> genres) {
        this.genres_ru = AppUtils.getInstance().parseGenres(genres);
    }

    /**
     * The genre line already joined, as a JSON cache file or the my-channels form keeps it.
     */
    public void setParsedGenresEn(String genres_en) {
        this.genres_en = genres_en;
    }

    public void setParsedGenresRu(String genres_ru) {
        this.genres_ru = genres_ru;
    }

    public List<Genre> getGenresList() {
        return genresList;
    }

    public void setGenresList(List<Genre> genresList) {
        this.genresList = genresList;
    }

    public String getCitiesName() {
        return citiesName;
    }

    public void setCitiesName(String citiesName) {
        this.citiesName = citiesName;
    }

    public void setCitiesNameRu(String citiesNameRu) {
        this.citiesNameRu = citiesNameRu;
    }

    public String getCountriesName() {
        return countriesName;
    }

    public void setCountriesName(String countriesName) {
        this.countriesName = countriesName;
    }

    public void setCountriesNameRu(String countriesNameRu) {
        this.countriesNameRu = countriesNameRu;
    }

    /**
     * The subgenre names in the app language.
     */
    public String getParsedSubgenreProper() {
        return ModelWrapper.isEnglish() ? parsedSubGenresEn : parsedSubGenresRu;
    }

    public void setParsedSubGenresEn(String parsedSubGenresEn) {
        this.parsedSubGenresEn = parsedSubGenresEn;
    }

    public void setParsedSubGenresRu(String parsedSubGenresRu) {
        this.parsedSubGenresRu = parsedSubGenresRu;
    }

    /**
     * Marks a station read from a JSON cache file or made by the user.
     */
    public void setIsJSON(boolean isJSON) {
        this.isJSON = isJSON;
    }

    /**
     * The station's index in the list last handed to MediaController.detectMediaState.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RadioStation)) {
            return false;
        }
        String otherStream = ((RadioStation) o).stream;
        return stream == null ? otherStream == null : stream.equals(otherStream);
    }

    @Override
    public int hashCode() {
        return stream == null ? 0 : stream.hashCode();
    }
}
