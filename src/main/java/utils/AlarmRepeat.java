package utils;

/**
 * An alarm weekday, with full and short names in Russian and English plus a day number.
 */
public class AlarmRepeat {
    private String dayRus, dayEng, dayEngShort, dayRusShort;
    private int dayForAlarm;

    public AlarmRepeat() {
        dayRus = "";
        dayEng = "";
        dayEngShort = "";
        dayRusShort = "";
        dayForAlarm = 0;
    }

    /**
     * Only dayEng selects the short forms and the number. dayRus is stored as given.
     */
    public AlarmRepeat(String dayRus, String dayEng) {
        this.dayRus = dayRus;
        this.dayEng = dayEng;

        parseToShortForm(dayEng);
    }

    /**
     * Sets the day number as Calendar.DAY_OF_WEEK has it: Sunday 1, Monday 2 through Saturday 7,
     * "Turned off" 0.
     * Matching is case-sensitive. An unknown string leaves the short names null and the number 0.
     * A null string throws NullPointerException.
     */
    private void parseToShortForm(String day) {
        switch(day) {
            case "Monday":
                dayForAlarm = 2;
                dayRusShort = "Пн";
                dayEngShort = "Mo";
                break;
            case "Tuesday":
                dayForAlarm = 3;
                dayRusShort = "Вт";
                dayEngShort = "Tu";
                break;
            case "Wednesday":
                dayForAlarm = 4;
                dayRusShort = "Ср";
                dayEngShort = "We";
                break;
            case "Thursday":
                dayForAlarm = 5;
                dayRusShort = "Чт";
                dayEngShort = "Th";
                break;
            case "Friday":
                dayForAlarm = 6;
                dayRusShort = "Пт";
                dayEngShort = "Fr";
                break;
            case "Saturday":
                dayForAlarm = 7;
                dayRusShort = "Сб";
                dayEngShort = "Sa";
                break;
            case "Sunday":
                dayForAlarm = 1;
                dayRusShort = "Вс";
                dayEngShort = "Su";
                break;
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
        // Any language other than "en" (case ignored) gets the Russian text.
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
        return getDayEng();
    }
}
