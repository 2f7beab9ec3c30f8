package data_base.models;

import android.os.Parcel;

import interfaces.models.Model;

import utils.LocationData;

/**
 * Plain Model: a text id with English and Russian names. StoreUserData keeps the chosen country
 * and city in Paper as a ModelWrapper copy; Country, City, Genre and Subgenre extend it.
 */
public class ModelWrapper implements Model {
    protected String id, nameEng, nameRus;

    public ModelWrapper() {
    }

    /**
     * The app language is English only for "en" (case ignored), as in AlarmRepeat.
     */
    static boolean isEnglish() {
        return LocationData.getInstance().getLanguage().equalsIgnoreCase("en");
    }

    @Override
    public String getTextId() {
        return id;
    }

    @Override
    public String getNameEng() {
        return nameEng;
    }

    @Override
    public String getNameRus() {
        return nameRus;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }

    @Override
    public void setNameRus(String nameRus) {
        this.nameRus = nameRus;
    }

    /**
     * The name in the app language; null while that name was never set.
     */
    @Override
    public String getProperName() {
        return isEnglish() ? nameEng : nameRus;
    }

    /**
     * Copies the id and both names from the given model.
     */
    @Override
    public void synchronizeModel(Model model) {
        id = model.getTextId();
        nameEng = model.getNameEng();
        nameRus = model.getNameRus();
    }

    // Parcel order shared by the Parcelable subclasses: id, English name, Russian name.
    protected void writeNames(Parcel parcel) {
        parcel.writeString(id);
        parcel.writeString(nameEng);
        parcel.writeString(nameRus);
    }

    protected void readNames(Parcel parcel) {
        id = parcel.readString();
        nameEng = parcel.readString();
        nameRus = parcel.readString();
    }
}
