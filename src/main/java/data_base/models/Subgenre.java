/*
 * Makes a subgenre row Parcelable: writeToParcel and CREATOR both hand the work to ModelWrapper's
 * name helpers, so a row goes through a Parcel without field code of its own.
 */
package data_base.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the Subgenre table (id, subgenre, subgenre_ru); parcelled in lists between screens.
 */
public class Subgenre extends ModelWrapper implements Parcelable {

    public Subgenre() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        writeNames(parcel);
    }

    public static final Creator<Subgenre> CREATOR = new Creator<Subgenre>() {
        @Override
        public Subgenre createFromParcel(Parcel parcel) {
            Subgenre subgenre = new Subgenre();
            // Reads back through the helper that wrote the parcel, so the read order matches the
            // write order.
            subgenre.readNames(parcel);
            return subgenre;
        }

        @Override
        public Subgenre[] newArray(int size) {
            return new Subgenre[size];
        }
    };
}
