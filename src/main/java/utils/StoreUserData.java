/*
 * Keeps the app's user settings and saved lists in one eagerly created instance. Nearly every
 * value is stored under a string key in the Paper key-value book, and cache file and folder paths
 * are built under external storage. Getters read a key and return a fixed default when it is
 * absent, so callers never have to seed the store; setters write the key back, and some delete the
 * old value first. City and country are stored wrapped in ModelWrapper and unwrapped into a fresh
 * City or Country on every read. createCache should run before anything under getCacheDir is used,
 * because it creates that folder.
 */
package utils;

import android.os.Environment;

import data_base.models.City;
import data_base.models.Country;
import data_base.models.ModelWrapper;
import data_base.models.RadioStation;

import interfaces.constants.Constants;

import io.paperdb.Paper;

import java.io.File;
import java.io.IOException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

public class StoreUserData {
    /**
     * Path pieces appended to getCacheDir by getCacheFileDir. File names start with "/" and folder
     * names also end with "/", so records and other files can be appended directly to a folder
     * path.
     */
    private static final String PCRADIO_CACHE_FOLDER = "/PCRadio";
    private static final String PCRADIO_HISTORY_JSON_FILE = "/History.json";
    private static final String PCRADIO_FAVOURITES_JSON_FILE = "/Favourites.json";
    private static final String PCRADIO_MY_CHANNELS_JSON_FILE = "/MyChannels.json";
    private static final String PCRADIO_MY_RECORDS_JSON_FILE = "/My_records.json";
    private static final String PCRADIO_CACHE_FOR_IMAGES_JSON_FILE = "/Cache_for_images.json";
    private static final String PCRADIO_RECORDS_DIR = "/Records/";
    private static final String PCRADIO_IMAGE_CACHE_DIR = "/Icons/";
    private static final String PCRADIO_ARCHIVE_CACHE_DIR = "/Archive/";

    /**
     * Holds the list last read from the "eq_states" key by getEqualizerState or
     * isEqualizerChangedState; it is reloaded on every call rather than kept up to date.
     */
    private List<Integer> eqStates;
    private static StoreUserData userDataInstance = new StoreUserData();
    private String quality = "";
    /**
     * Computed once when the singleton is built, so a later change of external storage location is
     * not picked up; getCacheDir returns it only while storage is mounted.
     */
    private String path = Environment.getExternalStorageDirectory().getAbsolutePath() + PCRADIO_CACHE_FOLDER;
    /**
     * Scratch holder shared by all city and country getters. Each getter resets it before reading
     * so a wrapper left by an earlier call is never reused.
     */
    private ModelWrapper modelWrapper;
    /**
     * This and the three flags below live only in memory: they start at zero or false on each
     * launch and are filled only by their setters or by saveListStyle, saveCoverIconValue and
     * setListSorted, never by loading.
     */
    private short mListStyle;
    private boolean mIsSortedList;
    private boolean mIsChannelIconEnable;
    private boolean mIsEqualizerEnable;

    private StoreUserData() {
    }

    public static StoreUserData getInstance() {
        return userDataInstance;
    }

    /**
     * Reports storage as available only when its state is exactly MEDIA_MOUNTED; a read-only mount
     * or any other state counts as no card.
     */
    private boolean haveCard() {
        Boolean mExternalStorageAvailable;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mExternalStorageAvailable = true;
        } else {
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    /**
     * Empties a cache file by deleting it and creating a new empty file with the same path.
     * Nothing happens if the path does not exist yet, so this never creates a missing file.
     */
    public void clearCacheFile(final short mode) {
        File temp = new File(getCacheFileDir(mode));

        if (temp.exists()) {
            try {
                temp.delete();
                temp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The cache folder is made before the four JSON files, because createNewFile throws
     * IOException when its parent folder is missing. mkdir creates only the last folder level, so
     * the parent returned by getCacheDir's prefix must already exist. Files that already exist are
     * left untouched, so calling this again keeps saved data. The icons folder and the image cache
     * JSON file are not created here.
     */
    public void createCache() {
        File fileCache = new File(getCacheDir());

        File temp1 = new File(getCacheFileDir(Constants.HISTORY_JSON));
        File temp2 = new File(getCacheFileDir(Constants.FAVOURITES_JSON));
        File temp3 = new File(getCacheFileDir(Constants.MY_CHANNELS_JSON));
        File temp4 = new File(getCacheFileDir(Constants.MY_RECORDS_JSON));

        if (!fileCache.exists())
            fileCache.mkdir();

        if (!temp1.exists()) {
            try {
                temp1.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!temp2.exists()) {
            try {
                temp2.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!temp3.exists()) {
            try {
                temp3.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!temp4.exists()) {
            try {
                temp4.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        createDirForDownloadedFiles();
        createDirForArchive();
    }

    /**
     * Creates the archive folder under the cache folder if it is missing; it depends on the cache
     * folder already existing, as createCache guarantees.
     */
    public void createDirForArchive() {
        File archive = new File(getCacheFileDir(Constants.CACHE_FOR_ACRHIVE_DIR));
        if (!archive.exists()) {
            archive.mkdir();
        }
    }

    public void createDirForDownloadedFiles() {
        File downloadedFiles = new File(getCacheFileDir(Constants.RECORDS_DIR));
        if (!downloadedFiles.exists()) {
            downloadedFiles.mkdir();
        }
    }

    /**
     * Creates the icons folder on demand; unlike the records and archive folders, createCache does
     * not make it.
     */
    public void createDirForIconsFiles() {
        File iconsFiles = new File(getCacheFileDir(Constants.CACHE_FOR_IMAGES_DIR));
        if (!iconsFiles.exists()) {
            iconsFiles.mkdir();
        }
    }

    public String getArchiveDate() {
        return Paper.book().read("archive_date", "");
    }

    /**
     * Falls back to the bare folder name when storage is not mounted, so every path built from it
     * changes with the storage state at the moment of the call.
     */
    public String getCacheDir() {
        if (haveCard())
            return path;
        else
            return PCRADIO_CACHE_FOLDER;

    }

    /**
     * Appends the piece matching mode to the cache folder. For example, with storage mounted,
     * HISTORY_JSON gives "<external root>/PCRadio/History.json" and RECORDS_DIR gives "<external
     * root>/PCRadio/Records/". A mode that matches none of the branches returns the cache folder
     * itself.
     */
    public String getCacheFileDir(final short mode) {
        String temp = getCacheDir();
        if (mode == Constants.HISTORY_JSON) {
            temp += PCRADIO_HISTORY_JSON_FILE;
        } else if (mode == Constants.FAVOURITES_JSON) {
            temp += PCRADIO_FAVOURITES_JSON_FILE;
        } else if (mode == Constants.MY_CHANNELS_JSON) {
            temp += PCRADIO_MY_CHANNELS_JSON_FILE;
        } else if (mode == Constants.RECORDS_DIR) {
            temp += PCRADIO_RECORDS_DIR;
        } else if (mode == Constants.MY_RECORDS_JSON) {
            temp += PCRADIO_MY_RECORDS_JSON_FILE;
        } else if (mode == Constants.CACHE_FOR_IMAGES_JSON) {
            temp += PCRADIO_CACHE_FOR_IMAGES_JSON_FILE;
        } else if (mode == Constants.CACHE_FOR_IMAGES_DIR) {
            temp += PCRADIO_IMAGE_CACHE_DIR;
        } else if (mode == Constants.CACHE_FOR_ACRHIVE_DIR) {
            temp += PCRADIO_ARCHIVE_CACHE_DIR;
        }
        return temp;
    }

    /**
     * Returns "" when no city was ever stored. It also returns "" when the stored English name is
     * the "All" label in English or Russian, so the "all cities" choice yields no city name.
     */
    public String getCityForRequest() {
        City city = new City();
        modelWrapper = null;

        modelWrapper = Paper.book().read("city");

        if (modelWrapper != null) {
            city.synchronizeModel(modelWrapper);
        }

        if (modelWrapper == null) {
            return "";
        }

        String cityName = city.getNameEng();

        if (cityName.equalsIgnoreCase("All") ||
                cityName.equalsIgnoreCase("Все")) {
            cityName = "";
        }

        return cityName;
    }

    /**
     * Unlike the request variants, this checks exist first and, when nothing is stored, returns
     * the text id of an empty City rather than "".
     */
    public String getCityId() {
        City city = new City();
        modelWrapper = null;
        if (Paper.book().exist("city")) {
            modelWrapper = Paper.book().read("city");
        }
        if (modelWrapper != null) {
            city.synchronizeModel(modelWrapper);
        }
        return city.getTextId();
    }

    /**
     * Returns "" when nothing is stored, when the name is an "All" label, or when the id is "-1";
     * otherwise it returns the stored text id.
     */
    public String getCityIdForRequest() {
        City city = new City();
        modelWrapper = null;

        modelWrapper = Paper.book().read("city");

        if (modelWrapper != null) {
            city.synchronizeModel(modelWrapper);
        }

        if (modelWrapper == null) {
            return "";
        }

        String cityName = city.getNameEng();
        String id = city.getTextId();

        if (cityName.equalsIgnoreCase("All") ||
                cityName.equalsIgnoreCase("Все") ||
                id.equalsIgnoreCase("-1")
                ) {
            id = "";
        }

        return id;
    }

    /**
     * When no city is stored, these name getters return whatever a freshly constructed City
     * reports, because synchronizeModel is skipped.
     */
    public String getCityName() {
        City city = new City();
        modelWrapper = null;

        modelWrapper = Paper.book().read("city");

        if (modelWrapper != null) {
            city.synchronizeModel(modelWrapper);
        }

        return city.getProperName();
    }

    public String getCityNameEng() {
        City city = new City();
        modelWrapper = null;

        modelWrapper = Paper.book().read("city");

        if (modelWrapper != null) {
            city.synchronizeModel(modelWrapper);
        }

        return city.getNameEng();
    }

    public String getCityNameRus() {
        City city = new City();
        modelWrapper = null;

        modelWrapper = Paper.book().read("city");

        if (modelWrapper != null) {
            city.synchronizeModel(modelWrapper);
        }

        return city.getNameRus();
    }

    /**
     * Works like getCityForRequest on the "country" key: "" when nothing is stored or when the
     * English name is an "All" label.
     */
    public String getCountryForRequest() {
        Country country = new Country();
        modelWrapper = null;

        modelWrapper = Paper.book().read("country");

        if (modelWrapper != null) {
            country.synchronizeModel(modelWrapper);
        }

        if (modelWrapper == null) {
            return "";
        }

        String countryName = country.getNameEng();

        if (countryName.equalsIgnoreCase("All") ||
                countryName.equalsIgnoreCase("Все")) {
            countryName = "";
        }

        return countryName;
    }

    public String getCountryId() {
        Country country = new Country();
        modelWrapper = null;
        if (Paper.book().exist("country")) {
            modelWrapper = Paper.book().read("country");
        }
        if (modelWrapper != null) {
            country.synchronizeModel(modelWrapper);
        }
        return country.getTextId();
    }

    /**
     * Besides the missing case, the id is cleared to "" when the English name is an "All" label or
     * the id equals "-1" ignoring case.
     */
    public String getCountryIdForRequest() {
        Country country = new Country();
        modelWrapper = null;

        modelWrapper = Paper.book().read("country");

        if (modelWrapper != null) {
            country.synchronizeModel(modelWrapper);
        }

        if (modelWrapper == null) {
            return "";
        } else if (modelWrapper.getTextId() == "-1") {
            return "";
        }

        String id = country.getTextId();
        String countryName = country.getNameEng();

        if (countryName.equalsIgnoreCase("All") ||
                countryName.equalsIgnoreCase("Все") ||
                id.equalsIgnoreCase("-1")
                ) {
            id = "";
        }

        return id;
    }

    public String getCountryName() {
        Country country = new Country();
        modelWrapper = null;

        modelWrapper = Paper.book().read("country");

        if (modelWrapper != null) {
            country.synchronizeModel(modelWrapper);
        }

        return country.getProperName();
    }

    public String getCountryNameEn() {
        Country country = new Country();
        modelWrapper = null;

        modelWrapper = Paper.book().read("country");

        if (modelWrapper != null) {
            country.synchronizeModel(modelWrapper);
        }

        return country.getNameEng();
    }

    public String getCountryNameRu() {
        Country country = new Country();
        modelWrapper = null;

        modelWrapper = Paper.book().read("country");

        if (modelWrapper != null) {
            country.synchronizeModel(modelWrapper);
        }

        return country.getNameRus();
    }

    /**
     * Any string can be used as the key, so equalizer parameters share the Paper namespace with
     * every other setting. The method returns 0.0 when the key is absent.
     */
    public float getEqParam(String param) {
        float fl = 0.0f;
        if (!Paper.book().exist(param)) {
            return fl;
        }
        fl = Paper.book().read(param, 0.0f);
        return fl;
    }

    public float getEqPreamp() {
        float fl = 0.0f;
        if (!Paper.book().exist("eq_preamp")) {
            return fl;
        }
        fl = Paper.book().read("eq_preamp", 0.0f);
        return fl;
    }

    /**
     * Never returns null: when no list has been saved it returns a new empty list, which is also
     * stored in eqStates.
     */
    public List<Integer> getEqualizerState() {
        eqStates = Paper.book().read("eq_states");
        if (eqStates == null) {
            eqStates = new ArrayList<>(0);
        }

        return eqStates;
    }

    /**
     * Returns null when no station has been saved.
     */
    public RadioStation getLastStation() {
        RadioStation station = null;

        if (Paper.book().exist("last_station"))
            station = Paper.book().read("last_station");


        return station;
    }

    public short getListStyle() {
        return mListStyle;
    }

    /**
     * Defaults to "ru" both when the key is missing and when read falls back.
     */
    public String getLocale() {
        String locale = "ru";
        if (!Paper.book().exist("locale_type")) {

        } else {
            locale = Paper.book().read("locale_type", "ru");
        }

        return locale;
    }

    /**
     * Returns an empty list when nothing has been stored; saveMessages uses the same key.
     */
    public List<String> getMessages() {
        List<String> messages;
        messages = Paper.book().read("message");

        if (messages == null) {
            messages = new ArrayList<>();
        }

        return messages;
    }

    /**
     * Also overwrites the quality field with the value read, so the field reflects the last call
     * here or in saveQuality.
     */
    public String getQuality() {
        quality = Paper.book().read("quality");
        if (quality == null)
            quality = "-med";    // за замовчуванням середня якість (medium)

        return quality;
    }

    public String getRecordsDir() {
        return getCacheFileDir(Constants.RECORDS_DIR);
    }

    /**
     * Returns a new empty list when nothing is stored, so callers can iterate without a null
     * check.
     */
    public List<RadioStation> getStationsList() {
        List<RadioStation> stationList = new ArrayList<>();

        if (Paper.book().exist("stations_array"))
            stationList = Paper.book().read("stations_array");

        return stationList;
    }

    /**
     * The null check comes first because assigning a missing (null) Boolean to a boolean would
     * throw when it is unboxed; the key is read twice.
     */
    public boolean isCompressorEnabled() {
        boolean value = false;

        if (Paper.book().read("compressor_enabled") != null)
            value = Paper.book().read("compressor_enabled");

        return value;
    }

    /**
     * True as soon as any list has been saved under "eq_states", even an empty one; it does not
     * compare the list against defaults.
     */
    public boolean isEqualizerChangedState() {
        eqStates = Paper.book().read("eq_states");
        if (eqStates != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isEqualizerEnabled() {
        boolean value = false;

        if (Paper.book().read("eq_enabled") != null)
            value = Paper.book().read("eq_enabled");

        return value;
    }

    public boolean isIsChannelIconEnable() {
        return mIsChannelIconEnable;
    }

    /**
     * Grouping defaults to on and sorting defaults to off when the keys have never been written.
     */
    public boolean isListGrouped() {
        if (!Paper.book().exist("grouped_list")) {
            return true;
        }
        return Paper.book().read("grouped_list", true);
    }

    public boolean isListSorted() {
        if (!Paper.book().exist("sorted_list")) {
            return false;
        }
        return Paper.book().read("sorted_list", false);
    }

    /**
     * Returns the memory-only flag, which can differ from the stored "sorted_list" value after a
     * restart until setListSorted or setListSortedCache runs.
     */
    public boolean isListSortedCache() {
        return mIsSortedList;
    }

    public boolean isLocaleChanged() {
        return Paper.book().read("locale_changed", false);
    }

    /**
     * True once any message list was stored, even if that list is empty.
     */
    public boolean isMessagesExist() {
        List<String> messages = Paper.book().read("message");
        return messages != null;
    }

    /**
     * True only when nothing is stored under "country"; setCountry ignores null, so once a country
     * is set this stays false.
     */
    public boolean isNullCountry() {
        boolean isNullCountry = false;
        Object country = Paper.book().read("country");
        if (country == null) {
            isNullCountry = true;
        }
        return isNullCountry;
    }

    public boolean isSubscriptionsExist() {
        boolean isOneMonth = loadSubscriptionsValue("pcradio2016_1_month");
        boolean isYear = loadSubscriptionsValue("pcradio2016_12_month");

        if (!isOneMonth && !isYear) {
            return true;
        }

        return true;
    }

    public boolean isTimerEnabled() {
        return Paper.book().read("timer_enabled", false);
    }

    public boolean ismIsEqualizerEnable() {
        return mIsEqualizerEnable;
    }

    public boolean loadAlarmState() {
        return Paper.book().read("SAVE_ALARM_STATE", false);
    }

    /**
     * Defaults to true when the key is missing. The false default given to read applies only if
     * the key vanishes between the two calls.
     */
    public boolean loadAlwaysConnectState() {
        boolean alwaysConnectState;
        if (!Paper.book().exist("SAVE_ALWAYS_CONNECT_STATE")) {
            alwaysConnectState = true;
        } else {
            alwaysConnectState = Paper.book().read("SAVE_ALWAYS_CONNECT_STATE", false);
        }
        return alwaysConnectState;
    }

    /**
     * The audio buffer and decoder values both default to 500 when they have never been saved.
     */
    public int loadAudioBufValue() {
        return Paper.book().read("SAVE_VALUES_AUDIO_BUFFER", 500);
    }

    /**
     * Returns null when no station has been saved under this key.
     */
    public RadioStation loadChanelRadio() {
        return Paper.book().read("SAVE_LINK_RADIO");
    }

    public List<RadioStation> loadChannels() {
        List<RadioStation> channels;
        if (!Paper.book().exist("channels_list")) {
            channels = new ArrayList<>();
        } else
            channels = Paper.book().read("channels_list");

        return channels;
    }

    /**
     * The key is supplied by the caller, and a missing key counts as enabled (true).
     */
    public boolean loadCoverIconValue(String covImage) {
        boolean coverImageValue;
        if (!Paper.book().exist(covImage)) {
            coverImageValue = true;
        } else {
            coverImageValue = Paper.book().read(covImage);
        }
        return coverImageValue;
    }

    public int loadDecoderValue() {
        return Paper.book().read("SAVE_VALUES_DECODER", 500);
    }

    public List<RadioStation> loadFavourites() {
        List<RadioStation> favourites;
        if (!Paper.book().exist("favourites_list")) {
            favourites = new ArrayList<>();
        } else
            favourites = Paper.book().read("favourites_list");

        return favourites;
    }

    public boolean loadHeadPhones() {
        return Paper.book().read("SAVE_HEAD_PHONES", false);
    }

    public List<RadioStation> loadHistories() {
        List<RadioStation> history;
        if (!Paper.book().exist("history_list")) {
            history = new ArrayList<>();
        } else
            history = Paper.book().read("history_list");

        return history;
    }

    /**
     * Defaults to ListStyles.SMALL (0) when no style has been saved.
     */
    public short loadListStyle() {
        short listStyle;
        if (!Paper.book().exist("list_style")) {
            listStyle = ListStyles.SMALL;
        } else {
            listStyle = Paper.book().read("list_style", ListStyles.SMALL);
        }
        return listStyle;
    }

    /**
     * The caller's message id is itself the key; an unknown id yields an empty list.
     */
    public List<String> loadMessageIdes(String messageId) {
        List<String> messageIdes;
        if (!Paper.book().exist(messageId)) {
            messageIdes = new ArrayList<>();
        } else {
            messageIdes = Paper.book().read(messageId);
        }
        return messageIdes;
    }

    public int loadPresetPos() {
        int presetPos;
        if (!Paper.book().exist("preset")) {
            presetPos = 0;
        } else {
            presetPos = Paper.book().read("preset", 0);
        }

        return presetPos;
    }

    public boolean loadRememberStation() {
        return Paper.book().read("SAVE_REMEMBER_STATION", false);
    }

    /**
     * Returns null rather than an empty list when no repeat value has been saved.
     */
    public List<AlarmRepeat> loadRepeatValue() {
        return Paper.book().read("SAVE_REPEAT_VALUE", null);
    }

    public boolean loadResponceBilling() {
        boolean responceBilling;
        responceBilling = Paper.book().read("SAVE_RESPONCE_BILLING", false);

        return responceBilling;
    }

    public boolean loadSoundState() {
        return Paper.book().read("SAVE_SOUND_STATE", false);
    }

    /**
     * A subscription key that was never written counts as false.
     */
    public boolean loadSubscriptionsValue(String month) {
        boolean isSubscriptions;

        if (!Paper.book().exist(month)) {
            isSubscriptions = false;
        } else {
            isSubscriptions = Paper.book().read(month);
        }

        return isSubscriptions;
    }

    /**
     * Returns null unless both hour and minute were saved; -1 marks a missing part. For example,
     * hours 7 and minutes 30 give a Time starting from epoch 0 with its local hour and minute set
     * to 7:30.
     */
    public Time loadTimeValue() {
        Time timeValue = null;
        int hours = Paper.book().read("SAVE_TIME_VALUE_HOUR", -1);
        int minutes = Paper.book().read("SAVE_TIME_VALUE_MIN", -1);

        if (hours != -1 && minutes != -1) {
            timeValue = new Time(0);
            timeValue.setHours(hours);
            timeValue.setMinutes(minutes);
        }
        return timeValue;
    }

    /**
     * Returns -1 when no volume has been saved, so callers can tell a stored 0 from nothing
     * stored.
     */
    public int loadVolumeState() {
        int volume;

        if (!Paper.book().exist("save_volume_state")) {
            volume = -1;
        } else {
            volume = Paper.book().read("save_volume_state", -1);
        }

        return volume;
    }

    public void saveAlarmState(boolean state) {
        Paper.book().write("SAVE_ALARM_STATE", state);
    }

    public void saveAlwaysConnectState(boolean alwaysConnectState) {
        Paper.book().write("SAVE_ALWAYS_CONNECT_STATE", alwaysConnectState);
    }

    public void saveAudioBufferValue(int audioBufValue) {
        Paper.book().write("SAVE_VALUES_AUDIO_BUFFER", audioBufValue);
    }

    public void saveChanelRadio(RadioStation mRadio) {
        Paper.book().write("SAVE_LINK_RADIO", mRadio);

    }

    public void saveChannels(List<RadioStation> channels) {
        Paper.book().write("channels_list", channels);
    }

    /**
     * Updates the in-memory channel icon flag as well as storing the value, so
     * isIsChannelIconEnable matches it without a reload.
     */
    public void saveCoverIconValue(String coverImage, boolean coverImageValue) {
        setIsChannelIconEnable(coverImageValue);
        Paper.book().write(coverImage, coverImageValue);
    }

    public void saveDecoderValue(int decoderValue) {
        Paper.book().write("SAVE_VALUES_DECODER", decoderValue);
    }

    public void saveEqParam(String param, float value) {
        Paper.book().write(param, value);
    }

    public void saveEqPreamp(float preamp) {
        Paper.book().write("eq_preamp", preamp);
    }

    public void saveEqPresetPos(int presetPos) {
        Paper.book().write("preset", presetPos);
    }

    /**
     * Removes any previous list before writing the new one; afterwards isEqualizerChangedState
     * reports true.
     */
    public void saveEqualizerState(List<Integer> state) {
        if (isEqualizerChangedState()) {
            Paper.book().delete("eq_states");
        }

        Paper.book().write("eq_states", state);
    }

    public void saveFavourites(List<RadioStation> favourites) {
        Paper.book().write("favourites_list", favourites);
    }

    public void saveHeadphones(boolean isHeadPhones) {
        Paper.book().write("SAVE_HEAD_PHONES", isHeadPhones);
    }

    public void saveHistories(List<RadioStation> history) {
        Paper.book().write("history_list", history);

    }

    public void saveLastStation(RadioStation station) {
        Paper.book().write("last_station", station);
    }

    /**
     * Keeps the in-memory style in step with the stored one; loadListStyle reads only the stored
     * value.
     */
    public void saveListStyle(short style) {
        setListStyle(style);
        Paper.book().write("list_style", style);
    }

    public void saveLocale(String locale) {
        Paper.book().write("locale_type", locale);

    }

    public void saveLocaleChanged() {
        Paper.book().write("locale_changed", true);
    }

    public void saveMessageId(String messageId, List<String> ides) {
        Paper.book().write(messageId, ides);
    }

    /**
     * Appends a message to the stored list while keeping it bounded. Trimming happens only once
     * the list holds more than 100 entries: with 101 entries, subList keeps the last 10, and
     * adding the new message writes 11. A list of exactly 100 just grows to 101, and the next call
     * trims it. If taking or extending the sub-list throws, the full list plus the new message is
     * written instead.
     */
    public void saveMessages(String message) {
        List<String> messages;
        messages = Paper.book().read("message");

        if (messages == null) {
            messages = new ArrayList<>();
        }

        List<String> briefMessages = null;

        try {
            if (messages.size() > 100) {
                briefMessages = messages.subList(messages.size() - 10, messages.size());
            }
        } catch (Throwable e) {
        }

        if (briefMessages == null) {
            messages.add(message);
            Paper.book().write("message", messages);
        } else {
            try {
                briefMessages.add(message);
                Paper.book().write("message", briefMessages);
            } catch (Throwable e) {
                messages.add(message);
                Paper.book().write("message", messages);
            }
        }
    }

    /**
     * Deletes any existing value before writing, and leaves the quality field holding the old
     * value rather than q.
     */
    public void saveQuality(String q) {
        quality = Paper.book().read("quality");

        if (quality != null)
            Paper.book().delete("quality");

        Paper.book().write("quality", q);
    }

    public void saveRememberStation(boolean isRememberStation) {
        Paper.book().write("SAVE_REMEMBER_STATION", isRememberStation);
    }

    public void saveRepeatValue(List<AlarmRepeat> repeatValue) {
        Paper.book().write("SAVE_REPEAT_VALUE", repeatValue);
    }

    public void saveResponceBilling(boolean responceBilling) {
        Paper.book().write("SAVE_RESPONCE_BILLING", responceBilling);
    }

    public void saveSoundState(boolean isSound) {
        Paper.book().write("SAVE_SOUND_STATE", isSound);
    }

    public void saveStationsList(List<RadioStation> stations) {
        Paper.book().write("stations_array", stations);
    }

    public void saveSubscriptionsValue(String month, boolean isSubscriptions) {
        Paper.book().write(month, isSubscriptions);
    }

    public void saveTimeValue(int hours, int minutes) {
        Paper.book().write("SAVE_TIME_VALUE_HOUR", hours);
        Paper.book().write("SAVE_TIME_VALUE_MIN", minutes);
    }

    public void saveVolumeState(int volume) {
        Paper.book().write("save_volume_state", volume);
    }

    public void setArchiveDate(String date) {
        Paper.book().write("archive_date", date);
    }

    /**
     * A null city is ignored, which leaves the previous choice in place. The city is stored
     * wrapped in a ModelWrapper, which the city getters unwrap through synchronizeModel.
     */
    public void setCity(City instance) {
        if (instance == null) {
            return;
        }

        ModelWrapper wrapper = new ModelWrapper();
        wrapper.synchronizeModel(instance);
        Paper.book().write("city", wrapper);
    }

    public void setCompressorEnabled(boolean isCompressor) {

        Paper.book().delete("compressor_enabled");    // видаляє попереднє значення перед записом
        Paper.book().write("compressor_enabled", isCompressor);
    }

    /**
     * A null country is ignored, which leaves the previous choice in place. The country is wrapped
     * the same way as a city and read back by the country getters.
     */
    public void setCountry(Country instance) {
        if (instance == null) {
            return;
        }

        ModelWrapper wrapper = new ModelWrapper();
        wrapper.synchronizeModel(instance);
        Paper.book().write("country", wrapper);
    }

    public void setEqualizerEnabled(boolean isEnable) {

        Paper.book().delete("eq_enabled");    // видаляє попереднє значення перед записом
        Paper.book().write("eq_enabled", isEnable);
    }

    public void setIsChannelIconEnable(boolean isChannelIconEnable) {
        this.mIsChannelIconEnable = isChannelIconEnable;
    }

    public void setListGrouped(boolean isGrouped) {
        Paper.book().write("grouped_list", isGrouped);
    }

    /**
     * Writes the stored flag and the in-memory flag together; setListSortedCache changes only the
     * in-memory one.
     */
    public void setListSorted(boolean isSorted) {
        mIsSortedList = isSorted;
        Paper.book().write("sorted_list", isSorted);
    }

    public void setListSortedCache(boolean isSortedList) {
        this.mIsSortedList = isSortedList;
    }

    public void setListStyle(short listStyle) {
        this.mListStyle = listStyle;
    }

    public void setTimerEnabled(boolean enable) {
        Paper.book().write("timer_enabled", enable);
    }

    public void setmIsEqualizerEnable(boolean mIsEqualizerEnable) {
        this.mIsEqualizerEnable = mIsEqualizerEnable;
    }

    /**
     * Values stored under "list_style" and held in mListStyle; SMALL is the default used by
     * loadListStyle.
     */
    public interface ListStyles {
        short BIG = 1;
        short SMALL = 0;
    }

}
