/*
 * Describes one weekday choice for a repeating alarm, with Russian and English full names,
 * two-letter short forms and the matching Calendar.DAY_OF_WEEK number. The two-argument
 * constructor stores both full names and derives the short forms and the number from the English
 * name alone. getProperDay and getProperShortDay choose English or Russian from the LocationData
 * language. The setters change names only, never the day number.
 */
package utils;

import java.util.Calendar;

public class AlarmRepeat {
    private String dayRus, dayEng, dayEngShort, dayRusShort;
    /**
     * 0 means the alarm is off; otherwise it is a Calendar constant from 1 (SUNDAY) to 7
     * (SATURDAY), so "Monday" gives 2.
     */
    private int dayForAlarm;

    /**
     * Every field starts empty or 0, unlike an unknown name, which leaves the short forms null.
     */
    public AlarmRepeat() {
        dayRus = "";
        dayEng = "";
        dayEngShort = "";
        dayRusShort = "";
        dayForAlarm = 0;
    }

    /**
     * dayRus is stored as given and never checked against dayEng.
     */
    public AlarmRepeat(String dayRus, String dayEng) {
        this.dayRus = dayRus;
        this.dayEng = dayEng;

        parseToShortForm(dayEng);
    }

    /**
     * Sets the day number as Calendar.DAY_OF_WEEK has it: Calendar.SUNDAY through Calendar.SATURDAY,
     * "Turned off" 0.
     * Matching is case-sensitive. An unknown string leaves the short names null and the number 0.
     * A null string throws NullPointerException.
     */
    private void parseToShortForm(String day) {
        switch(day) {
            case "Monday":
                dayForAlarm = Calendar.MONDAY;
                dayRusShort = "Пн";
                dayEngShort = "Mo";
                break;
            case "Tuesday":
                dayForAlarm = Calendar.TUESDAY;
                dayRusShort = "Вт";
                dayEngShort = "Tu";
                break;
            case "Wednesday":
                dayForAlarm = Calendar.WEDNESDAY;
                dayRusShort = "Ср";
                dayEngShort = "We";
                break;
            case "Thursday":
                dayForAlarm = Calendar.THURSDAY;
                dayRusShort = "Чт";
                dayEngShort = "Th";
                break;
            case "Friday":
                dayForAlarm = Calendar.FRIDAY;
                dayRusShort = "Пт";
                dayEngShort = "Fr";
                break;
            case "Saturday":
                dayForAlarm = Calendar.SATURDAY;
                dayRusShort = "Сб";
                dayEngShort = "Sa";
                break;
            case "Sunday":
                dayForAlarm = Calendar.SUNDAY;
                dayRusShort = "Вс";
                dayEngShort = "Su";
                break;
            // 0 is none of Calendar's day constants, so an off entry cannot be mistaken for a real
            // day.
            case "Turned off":
                dayForAlarm = 0;
                dayRusShort = "Выключено";
                dayEngShort = "Turned off";
                break;
        }
    }

    public String getDayEng() {
        return dayEng;
    }

    public String getDayEngShort() {
        return dayEngShort;
    }

    public int getDayForAlarm() {
        return dayForAlarm;
    }

    public String getDayRus() {
        return dayRus;
    }

    public String getDayRusShort() {
        return dayRusShort;
    }

    public String getProperDay() {
        // Any casing of "en" picks English; every other language picks Russian.
        if(LocationData.getInstance().getLanguage().equalsIgnoreCase("en")) {
            return getDayEng();
        } else {
            return getDayRus();
        }
    }

    public String getProperShortDay() {
        if(LocationData.getInstance().getLanguage().equalsIgnoreCase("en")) {
            return getDayEngShort();
        } else {
            return getDayRusShort();
        }
    }

    /**
     * These setters do not update dayForAlarm or the paired short name, so setting dayEng alone
     * leaves the short forms and the number for the old day.
     */
    public void setDayEng(String dayEng) {
        this.dayEng = dayEng;
    }

    public void setDayEngShort(String dayEngShort) {
        this.dayEngShort = dayEngShort;
    }

    public void setDayRus(String dayRus) {
        this.dayRus = dayRus;
    }

    public void setDayRusShort(String dayRusShort) {
        this.dayRusShort = dayRusShort;
    }

    @Override
    public String toString() {
        // Always the English full name, whatever the current language.
        return getDayEng();
    }
}
