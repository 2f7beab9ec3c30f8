package data_base.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the Genre table (id, genre, genre_ru) with its subgenres attached; parcelled between
 * screens together with them.
 */
public class Genre extends ModelWrapper implements Parcelable, Comparable<Genre> {
    private ArrayList<Subgenre> subgenres = new ArrayList<>();

    public Genre() {
    }

    public ArrayList<Subgenre> getSubgenres() {
        return subgenres;
    }

    /**
     * Keeps a copy of the list; null leaves the genre with no subgenres.
     */
    public void setSubgenres(List<Subgenre> subgenres) {
        this.subgenres = subgenres == null ? new ArrayList<Subgenre>() : new ArrayList<>(subgenres);
    }

    /**
     * Alphabetical by the name in the app language, case ignored; a missing name sorts first.
     */
    @Override
    public int compareTo(Genre other) {
        String name = getProperName(), otherName = other.getProperName();
        if (name == null || otherName == null) {
            return name == null ? (otherName == null ? 0 : -1) : 1;
        }
        return name.compareToIgnoreCase(otherName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        writeNames(parcel);
        parcel.writeTypedList(subgenres);
    }

    public static final Creator<Genre> CREATOR = new Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel parcel) {
            Genre genre = new Genre();
            genre.readNames(parcel);
            parcel.readTypedList(genre.subgenres, Subgenre.CREATOR);
            return genre;
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };
}
