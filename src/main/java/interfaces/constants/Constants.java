/*
 * Shared constant pool of preference keys, intent actions and extras, JSON field names, list and
 * page ids, day numbers and timing values. Every field here is an interface member, so each is
 * implicitly public static final. The nested ACTION and NOTIFICATION_EXTRAS interfaces are
 * implicitly static, so code reads values as Constants.X or by implementing the interface. Many
 * short ids reuse the same number across groups, so a value only has meaning inside the code that
 * checks it.
 */
package interfaces.constants;

public interface Constants {
    String SUBSCRIPTION_MOUNTH = "subscription_mounth";
    String SUBSCRIPTION_YEAR = "subscription_year";
    String ITEM_SKU_MOUNTH = "pcradio_mounth_subscription";
    String ITEM_SKU_YEAR = "pcradio_year_subscription";
    /**
     * Tag used by every Log call in DownloadManager.
     */
    String LOG_TAG = "pcradio";

    /**
     * FOUND and NOT_FOUND are 1 and 0; NEGATIVE_VALUE is the int -1, matching the string
     * NEGATIVE_DATA below.
     */
    int FOUND = 1;
    int NOT_FOUND = 0;
    int NEGATIVE_VALUE = -1;

    /**
     * Monday to Friday (2 to 6) equal java.util.Calendar's values, but SATURDAY is 1 and SUNDAY is
     * 7, the reverse of Calendar's 7 and 1, and TODAY takes 0.
     */
    int TODAY = 0;
    int SATURDAY = 1;
    int MONDAY = 2;
    int TUESDAY = 3;
    int WEDNESDAY = 4;
    int THURSDAY = 5;
    int FRIDAY = 6;
    int SUNDAY = 7;

    /*Country codes*/
    String CODE_RUSSIA = "ru";
    String CODE_BELARUS = "be";
    String CODE_UKRAINE = "uk";
    String CODE_KAZAKHSTAN = "kk";

    /*URL parameters*/
    String SERVER_URL = "http://radio-db.example/api/";

    /**
     * Keys for station JSON; most text fields come as _en and _ru pairs, next to id keys for
     * country, city, genres and subgenres.
     */
    String JSON_ID = "id";
    String JSON_ARRAY_NAME = "radio_stations";
    String JSON_COUNTRY_ID = "country_id";
    String JSON_NAME_EN = "name_en";
    String JSON_NAME_RU = "name_ru";
    String JSON_COUNTRY_EN = "country_en";
    String JSON_COUNTRY_RU = "country_ru";
    String JSON_CITY_ID = "city_id";
    String JSON_CITY_EN = "city_en";
    String JSON_CITY_RU = "city_ru";
    String JSON_DESCRIPTION_EN = "description_en";
    String JSON_DESCRIPTION_RU = "description_ru";
    String JSON_GENRES_EN = "genres_en";
    String JSON_GENRES_RU = "genres_ru";
    String JSON_GENRES_ID = "genres_id";
    String JSON_SUBGENRES_EN = "subgenres_en";
    String JSON_SUBGENRES_RU = "subgenres_ru";
    String JSON_SUBGENRES_ID = "subgenres_id";
    String JSON_STREAM_URL = "stream_url";
    String JSON_LOGO_URL = "logo_url";

    int START_REQUEST_AFTER = 500;
    int START_CHECK_DATA_AFTER = 1000;

    /**
     * NEGATIVE_DATA, LOCATION_NO_ID and EMPTY_ID all hold the string "-1". DownloadManager uses
     * EMPTY_DATA as the joiner when the artist or title is missing, and as filler for cache fields
     * a recording lacks.
     */
    String NEGATIVE_DATA = "-1";
    String EMPTY_DATA = "";

    short ALL_GENRES = 1923;
    int NUMBER_OF_SELECTED_ROWS = 20;


    /*My location constants*/
    String LOCATION_NAME_ALL_RUS = "Все";
    String LOCATION_NAME_ALL_ENG = "All";
    String LOCATION_NO_ID = "-1";

    /*ServiceIntents*/
    interface ACTION {
        /**
         * Every action shares one prefix and differs only in its last segment, so a receiver must
         * match the full string.
         */
        String MAIN_ACTION = "com.pcradio3and.action.main";
        String OPEN_PLAYER = "com.pcradio3and.action.open_player";

        String INIT_ACTION = "com.pcradio3and.action.init";
        String PREV_ACTION = "com.pcradio3and.action.prev";
        String PLAY_ACTION = "com.pcradio3and.action.play";
        String NEXT_ACTION = "com.pcradio3and.action.next";
        String STOP_ACTION = "com.pcradio3and.action.stop";
        String STARTFOREGROUND_ACTION = "com.pcradio3and.action.startforeground";
        String STOPFOREGROUND_ACTION = "com.pcradio3and.action.stopforeground";
    }

    /*NOTIFICATION INTENT EXTRAS*/
    interface NOTIFICATION_EXTRAS{
        String EXTRAS_NAME = "com.pcradio3and.extras.name";
        String EXTRAS_COMPOSITION = "com.pcradio3and.extras.composition";
        String EXTRAS_LOGO = "com.pcradio3and.extras.logo";
        String EXTRAS_STREAM = "com.pcradio3and.extras.stream";
        String EXTRAS_ARTIST = "com.pcradio3and.extras.artist";
    }

    int START_NEW_ACTIVITY_DELAY = 190;


    /*Main music ID's*/
    short NEW_STATIONS = 1;
    /**
     * Short ids here and in the next block reuse numbers: MY_RECORDS_STATIONS, UPDATE_MY_CHANNLES
     * and EXIST_JSON are all 10, and CITY_STATIONS and NEW_STATIONS_ALARM are both 133. Because of
     * this, two such constants can't be case labels in one switch.
     */
    short MY_CHANNELS_STATIONS = 6;
    short MY_RECORDS_STATIONS = 10;
    short SEARCH_STATIONS = 11;
    short CITY_STATIONS = 133;
    short COUNTRY_STATION = 134;
    short REMEMBER_STATION = 1976;
    short FAVOURITES_ALARM = 135;

    /**
     * DownloadManager registers its metadata callback under DOWNLOAD_MANAGER. The value 1 is also
     * NEW_STATIONS and SELECTED_COUNTRY, so it identifies a listener only within that registry.
     */
    short DOWNLOAD_MANAGER = 1;
    short MAIN_ACTIVITY = 111;
    short NOTIFICATION = 3;
    short UPDATE_DRAWER = 9;
    short FAVOURITES_STATIONS = 4;
    short HISTORY_STATIONS = 5;
    short DRAWER = 1433;
    short MUSIC_SERVICE = 43;
    short SUBGENRES = 91;
    short FAVOURITES_JSON = 9;
    short UPDATE_MY_CHANNLES = 10;
    short EXIST_JSON = 10;
    short NOT_EXIST_JSON = 11;
    short MY_CHANNELS_JSON = 12;
    short RECORDS_DIR = 14;
    short REMOVE_FROM_FAVOURITES = 14;
    short REMOVE_FROM_HISTORY = 16;
    short MAIN_PLAYER = 7;
    short NEW_STATIONS_ALARM = 133;
    short HISTORY_JSON = 8;
    short HISTORY_ALARM = 134;
    short CACHE_FOR_IMAGES_JSON = 143;
    short MY_RECORDS_DRAWER_STATIONS = 14;
    /**
     * DownloadManager checks this cache for name clashes and passes each recording's path to it.
     * ADD_TO_FAVOURITES holds the same 13, just as RECORDS_DIR, REMOVE_FROM_FAVOURITES and
     * MY_RECORDS_DRAWER_STATIONS share 14.
     */
    short MY_RECORDS_JSON = 13;
    short ADD_TO_FAVOURITES = 13;
    short ADD_TO_HISTORY = 15;

    /*Cached dirs*/
    short CACHE_FOR_IMAGES_DIR = 3331;
    short CACHE_FOR_ACRHIVE_DIR = 3431;

    /**
     * DATA_BASE_REQUEST and SELECTED_APP_TYPE are both 1991, so code testing that value matches
     * both.
     */
    short SERVER_REQUEST = 1990;
    short DATA_BASE_REQUEST = 1991;
    short SELECTED_APP_TYPE = 1991;

    int NEW_STATIONS_PAGE = 0;
    int GENRES_PAGE = 1;
    int FAVOURITES_PAGE = 2;
    int HISTORY_PAGE = 3;
    int MY_CHANNELS_PAGE = 4;
    int MY_RECORDS_PAGE = 5;
    short DYNAMIC_STATIONS = 2400;

    short WITHOUT_OBSERVERS = -1;

    short GENRES = 2;

    /**
     * These run 1 to 4 in country, city, genre, subgenre order.
     */
    short SELECTED_COUNTRY = 1;
    short SELECTED_CITY = 2;
    short SELECTED_GENRE = 3;
    short SELECTED_SUBGENRE = 4;

    /*BROADCAST DONE*/
    String WIDGET_METADATA_UPDATED = "widget_metadata_update";
    String WIDGET_MEDIA_UPDATED = "widget_media_update";
    String WIDGET_META_TITLE = "widget_title";
    String WIDGET_META_ARTIST = "widget_artist";
    String WIDGET_DATA = "widget_data";
    String WIDGET_PREV_EVENT = "widget_prev";
    String WIDGET_NEXT_EVENT = "widget_next";
    String WIDGET_PLAY_EVENT = "widget_play";
    /*BROADCAST ENDED*/

    int MAX_EQUALIZER_PROGRESS = 3000;

    /*EQ states*/
    String EQUALISER_STATE = "eq_states";
    String EQUALISER_ENABLED = "eq_enabled";

    /*EQ preferences*/
    String PREF_EQ_PARAM = "eq_param";
    String PREF_EQ_PREAMP = "eq_preamp";

    String LOCALE_TYPE = "locale_type";
    String LAST_STATION = "last_station";
    String COMPRESSOR_ENABLED = "compressor_enabled";

    /*Activity Intents*/
    String ALARM = "alarm_item_selected";
    String COUNTRIES = "countries_item_selected";
    String CITIES = "cities_item_selected";
    String RADIO = "radio_item_selected";
    String EXIT = "exit_item_selected";
    String PREMIUM = "premium_item_selected";
    String MY_RECORDS = "my_records_item_selected";
    String SETTINGS = "settings_item_selected";

    /**
     * DownloadManager uses ZERO in two ways: as the copy loop's lower bound, since read returns -1
     * at end of stream, and as the write offset.
     */
    int ZERO = 0;

    String COUNTRY = "country";
    String CITY = "city";

    String ALARM_INTENT = "alarm_intent";
    String QUALITY = "quality";
    /**
     * Each quality suffix carries its own leading hyphen.
     */
    String QUALITY_HIGH = "-hi";
    String QUALITY_MEDIUM = "-med";
    String QUALITY_LOW = "-low";

    int NOTIFICATION_ID = 1994;

    /**
     * ALARM_DAY and ALARM_INTENT hold the same string, so an intent extra stored under one is read
     * back under the other.
     */
    String ALARM_DAY = "alarm_intent";
    String MODEL_ID = "model_id";
    String MODEL_TYPE = "model_type";
    String MODEL = "model";
    String MODEL_FOR_UPDATE = "model_for_update";
    String MODEL_POSITION = "model_position";
    String MODELS_ARRAY = "models_array";
    String STATION_ARRAY = "stations_array";

    /**
     * Alarm commands are the strings "1" and "2", not ints.
     */
    String SET_UP_ALARM = "1";
    String CANCEL_ALARM = "2";

    String LIST_STYLE = "list_style";
    String LIST_IS_SORTED = "sorted_list";
    String LIST_IS_GROUPED = "grouped_list";

    String NOTIFY_TYPE = "notify_type";

    String ARCHIVE = "archive_date";
    String REFRESH_TITLE = "refresh_title";
    String LOCALE_CHANGED = "locale_changed";

    String EMPTY_ID = "-1";

    String CLIPBOARD_KEY = "metadata";

    int EMPTY_ARRAY = -1;

    String LANGUAGE_ENGLISH = "en";
    /**
     * DownloadManager names recordings in Russian only when the current language equals this
     * value.
     */
    String LANGUAGE_RUSSIAN = "ru";

    /**
     * Relative path with a forward slash and no leading or trailing separator.
     */
    String RECORDS_PATTERN = "PCRadio/Records";

    String SAVE_DATA = "save_data";

    String FAVOURITES_PREFERENCE = "favourites_list";
    String HISTORY_PREFERENCE = "history_list";
    String MY_CHANNELS_PREFERENCE = "channels_list";

    int ESTIMATE = 1011;
    int AD_INTERSTITIAL = 1012;

    /*App open counter*/
    String APP_OPEN_COUNTER = "app_open";

    String STOP_PLAY = "stop_play";
    String START_ALARM = "start_alarm";
    String STOP_ALARM = "stop_alarm";
    String CLOSE_ESTIMATE = "close_estimate";

    String ACTION_PREV = "prev_play";
    /**
     * Same value as STOP_PLAY, so the two constants name one action.
     */
    String ACTION_STOP = "stop_play";
    String ACTION_NEXT = "next_play";
    String ACTION_SHOW = "show_notification";
    String ACTION_CLOSE = "close_notification";

    String MESSAGE = "message";

    String SAVE_ALARM_STATE = "SAVE_ALARM_STATE";
    String SAVE_SOUND_STATE = "SAVE_SOUND_STATE";
    String SAVE_HEADPHONES = "SAVE_HEAD_PHONES";
    String SAVE_REPEAT_VALUE = "SAVE_REPEAT_VALUE";
    String SAVE_TIME_VALUE_MIN = "SAVE_TIME_VALUE_MIN";
    String SAVE_TIME_VALUE_HOUR = "SAVE_TIME_VALUE_HOUR";
    String SAVE_TIME_VALUE_ZONE = "SAVE_TIME_VALUE_ZONE";
    String SAVE_ALWAYS_CONNECT_STATE = "SAVE_ALWAYS_CONNECT_STATE";
    String SAVE_VOLUME_STATE = "save_volume_state";
    String SAVE_VALUES_AUDIO_BUFFER = "SAVE_VALUES_AUDIO_BUFFER";
    String SAVE_VALUES_DECODER = "SAVE_VALUES_DECODER";
    String SAVE_REMEMBER_STATION = "SAVE_REMEMBER_STATION";
    String SAVE_LINK_RADIO = "SAVE_LINK_RADIO";
    String SAVE_RESPONCE_BILLING = "SAVE_RESPONCE_BILLING";
    String SAVE_COVER_ICON = "SAVE_COVER_ICON";

    String TIMER_ENABLED = "timer_enabled";

    /**
     * 3600000 is 60 × 60 × 1000 and 60000 is 60 × 1000. Because they are long, products stay exact
     * past int range: 600 hours is 2,160,000,000, above Integer.MAX_VALUE.
     */
    long VALUE_MILISECOND_HOUR = 3600000;
    long VALUE_MILISECOND_MIN = 60000;

}
