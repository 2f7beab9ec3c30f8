/*
 * Singleton holding the app's content language, "ru" or "en", and whether the device uses 24-hour
 * time; these start as "ru" and true until the detect methods run.
 */
package utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.io.Serializable;
import java.util.Locale;

public class LocationData implements Serializable {

    private String language;
    private boolean is24DateTime;
    private static LocationData locationDataInstance = new LocationData();

    private LocationData() {
        language = "ru";
        this.is24DateTime = true;
    }

    public static LocationData getInstance() {
        return locationDataInstance;
    }

    /**
     * Maps the system language codes uk, be, ru and kk to "ru" and any other code to "en".
     */
    public void detectLanguage() {
        String loc = Locale.getDefault().getLanguage();
        if (loc.equalsIgnoreCase("uk") || loc.equalsIgnoreCase("be") || loc.equalsIgnoreCase("ru") || loc.equals("kk")) {
            setLanguage("ru");
        } else {
            setLanguage("en");
        }
    }

    /**
     * Stores the device's 24-hour clock setting, read through the given context.
     */
    public void detectTimeZone(Context context) {
        is24DateTime = DateFormat.is24HourFormat(context);
    }

    public String getLanguage() {
        return language;
    }

    public boolean is24DateTime() {
        return is24DateTime;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
