/*
 * Holds the user's current selection (genre, subgenre, country, city, station name, logo URL,
 * stream reference, a logo bitmap and a genre model) so it can be passed between Android
 * components in a Parcel. The Parcel constructor and writeToParcel must list the fields in the
 * same order, so a new field needs to be added to both at the same position. The genre model is
 * cast to Parcelable when written, so a Model that does not implement Parcelable throws
 * ClassCastException there. The bitmap is written into the parcel itself, which makes the parcel
 * larger.
 */
package utils;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import interfaces.models.Model;

public class StoreState implements Parcelable{
    /**
     * Any of these may be null, because Parcel.writeString and readString carry null values
     * through.
     */
    private String genre, subgenre, country, city, stationName, logoUrl, streamRef;
    private Model genreInstance;
    private Bitmap bitmap;

    public StoreState () {

    }

    /**
     * The arguments come as genre, then subgenre, while the parcel stores subgenre first; only the
     * parcel order has to match the read order.
     */
    public StoreState (String genre, String subgenre , String country, String city) {
        this.subgenre = subgenre;
        this.genre = genre;
        this.country = country;
        this.city = city;
    }

    // Reads fields in the same order writeToParcel writes them.
    public StoreState (Parcel in) {
        subgenre = in.readString();
        genre = in.readString();
        country = in.readString();
        city = in.readString();
        logoUrl = in.readString();
        // Needs Bitmap's class loader to rebuild the bitmap, and gives null if null was written.
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        stationName = in.readString();
        streamRef = in.readString();
        // Gives null when writeToParcel wrote a null genre instance.
        genreInstance = in.readParcelable(Model.class.getClassLoader());
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getSubgenre() {
        return subgenre;
    }

    public void setSubgenre(String sub) {
        this.subgenre = sub;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLogoUrl(String url) {
        this.logoUrl = url;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStreamRef() {
        return streamRef;
    }

    public void setStreamRef(String url) {
        this.streamRef = url;
    }

    @Override
    public int describeContents() {
        // Reports no special contents for this parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(subgenre);
        parcel.writeString(genre);
        parcel.writeString(country);
        parcel.writeString(city);
        parcel.writeString(logoUrl);
        parcel.writeParcelable(bitmap, flags);
        parcel.writeString(stationName);
        parcel.writeString(streamRef);
        // The genre instance is a Parcelable model (a Genre) or null.
        parcel.writeParcelable((Parcelable) genreInstance, flags);
    }

    /**
     * Android finds this creator through the static field named CREATOR, so the name must stay as
     * it is.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public StoreState createFromParcel(Parcel parcel) {
            return new StoreState(parcel);
        }

        @Override
        public StoreState[] newArray(int size) {
            return new StoreState[size];
        }
    };


    public Model getGenreInstance() {
        return genreInstance;
    }

    public void setGenreInstance(Model genreInstance) {
        this.genreInstance = genreInstance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


}
