/*
 * Keeps the radio catalogue (stations, countries, cities, genres, subgenres and one language info
 * row) in SQLite behind a single eagerly created instance, and also assembles favourites, history
 * and saved channels from it. initDataBase has to run first: the bulk add, update and recreate
 * methods write through the writable handle it opens, and most readers return null or 0 while its
 * helper is missing. Station rows keep their city, genre and subgenre ids as '#'-delimited text
 * such as "#3#7#", matched with bound LIKE patterns such as "%#7#%". The read* entry points start
 * AsyncTasks that query off the main thread, attach genre names and report to a callback held in a
 * per-kind field. Optional genre and station caches, filled from outside through setters, let some
 * lookups skip the database.
 */
package requests;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import data_base.DataBaseHelper;
import data_base.DataBaseHelperStable;
import data_base.models.CitiesByCountry;
import data_base.models.City;
import data_base.models.Country;
import data_base.models.FavouritesExpandableModel;
import data_base.models.Genre;
import data_base.models.RadioStation;
import data_base.models.Subgenre;
import data_base.models.SubgenresByGenres;
import data_base.models.orm.FavouritesModel;
import data_base.models.orm.HistoryModel;

import interfaces.callbacks.data_base.FillDataBaseFinished;
import interfaces.callbacks.data_base.ReadAllGenresDataBaseCallback;
import interfaces.callbacks.data_base.ReadCitiesDataBaseCallback;
import interfaces.callbacks.data_base.ReadCountriesDataBaseCallback;
import interfaces.callbacks.data_base.ReadFavouritesDataBaseCallback;
import interfaces.callbacks.data_base.ReadGenresDataBaseCallback;
import interfaces.callbacks.data_base.ReadHistoryDataBaseCallback;
import interfaces.callbacks.data_base.ReadMessageCallback;
import interfaces.callbacks.data_base.ReadMyChannelsDataBaseCallback;
import interfaces.callbacks.data_base.ReadStationsByNameDataBaseCallback;
import interfaces.callbacks.data_base.ReadStationsDataBaseCallback;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import media.MediaController;

import org.json.JSONArray;
import org.json.JSONException;

import utils.JSONManager;
import utils.JSONParser;
import utils.RadioStationComparator;
import utils.StoreUserData;

/**
 * Holds one shared set of handles, caches, running tasks and callback slots, so calls from
 * different screens act on the same state. Methods use plain fields without locks, so two tasks of
 * one kind that overlap both write into the same slots.
 */
public class DataBaseClient {

    /**
     * When non-null, getGenresById answers from this list and never opens the database. It is set
     * only through setAllGenresCache, which stores an empty list as null so that an empty cache
     * falls back to SQL.
     */
    private List<Genre> allGenresCache;
    /**
     * When non-null, getAllRadioStations returns this very list, and the genre and subgenre filter
     * runs in memory over a copy of it. Favourites and history read through getAllRadioStations,
     * so they also see the cached objects and set genre names on them.
     */
    private List<RadioStation> allStationCache;

    /**
     * Created once by initDataBase and kept across later calls. Most readers test it first and
     * return null or 0 when it is still null, which is how a read before initialisation shows up.
     */
    private DataBaseHelper dataBaseHelper;
    /**
     * ORM helper whose DAOs hold favourites and history; initDataBase builds a new one on every
     * call, unlike dataBaseHelper.
     */
    private DataBaseHelperStable dataBaseHelperStable;
    /**
     * Writable handle opened by initDataBase. The add*, most update* and recreate* methods use it
     * directly, so calling them before initDataBase fails; recreate* check it and do nothing while
     * it is null.
     */
    private SQLiteDatabase database;

    /**
     * Last started task of each kind. A new request of the same kind cancels the stored one before
     * starting another, so an older result cannot reach the callback after a newer request.
     */
    private ReadStations readStations;
    private ReadStationsForSearch readStationsForSearch;
    private ReadFavourites readFavourites;
    private ReadSimpleFavourites readSimpleFavourites;
    private ReadHistory readHistory;
    private ReadMyChannels readMyChannels;

    /**
     * One callback slot per kind of read. Each read* call overwrites its slot, and a task reports
     * in onPostExecute to whatever the slot holds at that moment, so with two overlapping callers
     * of one kind only the last registered hears back.
     */
    private ReadStationsByNameDataBaseCallback readStationsByNameDataBaseCallback;
    private ReadMessageCallback readMessageCallback;
    private ReadCountriesDataBaseCallback readCountriesDataBaseCallback;
    private ReadGenresDataBaseCallback readGenresDataBaseCallback;
    private ReadAllGenresDataBaseCallback readAllGenresDataBaseCallback;
    private ReadCitiesDataBaseCallback readCitiesDataBaseCallback;
    private ReadStationsDataBaseCallback readStationsDataBaseCallback;
    private ReadFavouritesDataBaseCallback readFavouritesDataBaseCallback;
    private ReadHistoryDataBaseCallback readHistoryDataBaseCallback;
    private ReadMyChannelsDataBaseCallback readMyChannelsDataBaseCallback;
    /**
     * Built when the class loads, so get() never returns null and every caller shares this
     * instance's caches, tasks and callback slots.
     */
    private static DataBaseClient dataBaseClient = new DataBaseClient();
    private JSONManager jsonManager = JSONManager.getJsonManager();
    private MediaController mediaController = MediaController.getInstance();

    private DataBaseClient() {

    }

    /**
     * Returns the instance made at class load; the synchronized keyword adds no lazy creation
     * here.
     */
    public static synchronized DataBaseClient get() {
        return dataBaseClient;
    }

    /**
     * Builds an OR chain of "id = ?" placeholders to pair with getQueryArgs. For ["5", "7"] it
     * yields " id = ? OR id = ?". An empty list yields "id = -1" with no placeholders, so the
     * query selects only a row whose id is -1; null yields "", but callers check for null before
     * asking.
     */
    private static String getQuery(List<String> ids) {
        if (ids == null) {
            return "";
        }
        if (ids.size() <= 0) {
            return "id = " + "-1";
        }
        String query = " ";
        for (int i = 0; i < ids.size(); i++) {
            query += "id = ?";
            if (i != ids.size() - 1) {
                query += " OR ";
            }
        }

        return query;
    }

    /**
     * Returns one bound value per placeholder from getQuery, in the same order, with '#' removed
     * so "#5#" binds as "5". Returns null for null or empty input, which matches the
     * placeholder-free text getQuery gives in those cases.
     */
    private static String[] getQueryArgs(List<String> ids) {
        if (ids == null || ids.size() <= 0) {
            return null;
        }
        String[] args = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            args[i] = replacedString(ids.get(i));
        }
        return args;
    }

    /**
     * Treats "" and "-1" as "no city chosen", in which case the station readers drop the city
     * filter and match the whole country. Expects a non-null id.
     */
    private boolean isOnlyCountryId(String cityId) {
        return cityId.equalsIgnoreCase("") || cityId.equalsIgnoreCase("-1");
    }

    /**
     * Builds the station city filter as LIKE placeholders over cities_ids. One id gives
     * "cities_ids LIKE ?" with no leading space; two give " cities_ids LIKE ? OR cities_ids LIKE
     * ?". The matching values come from getPatternArgs, one per id, in list order.
     */
    private static String getCitiesQueryString(List<String> ids) {
        if (ids == null) {
            return "";
        }
        String query = " ";
        if (ids.size() == 1) {
            query = getPatternString("cities_ids", ids.get(0));
        } else {
            for (int i = 0; i < ids.size(); i++) {
                query += getPatternString("cities_ids", ids.get(i));
                if (i != ids.size() - 1) {
                    query += " OR ";
                }
            }
        }

        Log.d("pcradio", "query = " + query);

        return query;
    }

    /**
     * Same shape as the city filter, over subgenres_ids: one placeholder per id, joined by " OR ".
     * The bound values come from getPatternArgs over the same list, so the number and order of ids
     * must not change between the two calls.
     */
    private static String getSubgenresQueryString(List<String> ids) {
        if (ids == null) {
            return "";
        }
        String query = " ";
        if (ids.size() == 1) {
            query = getPatternString("subgenres_ids", ids.get(0));
        } else {
            for (int i = 0; i < ids.size(); i++) {
                query += getPatternString("subgenres_ids", ids.get(i));
                if (i != ids.size() - 1) {
                    query += " OR ";
                }
            }
        }

        Log.d("pcradio", "query = " + query);

        return query;
    }

    /**
     * Returns only "column LIKE ?"; the id itself goes in later as a bound value built by
     * getPatternArg, so the argument list must be assembled in the same order as these fragments.
     */
    private static String getPatternString(String column, String id) {
        return column + " LIKE ?";
    }

    /**
     * Wraps an id in '#' delimiters inside wildcards: "24" becomes "%#24#%". Because stored lists
     * look like "#12#24#", this matches the whole id 24 but not 124 or 241.
     */
    private static String getPatternArg(String id) {
        return "%#" + id + "#%";
    }

    /**
     * Maps each id to its LIKE value in list order; null gives an empty list, so callers can
     * addAll it without a null check when that filter is off.
     */
    private static List<String> getPatternArgs(List<String> ids) {
        List<String> args = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                args.add(getPatternArg(id));
            }
        }
        return args;
    }

    // Doubles single quotes so user text can be placed inside an SQL string literal.
    private static String escapeQuotes(String str) {
        return str == null ? null : str.replace("'", "''");
    }

    /**
     * Only the empty string counts as "no genre"; any other value, even "-1", becomes a genres_ids
     * filter. Expects a non-null id.
     */
    private boolean isOnlyGenreId(String genreId) {
        return genreId.equalsIgnoreCase("");
    }

    /**
     * Removes every '#', turning a delimited id like "#7#" into "7" for equality lookups in
     * getQueryArgs.
     */
    public static String replacedString(String str) {
        return str.replaceAll("\\#", "");
    }

    /**
     * Turns a JSON array's text into the stored '#'-delimited form. Traced for "[12,24]": ']'
     * becomes '#' giving "[12,24#", then '[' gives "#12,24#", then ',' gives "#12#24#". An empty
     * array "[]" becomes "##".
     */
    public static String replacedStringBy(String str) {
        String result = str.replaceAll("\\]", "#");
        result = result.replaceAll("\\[", "#");
        result = result.replaceAll("\\,", "#");

        return result;
    }

    /**
     * Must run before any add, update or recreate call, since those use the handle opened here.
     * The main helper is made only once, but the handle is fetched again on each call.
     */
    public void initDataBase(Context context) {
        dataBaseHelperStable = new DataBaseHelperStable(context);
        if (dataBaseHelper == null) {
            dataBaseHelper = new DataBaseHelper(context);
        }
        database = dataBaseHelper.getWritableDatabase();
    }

    /**
     * Inserts one genre row per JSON element in a single transaction. Null input does nothing.
     * Each element must have "id" and "name"; a missing key raises JSONException, which is printed
     * and swallowed, and the whole batch is rolled back because setTransactionSuccessful is never
     * reached.
     */
    public void addGenres(JSONArray jsonArray) {
        if(jsonArray==null){
            return;
        }

        // Column indexes are resolved once before the loop so each row only binds by index.
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(database, DataBaseHelper.DATA_BASE_GENRE_TABLE);

        final int idColumn = ih.getColumnIndex("id");
        final int genreColumn = ih.getColumnIndex("genre");
        final int genreRuColumn = ih.getColumnIndex("genre_ru");

        try {
            // Durability and locking are relaxed for the duration of the batch; the finally block
            // restores synchronous=NORMAL and locking whether or not the batch succeeds.
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();


            for(int i = 0; i < jsonArray.length(); i++) {
                ih.prepareForInsert();

                ih.bind(idColumn, jsonArray.getJSONObject(i).getString("id"));
                ih.bind(genreColumn, jsonArray.getJSONObject(i).getString("name"));
                // The same "name" is written to both the English and Russian columns; updateGenres
                // later overwrites the column for whichever language a second fetch delivers.
                ih.bind(genreRuColumn, jsonArray.getJSONObject(i).getString("name"));

                ih.execute();

            }
            // Reached only when every element bound; endTransaction in finally commits only if
            // this ran, otherwise it rolls back all rows inserted so far.
            database.setTransactionSuccessful();
        } catch(JSONException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
            ih.close();
        }
    }

    /**
     * Inserts countries the same way as genres: "id" and "name" per element, name in both language
     * columns, one transaction, rollback of the whole batch on a JSONException.
     */
    public void addCountries(JSONArray jsonArray) {
        if(jsonArray==null){
            return;
        }

        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(database, DataBaseHelper.DATA_BASE_COUNTRY_TABLE);

        final int idColumn = ih.getColumnIndex("id");
        final int countryColumn = ih.getColumnIndex("country");
        final int countryRuColumn = ih.getColumnIndex("country_ru");

        try {
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();


            for(int i = 0; i < jsonArray.length(); i++) {
                ih.prepareForInsert();

                ih.bind(idColumn, jsonArray.getJSONObject(i).getString("id"));
                ih.bind(countryColumn, jsonArray.getJSONObject(i).getString("name"));
                ih.bind(countryRuColumn, jsonArray.getJSONObject(i).getString("name"));

                ih.execute();

            }
            database.setTransactionSuccessful();
        } catch(JSONException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
            ih.close();
        }
    }

    /**
     * Inserts cities with the same pattern: "name" fills both city and city_ru, and any
     * JSONException discards every row inserted by this call.
     */
    public void addCities(JSONArray jsonArray) {
        if(jsonArray==null){
            return;
        }

        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(database, DataBaseHelper.DATA_BASE_CITY_TABLE);

        final int idColumn = ih.getColumnIndex("id");
        final int cityColumn = ih.getColumnIndex("city");
        final int cityRuColumn = ih.getColumnIndex("city_ru");

        try {
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();


            for(int i = 0; i < jsonArray.length(); i++) {
                ih.prepareForInsert();

                ih.bind(idColumn, jsonArray.getJSONObject(i).getString("id"));
                ih.bind(cityColumn, jsonArray.getJSONObject(i).getString("name"));
                ih.bind(cityRuColumn, jsonArray.getJSONObject(i).getString("name"));

                ih.execute();

            }
            database.setTransactionSuccessful();
        } catch(JSONException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
            ih.close();
        }
    }

    /**
     * Stores one row per country id with its city id list text taken verbatim from the map value;
     * getCitiesByCountryId(String) later reads it back. There is no catch, so a runtime failure
     * rolls back the batch and propagates to the caller.
     */
    public void addCitiesByCountry(Map<String, String> citiesByCountryMap) {
        if(citiesByCountryMap==null){
            return;
        }
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(database, DataBaseHelper.DATA_BASE_CITIES_BY_COUNTRY_TABLE);

        final int idColumn = ih.getColumnIndex("id");
        final int cityIdColumn = ih.getColumnIndex("citiesIds");

        try {
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();


            for (Map.Entry<String, String> entry: citiesByCountryMap.entrySet()) {
                ih.prepareForInsert();

                ih.bind(idColumn, entry.getKey());
                ih.bind(cityIdColumn, entry.getValue());

                ih.execute();

            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
            ih.close();
        }
    }

    /**
     * Stores one row per genre id with its subgenre id list text as given. getSubgenreByGenreId
     * reads these rows back, and ReadGenres uses them to attach subgenres to each genre.
     */
    public void addSubgenresByGenre(Map<String, String> subgenresByGenreMap) {
        if(subgenresByGenreMap==null){
            return;
        }
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(database, DataBaseHelper.DATA_BASE_SUBGENRES_BY_GENRES_TABLE);

        final int idColumn = ih.getColumnIndex("id");
        final int subgenreIdColumn = ih.getColumnIndex("subgenresIds");

        try {
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();


            for (Map.Entry<String, String> entry : subgenresByGenreMap.entrySet()) {
                ih.prepareForInsert();

                ih.bind(idColumn, entry.getKey());
                ih.bind(subgenreIdColumn, entry.getValue());

                ih.execute();

            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
            ih.close();
        }
    }

    /**
     * Inserts subgenres in one transaction, with "name" in both subgenre and subgenre_ru; a
     * JSONException is printed and the batch rolled back.
     */
    public void addSubgenres(JSONArray jsonArray) {
        if(jsonArray==null){
            return;
        }

        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(database, DataBaseHelper.DATA_BASE_SUBGENRE_TABLE);

        final int idColumn = ih.getColumnIndex("id");
        final int subgenreColumn = ih.getColumnIndex("subgenre");
        final int subgenreRuColumn = ih.getColumnIndex("subgenre_ru");

        try {
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();


            for(int i = 0; i < jsonArray.length(); i++) {
                ih.prepareForInsert();

                ih.bind(idColumn, jsonArray.getJSONObject(i).getString("id"));
                ih.bind(subgenreColumn, jsonArray.getJSONObject(i).getString("name"));
                ih.bind(subgenreRuColumn, jsonArray.getJSONObject(i).getString("name"));

                ih.execute();

            }
            database.setTransactionSuccessful();
        } catch(JSONException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
            ih.close();
        }
    }

    /**
     * Inserts the single info row under the default id, with one flag per language recording which
     * language's names are stored. setDataBaseContentLanguage calls this when that row does not
     * yet exist.
     */
    public void addInfo(String versionLanguage) {
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(database, DataBaseHelper.DATA_BASE_INFO_TABLE);

        final int idColumn = ih.getColumnIndex("id");
        final int russian_version_column = ih.getColumnIndex("rus_version");
        final int english_version_column = ih.getColumnIndex("eng_version");

        // "ru" gives flags (1, 0), "en" gives (0, 1), and any other code gives (0, 0); matching
        // ignores case. A null code throws here.
        final int isRusValue = versionLanguage.equalsIgnoreCase("ru") ? 1 : 0;
        final int isEngValue = versionLanguage.equalsIgnoreCase("en") ? 1 : 0;
        boolean transactionSuccessful = false;

        try {
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();
            transactionSuccessful = true;


            ih.prepareForInsert();

            ih.bind(idColumn, DataBaseHelper.DATA_BASE_INFO_TABLE_DEFAULT_ID);
            ih.bind(russian_version_column, isRusValue);
            ih.bind(english_version_column, isEngValue);

            ih.execute();

            database.setTransactionSuccessful();
        } finally {
            if (transactionSuccessful) {
                database.endTransaction();
            }
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
            ih.close();
        }
    }

    /**
     * Runs a fixed query for country 3 with subgenre 24, logs each row's subgenres_ids and the row
     * count, and returns nothing; the RadioStation created per row is not kept.
     */
    public void selectStation() {
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE + " WHERE country_id = 3 AND subgenres_ids like '%#24#%' ";

        Log.d("pcradio", "FIRST QUERY = " + query);

        List<RadioStation> radioStationList = new ArrayList<>();

        Cursor cursor = null;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();

            int curr = 0;

            cursor = db.rawQuery(query, null);

            final int subgenresColumn = cursor.getColumnIndex("subgenres_ids");

            // The transaction is marked successful only when rows came back; since this only
            // reads, the rollback on an empty result changes nothing.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        new RadioStation();

                        Log.d("pcradio", "chlen = " + cursor.getString(subgenresColumn));
                        curr++;

                    } while (cursor.moveToNext());
                }

                Log.d("pcradio", "COUNT AAA = " + curr);

                db.setTransactionSuccessful();
            }

        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();

        }
    }

    /**
     * Reads country 3 stations whose subgenres_ids is not an empty list and counts those whose
     * parsed subgenre list holds "24", logging each and the total.
     */
    public void stationArray() {
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        // "##" is what replacedStringBy makes of an empty array "[]", so NOT LIKE '%##%' leaves
        // out stations that were stored with no subgenres.
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE + " WHERE country_id = 3 AND subgenres_ids NOT like '%##%'";

        Log.d("pcradio", "FIRST QUERY = " + query);

        List<RadioStation> radioStationList = new ArrayList<>();

        Cursor cursor = null;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();

            int curr = 0;

            cursor = db.rawQuery(query, null);

            final int subgenresColumn = cursor.getColumnIndex("subgenres_ids");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        RadioStation radioStation = new RadioStation();

                        radioStation.setSubgenresIds(cursor.getString(subgenresColumn));
                        // contains here is list membership on the parsed ids, so it matches the
                        // element "24" and not "124".
                        if (radioStation.getSubgenresIds().contains("24")) {
                            Log.d("pcradio", "chlen arr = " + cursor.getString(subgenresColumn));
                            curr++;
                        }


                    } while (cursor.moveToNext());
                }

                Log.d("pcradio", "COUNT AAA = " + curr);

                db.setTransactionSuccessful();
            }

        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();

        }
    }

    /**
     * Inserts one station row per JSON element inside a single transaction. Unlike the other add
     * methods, a JSONException rolls back the whole batch and is rethrown so the caller learns the
     * load failed.
     */
    public void addStations(JSONArray jsonArray) throws JSONException {
        if(jsonArray==null){
            return;
        }

        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(database, DataBaseHelper.DATA_BASE_STATIONS_TABLE);

        final int idColumn = ih.getColumnIndex("id");
        final int nameColumn = ih.getColumnIndex("name");
        final int nameRuColumn = ih.getColumnIndex("name_ru");

        final int logoColumn = ih.getColumnIndex("logo");
        final int streamColumn = ih.getColumnIndex("stream");
        final int descrColumn = ih.getColumnIndex("descr");
        final int descrRuColumn = ih.getColumnIndex("descr_ru");

        final int cities_idsColumn = ih.getColumnIndex("cities_ids");
        final int country_idColumn = ih.getColumnIndex("country_id");

        final int genres_idsColumn = ih.getColumnIndex("genres_ids");
        final int subgenres_idsColumn = ih.getColumnIndex("subgenres_ids");

        try {
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();


            for(int i = 0; i < jsonArray.length(); i++) {
                ih.prepareForInsert();

                // The row key comes from "uid", not "id"; updateStations later keeps these ids
                // when it rebuilds rows.
                ih.bind(idColumn, jsonArray.getJSONObject(i).getString("uid"));
                ih.bind(nameColumn, jsonArray.getJSONObject(i).getString("name"));
                ih.bind(nameRuColumn, jsonArray.getJSONObject(i).getString("name"));

                ih.bind(logoColumn, jsonArray.getJSONObject(i).getString("logo"));
                ih.bind(streamColumn, jsonArray.getJSONObject(i).getString("stream"));
                ih.bind(descrColumn, jsonArray.getJSONObject(i).getString("descr"));
                ih.bind(descrRuColumn, jsonArray.getJSONObject(i).getString("descr"));

                // get() plus toString() accepts the array value as JSON text, which
                // replacedStringBy turns into delimited form: an array printed as [3,7] is stored
                // as "#3#7#", matching the "%#7#%" patterns used by the station filters.
                ih.bind(cities_idsColumn, replacedStringBy(jsonArray.getJSONObject(i).get("cities_ids").toString()));
                ih.bind(country_idColumn, jsonArray.getJSONObject(i).getString("country_id"));

                ih.bind(genres_idsColumn, replacedStringBy(jsonArray.getJSONObject(i).get("genres_ids").toString()));
                ih.bind(subgenres_idsColumn, replacedStringBy(jsonArray.getJSONObject(i).get("subgenres_ids").toString()));

                ih.execute();

            }
            database.setTransactionSuccessful();
        } catch(JSONException e) {
            e.printStackTrace();
            throw e;
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
            ih.close();
        }
    }

    /**
     * Writes translated genre names into the column for versionLanguage ("en" writes genre,
     * anything else genre_ru) and leaves the other language untouched. Elements whose id has no
     * row update zero rows without error; a JSONException is printed and all updates of this call
     * are rolled back.
     */
    public void updateGenres(JSONArray jsonArray, String versionLanguage) {
        if(jsonArray==null){
            return;
        }
        String languageText = getGenreColumnNameByLocale(versionLanguage);

        try {
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();


            for(int i = 0; i < jsonArray.length(); i++) {
                ContentValues cv = new ContentValues();
                cv.put(languageText, jsonArray.getJSONObject(i).getString("name"));

                // The id is bound rather than concatenated, so any text the server sends as an id
                // is only compared, never parsed as SQL.
                database.update(DataBaseHelper.DATA_BASE_GENRE_TABLE, cv, "id = ?", new String[]{jsonArray.getJSONObject(i).getString("id")});

            }
            database.setTransactionSuccessful();
        } catch(JSONException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
        }
    }

    /**
     * Sets only the flag for updateValue to 1 and never clears the other, so after loading both
     * languages both flags read 1. "en" targets eng_version, any other value rus_version.
     */
    public void updateInfo(String updateValue) {
        ContentValues cv = new ContentValues();
        cv.put(getInfoColumnNameByLocale(updateValue), 1);

        database.update(DataBaseHelper.DATA_BASE_INFO_TABLE, cv, "id = " + DataBaseHelper.DATA_BASE_INFO_TABLE_DEFAULT_ID, null);
    }

    /**
     * Chooses between updating and inserting the info row; existLanguage is expected to come from
     * isInfoTableExist. A null language does nothing at all.
     */
    public void setDataBaseContentLanguage(boolean existLanguage, String versionLanguage) {
        if(versionLanguage==null){
            return;
        }
        if (existLanguage) {
            Log.d("pcradio", "EXIST");
            updateInfo(versionLanguage);
        } else {
            addInfo(versionLanguage);
        }
    }

    /**
     * Writes translated subgenre names into subgenre ("en") or subgenre_ru (any other code) by id,
     * inside one transaction; a JSONException rolls back every update of this call.
     */
    public void updateSubgenres(JSONArray jsonArray, String versionLanguage) {
        if(jsonArray==null){
            return;
        }
        String languageText = getSubgenreColumnNameByLocale(versionLanguage);

        try {
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();


            for(int i = 0; i < jsonArray.length(); i++) {
                ContentValues cv = new ContentValues();
                cv.put(languageText, jsonArray.getJSONObject(i).getString("name"));

                database.update(DataBaseHelper.DATA_BASE_SUBGENRE_TABLE, cv, "id = ?", new String[]{jsonArray.getJSONObject(i).getString("id")});

            }
            database.setTransactionSuccessful();
        } catch(JSONException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
        }
    }

    /**
     * Same per-id name update for countries, except that it asks the helper for a writable handle
     * instead of using the shared field, so it does not depend on the field being set.
     */
    public void updateCountries(JSONArray jsonArray, String versionLanguage) {
        if(jsonArray==null){
            return;
        }

        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();

        String languageText = getCountryColumnNameByLocale(versionLanguage);

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();


            for(int i = 0; i < jsonArray.length(); i++) {
                ContentValues cv = new ContentValues();
                cv.put(languageText, jsonArray.getJSONObject(i).getString("name"));

                db.update(DataBaseHelper.DATA_BASE_COUNTRY_TABLE, cv, "id = ?", new String[]{jsonArray.getJSONObject(i).getString("id")});

            }
            db.setTransactionSuccessful();
        } catch(JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
        }
    }

    /**
     * Writes translated city names into city or city_ru by id; rows whose id is missing are
     * skipped by SQLite, and a JSONException rolls the batch back.
     */
    public void updateCities(JSONArray jsonArray, String versionLanguage) {
        if(jsonArray==null){
            return;
        }
        String languageText = getCityColumnNameByLocale(versionLanguage);

        try {
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();


            for(int i = 0; i < jsonArray.length(); i++) {
                ContentValues cv = new ContentValues();
                cv.put(languageText, jsonArray.getJSONObject(i).getString("name"));

                database.update(DataBaseHelper.DATA_BASE_CITY_TABLE, cv, "id = ?", new String[]{jsonArray.getJSONObject(i).getString("id")});

            }
            database.setTransactionSuccessful();
        } catch(JSONException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
        }
    }

    /**
     * Rewrites the stations table for one language. The current rows are read first and the table
     * is cleared. Row i is then rebuilt from stored row i plus JSON element i, so the JSON array
     * must list stations in the same order as that read. Rows past the shorter of the two lengths
     * are not reinserted. The table is cleared inside the transaction, so a JSONException keeps
     * the stored rows and is passed on.
     */
    public void updateStations(JSONArray jsonArray, String versionLanguage) throws JSONException {
        if(jsonArray==null){
            return;
        }

        // Stored rows are read and copied before the table is cleared; getAllRadioStationsLocale
        // bypasses the station cache, so the rebuild is based on what is in the database, not on
        // cached objects.
        final List<RadioStation> stations = new ArrayList<>(getAllRadioStationsLocale());

        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(database, DataBaseHelper.DATA_BASE_STATIONS_TABLE);

        final int idColumn = ih.getColumnIndex("id");
        final int nameColumn = ih.getColumnIndex("name");
        final int nameRuColumn = ih.getColumnIndex("name_ru");

        final int logoColumn = ih.getColumnIndex("logo");
        final int streamColumn = ih.getColumnIndex("stream");
        final int descrColumn = ih.getColumnIndex("descr");

        final int descrRuColumn = ih.getColumnIndex("descr_ru");
        final int cities_idsColumn = ih.getColumnIndex("cities_ids");
        final int country_idColumn = ih.getColumnIndex("country_id");

        final int genres_idsColumn = ih.getColumnIndex("genres_ids");
        final int subgenres_idsColumn = ih.getColumnIndex("subgenres_ids");

        try {
            database.execSQL("PRAGMA synchronous=OFF");
            database.setLockingEnabled(false);
            database.beginTransaction();
            // Clearing happens after beginTransaction, so it belongs to the same transaction as
            // the reinserts and is undone together with them if anything fails.
            recreateStations();


            // For any code other than "ru" the JSON fills the English name and description and the
            // Russian ones are kept from the stored row; for "ru" it is the other way round. Id,
            // logo, stream and the id lists always come from the stored row.
            if (!versionLanguage.equalsIgnoreCase("ru")) {
                for (int i = 0; i < jsonArray.length() && i < stations.size(); i++) {
                    ih.prepareForInsert();

                    // The id comes from stored row i, not from the JSON, so a JSON element that
                    // sits at a different index ends up on another station's id.
                    ih.bind(idColumn, stations.get(i).getTextId());
                    ih.bind(nameColumn, jsonArray.getJSONObject(i).getString("name"));
                    ih.bind(nameRuColumn, stations.get(i).getName_ru());

                    ih.bind(logoColumn, stations.get(i).getLogo());
                    ih.bind(streamColumn, stations.get(i).getStream());
                    ih.bind(descrColumn, jsonArray.getJSONObject(i).getString("descr"));
                    ih.bind(descrRuColumn, stations.get(i).getDescr_ru());


                    ih.bind(cities_idsColumn, stations.get(i).getCitiesIdsText());
                    ih.bind(country_idColumn, stations.get(i).getCountryId());
                    ih.bind(genres_idsColumn, stations.get(i).getGenresIdsText());
                    ih.bind(subgenres_idsColumn, stations.get(i).getSubgenresIdsText());

                    ih.execute();
                }
            } else {
                for (int i = 0; i < jsonArray.length() && i < stations.size(); i++) {
                    ih.prepareForInsert();

                    ih.bind(idColumn, stations.get(i).getTextId());
                    ih.bind(nameColumn, stations.get(i).getName_en());
                    ih.bind(nameRuColumn, jsonArray.getJSONObject(i).getString("name"));

                    ih.bind(logoColumn, stations.get(i).getLogo());
                    ih.bind(streamColumn, stations.get(i).getStream());
                    ih.bind(descrColumn, stations.get(i).getDescr_en());
                    ih.bind(descrRuColumn, jsonArray.getJSONObject(i).getString("descr"));


                    ih.bind(cities_idsColumn, stations.get(i).getCitiesIdsText());
                    ih.bind(country_idColumn, stations.get(i).getCountryId());
                    ih.bind(genres_idsColumn, stations.get(i).getGenresIdsText());
                    ih.bind(subgenres_idsColumn, stations.get(i).getSubgenresIdsText());

                    ih.execute();
                }
            }
            database.setTransactionSuccessful();
        } catch(JSONException e) {
            e.printStackTrace();
            throw e;
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
            ih.close();
        }
    }

    /**
     * Returns the words joined by spaces with word currPos recased by changeType (0 upper, 1
     * lower, anything else capitalised) and every other word recased by changetWordType through
     * getByChangeType. For ["rock","fm"], (0, 11, 0) gives "ROCK fm" and (0, 12, 1) gives "Rock
     * FM". An out-of-range currPos returns a single space.
     */
    public String changeByType(int changeType, int changetWordType, int currPos, String[] spTemp) {
        if (currPos < 0 || currPos >= spTemp.length) {
            return " ";
        }

        String changedWord = spTemp[currPos];
        if (changeType == 0) {
            changedWord = spTemp[currPos].toUpperCase();
        } else if (changeType == 1 ) {
            changedWord = spTemp[currPos].toLowerCase();
        } else {
            // Capitalising lower-cases the rest first, so "rOCK" becomes "Rock"; a one-character
            // word is left exactly as typed.
            if (changedWord.length() > 1) {
                changedWord = changedWord.toLowerCase();
                changedWord = changedWord.substring(0, 1).toUpperCase() + changedWord.substring(1);
            }
        }

        // The copy keeps the caller's array unchanged, since getProperRequestFromArray passes the
        // same array in for every position.
        String[] finalArray = Arrays.copyOf(spTemp, spTemp.length);

        finalArray[currPos] = changedWord;

        return getStringFromArray(finalArray, currPos, changetWordType);
    }

    /**
     * Code 11 lower-cases; code 12 lower-cases and then upper-cases the first letter ("fM" becomes
     * "Fm"), leaving one-character words as they are; every other code returns the text unchanged.
     */
    public String getByChangeType(String change, int currType) {
        if (currType == 11) {
            return change.toLowerCase();
        } else if (currType == 12) {
            if (change.length() > 1) {
                change = change.toLowerCase();
                return change.substring(0, 1).toUpperCase() + change.substring(1);
            }

            return change;
        }

        return change;
    }

    /**
     * Joins with single spaces and no trailing space; the word at currPos is copied as is, and
     * every other word is recased by currType.
     */
    public String getStringFromArray(String[] resultArray, int currPos, int currType) {
        String partWord = "";

        for (int i = 0; i < resultArray.length; i++) {
            partWord += (currPos == i) ? resultArray[i] : getByChangeType(resultArray[i], currType);

            if (i != resultArray.length - 1) {
                partWord += " ";
            }
        }

        return partWord;
    }

    /**
     * Reports whether the info row with the default id exists, logging its columns when found; it
     * returns false when nothing is found. The transaction only wraps a read, so its rollback on a
     * missing row changes nothing.
     */
    public boolean isInfoTableExist() {
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_INFO_TABLE + " WHERE id = " + DataBaseHelper.DATA_BASE_INFO_TABLE_DEFAULT_ID;

        boolean exists = false;

        Cursor cursor = null;
        boolean transactionStarted = false;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            transactionStarted = true;

            cursor = db.rawQuery(query, null);

            final int idColumn = cursor.getColumnIndex("id");
            final int rusV = cursor.getColumnIndex("rus_version");
            final int engV = cursor.getColumnIndex("eng_version");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                Log.d("pcradio", "id = " + cursor.getString(idColumn));
                Log.d("pcradio", "rus version = " + cursor.getString(rusV));
                Log.d("pcradio", "eng version = " + cursor.getString(engV));

                db.setTransactionSuccessful();
                exists = true;
            }

        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();

        }

        return exists;
    }

    /**
     * Returns a Country filled from the row with this id, or an empty Country when no row matches;
     * null comes back only before initDataBase. The InsertHelper is only opened and closed.
     */
    public Country getCountryById(String countryId) {
        if(dataBaseHelper == null) {
            return null;
        }
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_COUNTRY_TABLE + " WHERE id = ?";

        Country country = new Country();

        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, DataBaseHelper.DATA_BASE_COUNTRY_TABLE);

        Cursor cursor = null;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();

            // String.valueOf turns a null id into the text "null", so a null id is looked up as
            // that string.
            cursor = db.rawQuery(query, new String[]{String.valueOf(countryId)});

            final int idColumn = cursor.getColumnIndex("id");
            final int countryNameColumn = cursor.getColumnIndex("country");
            final int countryNameRuColumn = cursor.getColumnIndex("country_ru");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();

                    country = new Country();

                    // Both names are copied so the caller can pick one through the model; the row
                    // is read from the first match only.
                    country.setId(cursor.getString(idColumn));
                    country.setNameEng(cursor.getString(countryNameColumn));
                    country.setNameRus(cursor.getString(countryNameRuColumn));
                }
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            ih.close();
            if (cursor != null) cursor.close();
        }

        return country;
    }

    /**
     * Same lookup for a city: a filled City when the id exists, an empty City when it does not,
     * null only before initDataBase. ReadMyChannels calls this once per saved city id.
     */
    public City getCityById(String cityId) {
        if(dataBaseHelper == null) {
            return null;
        }
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_CITY_TABLE + " WHERE id = ?";

        City city = new City();

        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, DataBaseHelper.DATA_BASE_CITY_TABLE);

        Cursor cursor = null;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();

            cursor = db.rawQuery(query, new String[]{String.valueOf(cityId)});

            final int idColumn = cursor.getColumnIndex("id");
            final int cityNameColumn = cursor.getColumnIndex("city");
            final int cityNameRuColumn = cursor.getColumnIndex("city_ru");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();

                    city = new City();
                    city.setId(cursor.getString(idColumn));
                    city.setNameEng(cursor.getString(cityNameColumn));
                    city.setNameRus(cursor.getString(cityNameRuColumn));
                }
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            ih.close();
            if (cursor != null) cursor.close();
        }

        return city;
    }

    /**
     * Returns every country in table order, or an empty list for an empty table; null only before
     * initDataBase. ReadCountries and ReadCountryById both report this list.
     */
    public List<Country> getAllCountries() {
        if(dataBaseHelper == null) {
            return null;
        }
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_COUNTRY_TABLE;

        List<Country> countryList = new ArrayList<>();

        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, DataBaseHelper.DATA_BASE_COUNTRY_TABLE);

        Cursor cursor = null;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();

            cursor = db.rawQuery(query, null);

            final int idColumn = cursor.getColumnIndex("id");

            final int countryNameColumn = cursor.getColumnIndex("country");
            final int countryNameRuColumn = cursor.getColumnIndex("country_ru");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Country country = new Country();
                        country.setId(cursor.getString(idColumn));
                        country.setNameEng(cursor.getString(countryNameColumn));
                        country.setNameRus(cursor.getString(countryNameRuColumn));
                        countryList.add(country);
                    } while (cursor.moveToNext());
                }
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            ih.close();
            if (cursor != null) cursor.close();
        }

        return countryList;
    }

    public List<Genre> getAllGenres() {
        if(dataBaseHelper == null) {
            return null;
        }
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_GENRE_TABLE;

        List<Genre> genreList = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(query, null);

            final int idColumn = cursor.getColumnIndex("id");
            final int genreNameColumn = cursor.getColumnIndex("genre");
            final int genreNameRuColumn = cursor.getColumnIndex("genre_ru");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Genre genre = new Genre();
                        genre.setId(cursor.getString(idColumn));
                        genre.setNameEng(cursor.getString(genreNameColumn));
                        genre.setNameRus(cursor.getString(genreNameRuColumn));
                        genreList.add(genre);
                    } while (cursor.moveToNext());
                }
            }

        } catch (Throwable e) {
            // read errors are ignored, the genres read so far are returned
        } finally {
            if (cursor != null) cursor.close();
        }

        return genreList;
    }

    /**
     * Returns the genre ids present in the subgenres-by-genres table, in table order; errors are
     * swallowed and the ids read so far are returned.
     */
    public List<String> getAllSubWithGenres() {
        if (dataBaseHelper == null) {
            return null;
        }
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT id FROM " + DataBaseHelper.DATA_BASE_SUBGENRES_BY_GENRES_TABLE;

        List<String> subgenesBigList = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(query, null);

            final int idColumn = cursor.getColumnIndex("id");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        SubgenresByGenres subgenresByGenres = new SubgenresByGenres();
                        subgenresByGenres.setId(cursor.getString(idColumn));
                        subgenesBigList.add(cursor.getString(idColumn));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Throwable e) {
            // read errors are ignored, the ids read so far are returned
        } finally {
            if (cursor != null) cursor.close();
        }

        return subgenesBigList;
    }

    /**
     * Returns the mapping row for one genre id; when no row matches, the object comes back with
     * nothing set rather than null, so callers that only check for null still read its subgenre
     * list.
     */
    public SubgenresByGenres getSubgenreByGenreId(String genreId) {
        if (dataBaseHelper == null) {
            return null;
        }
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_SUBGENRES_BY_GENRES_TABLE + " WHERE id = ?";

        SubgenresByGenres subgenresByGenres = new SubgenresByGenres();

        Cursor cursor = null;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();

            cursor = db.rawQuery(query, new String[]{String.valueOf(genreId)});

            final int idColumn = cursor.getColumnIndex("id");

            final int subgenreColumnName = cursor.getColumnIndex("subgenresIds");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Repeats the count test of the outer condition; only the first matching row is
                // used.
                if (cursor.getCount() > 0) {
                    subgenresByGenres.setId(cursor.getString(idColumn));
                    subgenresByGenres.setSubgenresIds(cursor.getString(subgenreColumnName));
                }
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return subgenresByGenres;
    }

    /**
     * Reads the cities whose ids are listed; null reads every city, an empty list reads only a row
     * with id -1. Ids are compared after '#' is stripped, so "#12#" finds city 12. ReadCities
     * passes the list parsed from a country's mapping row.
     */
    public List<City> getCitiesByCountryId(List<String> citiesIds) {
        if (dataBaseHelper == null) {
            return null;
        }
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String querySuffix = "";
        if (citiesIds == null) {
            querySuffix = "";
        } else {
            querySuffix = " WHERE " + getQuery(citiesIds);
        }
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_CITY_TABLE + querySuffix;

        List<City> cityList = new ArrayList<>();

        Cursor cursor = null;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();

            // Query text and arguments come from the same list, so placeholder count and bound
            // values line up; for null and empty lists both sides carry no placeholders.
            cursor = db.rawQuery(query, getQueryArgs(citiesIds));

            final int idColumn = cursor.getColumnIndex("id");
            final int cityNameColumn = cursor.getColumnIndex("city");
            final int cityNameRuColumn = cursor.getColumnIndex("city_ru");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        City city = new City();

                        city.setId(cursor.getString(idColumn));
                        city.setNameEng(cursor.getString(cityNameColumn));
                        city.setNameRus(cursor.getString(cityNameRuColumn));

                        cityList.add(city);
                    } while (cursor.moveToNext());
                }
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return cityList;
    }

    /**
     * Fetches the mapping row for one country without a transaction. A missing row yields an empty
     * CitiesByCountry, not null; null comes only before initDataBase.
     */
    public CitiesByCountry getCitiesByCountryId(String countryId) {
        if (dataBaseHelper == null) {
            return null;
        }
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_CITIES_BY_COUNTRY_TABLE + " WHERE id = ?";

        CitiesByCountry citiesByCountry = new CitiesByCountry();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(countryId)});

        final int idColumn = cursor.getColumnIndex("id");
        final int citiesIdsColumn = cursor.getColumnIndex("citiesIds");

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            citiesByCountry.setId(cursor.getString(idColumn));
            citiesByCountry.setCitiesIds(cursor.getString(citiesIdsColumn));
        }
        if (cursor != null) cursor.close();

        return citiesByCountry;
    }

    /**
     * Reads subgenres by id with the same rules as the city list lookup: null means all rows,
     * empty means only id -1, and '#' is stripped from each bound id. ReadGenres and
     * ReadMyChannels use it to turn id lists into named subgenres.
     */
    public List<Subgenre> getSubgenresById(List<String> subgenresIds) {
        if (dataBaseHelper == null) {
            return null;
        }
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String querySuffix = "";
        if (subgenresIds == null) {
            querySuffix = "";
        } else {
            querySuffix = " WHERE " + getQuery(subgenresIds);
        }
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_SUBGENRE_TABLE + querySuffix;

        List<Subgenre> subgenreList = new ArrayList<>();

        Cursor cursor = null;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();

            cursor = db.rawQuery(query, getQueryArgs(subgenresIds));

            final int idColumn = cursor.getColumnIndex("id");
            final int subgenreColumnName = cursor.getColumnIndex("subgenre");
            final int subgenreColumnNameRu = cursor.getColumnIndex("subgenre_ru");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Subgenre subgenre = new Subgenre();

                        subgenre.setId(cursor.getString(idColumn));
                        subgenre.setNameEng(cursor.getString(subgenreColumnName));
                        subgenre.setNameRus(cursor.getString(subgenreColumnNameRu));

                        subgenreList.add(subgenre);
                    } while (cursor.moveToNext());
                }
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return subgenreList;
    }

    /**
     * Reads one page of stations for a country, optionally limited to stations whose cities_ids
     * holds any of the given cities. The result holds at most DATA_BASE_LOAD_ROWS_COUNT rows and
     * is empty when nothing matches; null comes only before initDataBase.
     */
    public List<RadioStation> getRadioStationsByCitiesId(String countyId, List<String> citiesIds, int currPage) {
        if (dataBaseHelper == null) {
            return null;
        }
        String and = " AND ";
        String querySuffix = citiesIds == null ? "" : and + getCitiesQueryString(citiesIds);
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        // currPage goes in as the LIMIT offset, so it counts rows, not pages: 40 skips the first
        // 40 matches and returns up to DATA_BASE_LOAD_ROWS_COUNT after them.
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE + " WHERE country_id = ?" + querySuffix +
                " LIMIT " + currPage + ", " +
                "" + DataBaseHelper.DATA_BASE_LOAD_ROWS_COUNT;
        // Bound values are added in placeholder order: the country first, then one "%#id#%" per
        // city, matching " WHERE country_id = ? AND cities_ids LIKE ? ...".
        List<String> queryArgs = new ArrayList<>();
        queryArgs.add(String.valueOf(countyId));
        queryArgs.addAll(getPatternArgs(citiesIds));

        Log.d("pcradio", "FULL REQUES STATIONS = " + query);

        List<RadioStation> radioStationList = new ArrayList<>();

        Cursor cursor = null;
        boolean transactionStarted = false;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            transactionStarted = true;

            cursor = db.rawQuery(query, queryArgs.toArray(new String[0]));

            final int idColumn = cursor.getColumnIndex("id");
            final int nameColumn = cursor.getColumnIndex("name");
            final int nameRuColumn = cursor.getColumnIndex("name_ru");

            final int logoColumn = cursor.getColumnIndex("logo");
            final int streamColumn = cursor.getColumnIndex("stream");
            final int descrColumn = cursor.getColumnIndex("descr");
            final int descrRuColumn = cursor.getColumnIndex("descr_ru");

            final int cities_idsColumn = cursor.getColumnIndex("cities_ids");
            final int country_idColumn = cursor.getColumnIndex("country_id");

            final int genres_idsColumn = cursor.getColumnIndex("genres_ids");
            final int subgenres_idsColumn = cursor.getColumnIndex("subgenres_ids");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        RadioStation radioStation = new RadioStation();

                        radioStation.setId(cursor.getString(idColumn));
                        radioStation.setName_en(cursor.getString(nameColumn));
                        radioStation.setName_ru(cursor.getString(nameRuColumn));
                        radioStation.setLogo(cursor.getString(logoColumn));
                        radioStation.setStream(cursor.getString(streamColumn));

                        radioStation.setDescr_en(cursor.getString(descrColumn));
                        radioStation.setDescr_ru(cursor.getString(descrRuColumn));

                        radioStation.setCitiesIds(cursor.getString(cities_idsColumn));
                        radioStation.setCountryId(cursor.getString(country_idColumn));

                        radioStation.setGenresIds(cursor.getString(genres_idsColumn));
                        radioStation.setSubgenresIds(cursor.getString(subgenres_idsColumn));

                        radioStationList.add(radioStation);
                    } while (cursor.moveToNext());
                }

                db.setTransactionSuccessful();
            }

        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return radioStationList;
    }

    /**
     * Returns every station. When the station cache is set, that list itself is returned, so
     * changes a caller makes to its stations, such as the genre names the read tasks set, land in
     * the cache. Otherwise the full table is read each time and nothing is cached here.
     */
    public List<RadioStation> getAllRadioStations() {
        if(dataBaseHelper == null) {
            return null;
        }

        if(allStationCache != null) {
            return allStationCache;
        }
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE;

        List<RadioStation> radioStationList = new ArrayList<>();

        Cursor cursor = null;
        boolean transactionStarted = false;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            transactionStarted = true;

            cursor = db.rawQuery(query, null);

            final int idColumn = cursor.getColumnIndex("id");
            final int nameColumn = cursor.getColumnIndex("name");
            final int nameRuColumn = cursor.getColumnIndex("name_ru");

            final int logoColumn = cursor.getColumnIndex("logo");
            final int streamColumn = cursor.getColumnIndex("stream");
            final int descrColumn = cursor.getColumnIndex("descr");
            final int descrRuColumn = cursor.getColumnIndex("descr_ru");

            final int cities_idsColumn = cursor.getColumnIndex("cities_ids");
            final int country_idColumn = cursor.getColumnIndex("country_id");

            final int genres_idsColumn = cursor.getColumnIndex("genres_ids");
            final int subgenres_idsColumn = cursor.getColumnIndex("subgenres_ids");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        RadioStation radioStation = new RadioStation();

                        radioStation.setId(cursor.getString(idColumn));
                        radioStation.setName_en(cursor.getString(nameColumn));
                        radioStation.setName_ru(cursor.getString(nameRuColumn));
                        radioStation.setLogo(cursor.getString(logoColumn));
                        radioStation.setStream(cursor.getString(streamColumn));

                        radioStation.setDescr_en(cursor.getString(descrColumn));
                        radioStation.setDescr_ru(cursor.getString(descrRuColumn));

                        radioStation.setCitiesIds(cursor.getString(cities_idsColumn));
                        radioStation.setCountryId(cursor.getString(country_idColumn));

                        radioStation.setGenresIds(cursor.getString(genres_idsColumn));
                        radioStation.setSubgenresIds(cursor.getString(subgenres_idsColumn));

                        radioStationList.add(radioStation);
                    } while (cursor.moveToNext());
                }

                db.setTransactionSuccessful();
            }

        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return radioStationList;
    }

    /**
     * Collects station ids in table order, capped in the loop below. It assumes initDataBase has
     * run, as it does not check the helper.
     */
    public List<String> getAllUidStation() {
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT id FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE;

        List<String> uidList = new ArrayList<>();

        int currVal = 0;
        Cursor cursor = null;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();

            cursor = db.rawQuery(query, null);

            final int idColumn = cursor.getColumnIndex("id");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {

                        // The check runs before each add, so ids are taken while currVal is 0
                        // through 1000: at most 1001 ids come back.
                        if (currVal > 1000) {
                            break;
                        }
                        uidList.add(cursor.getString(idColumn));
                        currVal++;
                    } while (cursor.moveToNext());
                }

                Log.d("pcradio", "COUNT AAA = " + currVal);

                db.setTransactionSuccessful();
            }

            Log.d("pcradio", "count = " + currVal);

        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return uidList;
    }

    /**
     * Returns the stations matching an optional country, city list, genre and subgenre list; null
     * countyId, null lists and an empty genreId each turn that filter off. Cities and subgenres
     * each match when any listed id is present. The SQL has no LIMIT, so all matches come back;
     * when the station cache is set the filter runs in memory instead.
     */
    public List<RadioStation> getRadioStationsByGenresSubgenresId(String countyId, List<String> citiesIds, String genreId, List<String> subgenresIds, int currPage) {
        if (dataBaseHelper == null) {
            return null;
        }
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();

        Log.d("pcradio", "GET BY (GENRES) PARAMS FROM " + currPage + ", NUMBER " + 20);

        // Each part is either "" when its filter is off or a fragment with LIKE placeholders; the
        // join below relies on "" meaning off.
        String countryParam = countyId == null ? "" : " country_id = ?";
        String citiesParam = citiesIds == null ? "" : getCitiesQueryString(citiesIds);

        String genreParam = isOnlyGenreId(genreId) ? "" : " " + getPatternString("genres_ids", genreId);

        String subgenresParam = subgenresIds == null ? "" : getSubgenresQueryString(subgenresIds);

        // Each part gets a trailing " AND " only when it is non-empty and a later part is
        // non-empty. For country "3" and genre "5" only: " country_id = ?" plus " AND " (a genre
        // follows), cities "" adds nothing, the genre adds " genres_ids LIKE ?" bare because no
        // subgenres follow, giving " country_id = ? AND  genres_ids LIKE ?".
        String conditionsString = "";
        conditionsString += (countryParam.equalsIgnoreCase("")
                || haveEmptyFromCity(citiesParam, genreParam, subgenresParam)) ? countryParam : countryParam + " AND ";
        conditionsString += (citiesParam.equalsIgnoreCase("")
                || haveEmptyFromGenre(genreParam, subgenresParam)) ? citiesParam : citiesParam + " AND ";
        conditionsString += (genreParam.equalsIgnoreCase("")
                || subgenresParam.equalsIgnoreCase("")) ? genreParam : genreParam + " AND ";

        // With the station cache set, filtering happens in memory by list membership on each
        // station's parsed id lists instead of the '#' patterns. A station passes on its country
        // and cities, plus the genre when one is given and any listed subgenre when a list is
        // given, as in the SQL path and the count.
        if (allStationCache != null) {
            List<RadioStation> radioStationListCache = new ArrayList<>();
            for (RadioStation rad : new ArrayList<>(allStationCache)) {
                Log.d("pcradio", "NAME = " + rad.getName_en() + " , " + rad.getName_ru());
                if (containsCountryAndCity(rad, countyId, citiesIds)
                        && (isOnlyGenreId(genreId) || rad.getGenresIds().contains(genreId))
                        && (subgenresIds == null || containsSub(rad, subgenresIds))) {
                    radioStationListCache.add(rad);
                }
            }

            return radioStationListCache;
        }

        // The subgenre part is always last, so it never needs a trailing AND; it is appended only
        // on the SQL path because the cache path returns earlier.
        conditionsString += subgenresParam;

        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE + " WHERE " + conditionsString;

        // Values follow the fragment order exactly: country, each city pattern, the genre pattern,
        // then each subgenre pattern. Adding a new filter means inserting both its fragment and
        // its values at the same position.
        List<String> queryArgs = new ArrayList<>();
        if (countyId != null) {
            queryArgs.add(countyId);
        }
        queryArgs.addAll(getPatternArgs(citiesIds));
        if (!isOnlyGenreId(genreId)) {
            queryArgs.add(getPatternArg(genreId));
        }
        queryArgs.addAll(getPatternArgs(subgenresIds));

        List<RadioStation> radioStationList = new ArrayList<>();

        Log.d("pcradio", "FULL QUERY STATIONS GENRES " + query);

        Cursor cursor = null;
        boolean transactionStarted = false;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            transactionStarted = true;

            cursor = db.rawQuery(query, queryArgs.toArray(new String[0]));

            final int idColumn = cursor.getColumnIndex("id");
            final int nameColumn = cursor.getColumnIndex("name");
            final int nameRuColumn = cursor.getColumnIndex("name_ru");

            final int logoColumn = cursor.getColumnIndex("logo");
            final int streamColumn = cursor.getColumnIndex("stream");
            final int descrColumn = cursor.getColumnIndex("descr");
            final int descrRuColumn = cursor.getColumnIndex("descr_ru");

            final int cities_idsColumn = cursor.getColumnIndex("cities_ids");
            final int country_idColumn = cursor.getColumnIndex("country_id");

            final int genres_idsColumn = cursor.getColumnIndex("genres_ids");
            final int subgenres_idsColumn = cursor.getColumnIndex("subgenres_ids");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        RadioStation radioStation = new RadioStation();

                        radioStation.setId(cursor.getString(idColumn));
                        radioStation.setName_en(cursor.getString(nameColumn));
                        radioStation.setName_ru(cursor.getString(nameRuColumn));
                        radioStation.setLogo(cursor.getString(logoColumn));
                        radioStation.setStream(cursor.getString(streamColumn));

                        radioStation.setDescr_en(cursor.getString(descrColumn));
                        radioStation.setDescr_ru(cursor.getString(descrRuColumn));

                        radioStation.setCitiesIds(cursor.getString(cities_idsColumn));
                        radioStation.setCountryId(cursor.getString(country_idColumn));

                        radioStation.setGenresIds(cursor.getString(genres_idsColumn));
                        radioStation.setSubgenresIds(cursor.getString(subgenres_idsColumn));

                        Log.d("pcradio", "gennn = " + radioStation.getProperGenres());

                        radioStationList.add(radioStation);
                    } while (cursor.moveToNext());
                }

                db.setTransactionSuccessful();
            }

        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return radioStationList;
    }

    /**
     * An absent country (null or "") accepts every station without looking at cities. Otherwise
     * the station's country must match ignoring case, and then it passes when it has no city list,
     * when no cities were asked for, or when its list holds any requested city id.
     */
    public boolean containsCountryAndCity(RadioStation radioStation, String countryId, List<String> citiesId) {
        if (countryId == null) {
            return true;
        }
        if (countryId.equals("")) {
            return true;
        }

        Log.d("pcradio", "COUNTRY = " + radioStation.getCountryId() + ", " + countryId);

        if (radioStation.getCountryId().equalsIgnoreCase(countryId)) {
            if (radioStation.getCitiesIds() == null) {
                return true;
            }

            if (citiesId == null) {
                return true;
            }

            // One shared city is enough; the loop returns on the first hit and falls through to
            // false when none is found.
            for (String city : citiesId) {
                Log.d("pcradio", "CITIES = " + radioStation.getCitiesIds() + ", " + city);
                Log.d("pcradio", "CITIES IS = " + radioStation.getCitiesIds().contains(city));

                if (radioStation.getCitiesIds().contains(city)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A null subgenre list never matches; the by-genre filter leaves such a list out.
     */
    public boolean containsSub(RadioStation radioStation, List<String> subgenresIds) {
        if (subgenresIds == null) {
            return false;
        }

        // Any one requested subgenre in the station's parsed list is enough; a station whose list
        // shares none with the request fails.
        for (String subgenreId : subgenresIds) {
            if (radioStation.getSubgenresIds().contains(subgenreId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when every part after the country is empty, which tells the join not to put " AND "
     * after the country fragment.
     */
    public boolean haveEmptyFromCity(String cities, String genre, String subgenre) {
        return (cities.equalsIgnoreCase("") && genre.equalsIgnoreCase("") && subgenre.equalsIgnoreCase(""));
    }

    /**
     * True when the genre and subgenre parts are both empty, so the city fragment is left without
     * a trailing " AND ".
     */
    public boolean haveEmptyFromGenre(String genre, String subgenre) {
        return (genre.equalsIgnoreCase("") && subgenre.equalsIgnoreCase(""));
    }

    /**
     * Finds stations whose English or Russian name starts with name, one page at a time. The text
     * is placed into the SQL as a literal after quote doubling, so a name like "rock'n" becomes
     * 'rock''n%'.
     */
    public List<RadioStation> getRadioStationsByName(String name, int currPage) {
        if (dataBaseHelper == null) {
            return null;
        }
        name = escapeQuotes(name);
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        // The single '%' sits only at the end, so this is a prefix match; "Radio" finds "Radio
        // One" but not "My Radio".
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE + " WHERE " +
                "name LIKE " + "'" + name + "%'" + " OR name_ru LIKE " + "'" + name + "%'"
                + " LIMIT " + currPage + ", " + DataBaseHelper.DATA_BASE_LOAD_ROWS_COUNT;

        Log.d("pcradio", "SEARCH QUERY = " + query);

        List<RadioStation> radioStationList = new ArrayList<>();


        Cursor cursor = null;
        boolean transactionStarted = false;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            transactionStarted = true;

            cursor = db.rawQuery(query, null);

            final int idColumn = cursor.getColumnIndex("id");
            final int nameColumn = cursor.getColumnIndex("name");
            final int nameRuColumn = cursor.getColumnIndex("name_ru");

            final int logoColumn = cursor.getColumnIndex("logo");
            final int streamColumn = cursor.getColumnIndex("stream");
            final int descrColumn = cursor.getColumnIndex("descr");
            final int descrRuColumn = cursor.getColumnIndex("descr_ru");

            final int cities_idsColumn = cursor.getColumnIndex("cities_ids");
            final int country_idColumn = cursor.getColumnIndex("country_id");

            final int genres_idsColumn = cursor.getColumnIndex("genres_ids");
            final int subgenres_idsColumn = cursor.getColumnIndex("subgenres_ids");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        RadioStation radioStation = new RadioStation();

                        radioStation.setId(cursor.getString(idColumn));
                        radioStation.setName_en(cursor.getString(nameColumn));
                        radioStation.setName_ru(cursor.getString(nameRuColumn));
                        radioStation.setLogo(cursor.getString(logoColumn));
                        radioStation.setStream(cursor.getString(streamColumn));

                        radioStation.setDescr_en(cursor.getString(descrColumn));
                        radioStation.setDescr_ru(cursor.getString(descrRuColumn));

                        radioStation.setCitiesIds(cursor.getString(cities_idsColumn));
                        radioStation.setCountryId(cursor.getString(country_idColumn));

                        radioStation.setGenresIds(cursor.getString(genres_idsColumn));
                        radioStation.setSubgenresIds(cursor.getString(subgenres_idsColumn));

                        radioStationList.add(radioStation);
                    } while (cursor.moveToNext());
                }

                db.setTransactionSuccessful();
            }

        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return radioStationList;
    }


    /**
     * Counts the rows getRadioStationsByName would page through, using the same prefix condition
     * without a LIMIT, so the count and the pages agree.
     */
    public int getRadioStationsByNameCount(String name) {
        if (dataBaseHelper == null) {
            return 0;
        }
        name = escapeQuotes(name);
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT COUNT(*) FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE + " WHERE " +
                "name LIKE " + "'" + name + "%'" + " OR name_ru LIKE " + "'" + name + "%'";
        Log.d("pcradio", "SEARCH QUERY COUNT = " + query);
        int count = 0;
        Cursor cursor = null;
        boolean transactionStarted = false;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            transactionStarted = true;

            cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);

                db.setTransactionSuccessful();
            }
        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }
        return count;
    }

    /**
     * Counts all stations for getRadioStationsByCitiesId's filter, without the LIMIT, so callers
     * can compare a page against the total. The query text and bound values are built the same way
     * as there.
     */
    public int getRadioStationsByParamsCount(String countlyId, List<String> citiesIds) {
        if (dataBaseHelper == null) {
            return 0;
        }
        String and = " AND ";
        String querySuffix = citiesIds == null ? "" : and + getCitiesQueryString(citiesIds);
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT COUNT(*) FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE + " WHERE country_id = ?" + querySuffix;
        List<String> queryArgs = new ArrayList<>();
        queryArgs.add(String.valueOf(countlyId));
        queryArgs.addAll(getPatternArgs(citiesIds));

        int count = 0;

        Cursor cursor = null;
        boolean transactionStarted = false;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            transactionStarted = true;

            cursor = db.rawQuery(query, queryArgs.toArray(new String[0]));

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);

                db.setTransactionSuccessful();
            }
        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return count;
    }

    /**
     * Counts matches for the same optional filters as getRadioStationsByGenresSubgenresId, using
     * the same join and argument order, and always runs in SQL even when the station cache is set.
     */
    public int getRadioStationsCountByGenresSubgenresId(String countyId, List<String> citiesIds, String genreId, List<String> subgenresIds) {
        if (dataBaseHelper == null) {
            return 0;
        }
        String countryParam = countyId == null ? "" : " country_id = ?";
        String citiesParam = citiesIds == null ? "" : getCitiesQueryString(citiesIds);

        String genreParam = isOnlyGenreId(genreId) ? "" : " " + getPatternString("genres_ids", genreId);

        String subgenresParam = subgenresIds == null ? "" : getSubgenresQueryString(subgenresIds);

        String conditionsString = "";
        conditionsString += (countryParam.equalsIgnoreCase("")
                || haveEmptyFromCity(citiesParam, genreParam, subgenresParam)) ? countryParam : countryParam + " AND ";
        conditionsString += (citiesParam.equalsIgnoreCase("")
                || haveEmptyFromGenre(genreParam, subgenresParam)) ? citiesParam : citiesParam + " AND ";
        conditionsString += (genreParam.equalsIgnoreCase("")
                || subgenresParam.equalsIgnoreCase("")) ? genreParam : genreParam + " AND ";
        conditionsString += subgenresParam;

        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT COUNT(*) FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE + " WHERE " + conditionsString;

        List<String> queryArgs = new ArrayList<>();
        if (countyId != null) {
            queryArgs.add(countyId);
        }
        queryArgs.addAll(getPatternArgs(citiesIds));
        if (!isOnlyGenreId(genreId)) {
            queryArgs.add(getPatternArg(genreId));
        }
        queryArgs.addAll(getPatternArgs(subgenresIds));

        Log.d("pcradio", "FULL COUNT QUERY = " + query);

        int count = 0;

        Cursor cursor = null;
        boolean transactionStarted = false;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            transactionStarted = true;

            cursor = db.rawQuery(query, queryArgs.toArray(new String[0]));

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);

                db.setTransactionSuccessful();
            }
        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return count;
    }


    /**
     * Counts every station row; 0 both for an empty table and before initDataBase.
     */
    public int getAllRadioStationsCount() {
        if (dataBaseHelper == null) {
            return 0;
        }
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT COUNT(*) FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE;
        int count = 0;
        Cursor cursor = null;
        boolean transactionStarted = false;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            transactionStarted = true;

            cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);

                db.setTransactionSuccessful();
            }
        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }
        return count;
    }

    /**
     * Reads one page of the whole table, with currPage as the row offset and
     * DATA_BASE_LOAD_ROWS_COUNT as the page size.
     */
    public List<RadioStation> getAllRadioStations(int currPage) {
        if(dataBaseHelper == null) {
            return null;
        }
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE + " LIMIT " + currPage + ", " +
                "" + DataBaseHelper.DATA_BASE_LOAD_ROWS_COUNT;

        List<RadioStation> radioStationList = new ArrayList<>();

        Cursor cursor = null;
        boolean transactionStarted = false;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            transactionStarted = true;

            cursor = db.rawQuery(query, null);

            final int idColumn = cursor.getColumnIndex("id");
            final int nameColumn = cursor.getColumnIndex("name");
            final int nameRuColumn = cursor.getColumnIndex("name_ru");

            final int logoColumn = cursor.getColumnIndex("logo");
            final int streamColumn = cursor.getColumnIndex("stream");
            final int descrColumn = cursor.getColumnIndex("descr");
            final int descrRuColumn = cursor.getColumnIndex("descr_ru");

            final int cities_idsColumn = cursor.getColumnIndex("cities_ids");
            final int country_idColumn = cursor.getColumnIndex("country_id");

            final int genres_idsColumn = cursor.getColumnIndex("genres_ids");
            final int subgenres_idsColumn = cursor.getColumnIndex("subgenres_ids");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        RadioStation radioStation = new RadioStation();

                        radioStation.setId(cursor.getString(idColumn));
                        radioStation.setName_en(cursor.getString(nameColumn));
                        radioStation.setName_ru(cursor.getString(nameRuColumn));
                        radioStation.setLogo(cursor.getString(logoColumn));
                        radioStation.setStream(cursor.getString(streamColumn));

                        radioStation.setDescr_en(cursor.getString(descrColumn));
                        radioStation.setDescr_ru(cursor.getString(descrRuColumn));

                        radioStation.setCitiesIds(cursor.getString(cities_idsColumn));
                        radioStation.setCountryId(cursor.getString(country_idColumn));

                        radioStation.setGenresIds(cursor.getString(genres_idsColumn));
                        radioStation.setSubgenresIds(cursor.getString(subgenres_idsColumn));

                        radioStationList.add(radioStation);
                    } while (cursor.moveToNext());
                }

                db.setTransactionSuccessful();
            }

        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return radioStationList;
    }

    /**
     * Reads every station straight from the table regardless of the station cache; updateStations
     * depends on this so it rebuilds from stored rows.
     */
    public List<RadioStation> getAllRadioStationsLocale() {
        if(dataBaseHelper == null) {
            return null;
        }
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE;

        List<RadioStation> radioStationList = new ArrayList<>();

        Cursor cursor = null;
        boolean transactionStarted = false;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            transactionStarted = true;

            cursor = db.rawQuery(query, null);

            final int idColumn = cursor.getColumnIndex("id");
            final int nameColumn = cursor.getColumnIndex("name");
            final int nameRuColumn = cursor.getColumnIndex("name_ru");

            final int logoColumn = cursor.getColumnIndex("logo");
            final int streamColumn = cursor.getColumnIndex("stream");
            final int descrColumn = cursor.getColumnIndex("descr");
            final int descrRuColumn = cursor.getColumnIndex("descr_ru");

            final int cities_idsColumn = cursor.getColumnIndex("cities_ids");
            final int country_idColumn = cursor.getColumnIndex("country_id");

            final int genres_idsColumn = cursor.getColumnIndex("genres_ids");
            final int subgenres_idsColumn = cursor.getColumnIndex("subgenres_ids");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        RadioStation radioStation = new RadioStation();

                        radioStation.setId(cursor.getString(idColumn));
                        radioStation.setName_en(cursor.getString(nameColumn));
                        radioStation.setName_ru(cursor.getString(nameRuColumn));
                        radioStation.setLogo(cursor.getString(logoColumn));
                        radioStation.setStream(cursor.getString(streamColumn));

                        radioStation.setDescr_en(cursor.getString(descrColumn));
                        radioStation.setDescr_ru(cursor.getString(descrRuColumn));

                        radioStation.setCitiesIds(cursor.getString(cities_idsColumn));
                        radioStation.setCountryId(cursor.getString(country_idColumn));

                        radioStation.setGenresIds(cursor.getString(genres_idsColumn));
                        radioStation.setSubgenresIds(cursor.getString(subgenres_idsColumn));

                        radioStationList.add(radioStation);
                    } while (cursor.moveToNext());
                }

                db.setTransactionSuccessful();
            }

        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return radioStationList;
    }

    /**
     * Full-table read that, like getAllRadioStationsLocale, ignores the station cache and applies
     * no LIMIT.
     */
    public List<RadioStation> getAllRadioStationsNoLimit() {
        if(dataBaseHelper == null) {
            return null;
        }
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE;

        List<RadioStation> radioStationList = new ArrayList<>();

        Cursor cursor = null;
        boolean transactionStarted = false;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            transactionStarted = true;

            cursor = db.rawQuery(query, null);

            final int idColumn = cursor.getColumnIndex("id");
            final int nameColumn = cursor.getColumnIndex("name");
            final int nameRuColumn = cursor.getColumnIndex("name_ru");

            final int logoColumn = cursor.getColumnIndex("logo");
            final int streamColumn = cursor.getColumnIndex("stream");
            final int descrColumn = cursor.getColumnIndex("descr");
            final int descrRuColumn = cursor.getColumnIndex("descr_ru");

            final int cities_idsColumn = cursor.getColumnIndex("cities_ids");
            final int country_idColumn = cursor.getColumnIndex("country_id");

            final int genres_idsColumn = cursor.getColumnIndex("genres_ids");
            final int subgenres_idsColumn = cursor.getColumnIndex("subgenres_ids");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        RadioStation radioStation = new RadioStation();

                        radioStation.setId(cursor.getString(idColumn));
                        radioStation.setName_en(cursor.getString(nameColumn));
                        radioStation.setName_ru(cursor.getString(nameRuColumn));
                        radioStation.setLogo(cursor.getString(logoColumn));
                        radioStation.setStream(cursor.getString(streamColumn));

                        radioStation.setDescr_en(cursor.getString(descrColumn));
                        radioStation.setDescr_ru(cursor.getString(descrRuColumn));

                        radioStation.setCitiesIds(cursor.getString(cities_idsColumn));
                        radioStation.setCountryId(cursor.getString(country_idColumn));

                        radioStation.setGenresIds(cursor.getString(genres_idsColumn));
                        radioStation.setSubgenresIds(cursor.getString(subgenres_idsColumn));

                        radioStationList.add(radioStation);
                    } while (cursor.moveToNext());
                }

                db.setTransactionSuccessful();
            }

        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return radioStationList;
    }

    /**
     * Answers a genre lookup from the cache, keeping cache order and matching each genre's text id
     * against the list as given. It expects the cache to be set; getGenresById checks that before
     * calling.
     */
    public List<Genre> getGenresByIdCache(List<String> ids) {
        Log.d("pcradio", "GET GENRE BY ID");
        List<Genre> innerGenres = new ArrayList<>();
        for (int i = 0; i < allGenresCache.size(); i++) {
            Genre currGenre = allGenresCache.get(i);
            if (ids.contains(currGenre.getTextId())) {
                innerGenres.add(currGenre);
            }
        }

        return innerGenres;
    }

    /**
     * Resolves genre ids to genres, from the cache when it is set, otherwise from SQL. In the SQL
     * path null ids read every genre and an empty list reads only id -1. Callers treat a null
     * result as "no genres" and build an empty name list.
     */
    public List<Genre> getGenresById(List<String> genreId) {
        if (allGenresCache != null) {
            return getGenresByIdCache(genreId);
        }
        if(dataBaseHelper == null) {
            return null;
        }

        Log.d("pcradio", "SELECT");
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String querySuffix = "";
        if (genreId == null) {
            querySuffix = "";
        } else {
            querySuffix = " WHERE " + getQuery(genreId);
        }
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_GENRE_TABLE + querySuffix;

        // stays null when no genre was found
        List<Genre> resultList = null;
        List<Genre> genreList = new ArrayList<>();

        Cursor cursor = null;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();

            cursor = db.rawQuery(query, getQueryArgs(genreId));

            final int idColumn = cursor.getColumnIndex("id");
            final int genreNameColumn = cursor.getColumnIndex("genre");
            final int genreNameRuColumn = cursor.getColumnIndex("genre_ru");


            // Every matching row is read, so a station of several genres gets all of them.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    Genre genre = new Genre();

                    genre.setId(cursor.getString(idColumn));
                    genre.setNameRus(cursor.getString(genreNameRuColumn));
                    genre.setNameEng(cursor.getString(genreNameColumn));

                    genreList.add(genre);
                    resultList = genreList;
                } while (cursor.moveToNext());
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return resultList;
    }

    /**
     * Keeps the stations whose text id is in stationUid, in the order of radioStationList;
     * stations not listed are dropped and unknown ids are ignored.
     */
    public List<RadioStation> getByUidStation(List<String> stationUid, List<RadioStation> radioStationList) {
        List<RadioStation> selectedRadios = new ArrayList<>();
        for (RadioStation rad : radioStationList) {
            if (stationUid.contains(rad.getTextId())) {
                selectedRadios.add(rad);
            }
        }

        return selectedRadios;
    }

    /**
     * For ["rock", "fm"] this adds the whole phrase as "ROCK FM", "rock fm" and "Rock Fm". It then
     * adds one variant per position, with that word upper-cased and the others lower-cased ("ROCK
     * fm", "rock FM") or capitalised ("ROCK Fm", "Rock FM"). Each variant becomes an " OR ..."
     * fragment. Single-character words stay as typed in the capitalised phrase.
     */
    public String getProperRequestFromArray(String[] words) {
        if (words == null) {
            return "";
        }

        if (words.length <= 0) {
            return "";
        }

        String wordsUpper = "";
        String wordsLower = "";
        String wordsFirstUpper = "";

        // Separators are added only between words, so each phrase has no trailing space and can be
        // wrapped directly in a LIKE pattern.
        for (int i = 0; i < words.length; i++) {
            String currWord = words[i];
            wordsLower += currWord.toLowerCase();

            wordsUpper += currWord.toUpperCase();

            if (currWord.length() > 1) {
                String firstUpper = currWord.toLowerCase();
                firstUpper = firstUpper.substring(0, 1).toUpperCase() + firstUpper.substring(1);
                wordsFirstUpper += firstUpper;
            } else {
                wordsFirstUpper += currWord;
            }

            if (i + 1 < words.length) {
                wordsLower += " ";
                wordsUpper += " ";
                wordsFirstUpper += " ";
            }
        }

        Log.d("pcradio", "UPPER = " + wordsUpper);
        Log.d("pcradio", "LOWER = " + wordsLower);
        Log.d("pcradio", "FIRST UPPER = " + wordsFirstUpper);

        String[] resultArray = Arrays.copyOf(words, words.length);
        String cLowerWords = "";
        String cFirstUpperWords = "";
        // For each position i it builds two variants, with word i upper-cased and the others
        // lower-cased (code 11) or capitalised (code 12); n words give 2n variants, each turned
        // into an " OR ..." fragment.
        for (int i = 0; i < words.length; i++) {
            cLowerWords += getRequestString(changeByType(0, 11, i, words)) + " ";
            cFirstUpperWords += getRequestString(changeByType(0, 12, i, words)) + " ";
        }

        Log.d("pcradio", "CHANGED = " + cLowerWords);
        Log.d("pcradio", "CHANGED = " + cFirstUpperWords);

        // The result starts with " OR ", so it only works appended after an existing WHERE
        // condition, which is how the name searches use it.
        return getRequestString(wordsUpper) + " " + getRequestString(wordsLower) + " " + getRequestString(wordsFirstUpper)
                + " " + cLowerWords + " " + cFirstUpperWords;
    }

    /**
     * Returns a substring match of word on both name columns as an " OR ..." fragment; word goes
     * in as a literal, so it must already have its quotes doubled.
     */
    public String getRequestString(String word) {
        return " OR name_ru LIKE '%" + word + "%' OR name LIKE '%" + word + "%'";
    }

    /**
     * Searches station names by substring on both name columns, trying the text lower-cased,
     * upper-cased, capitalised and as typed, plus per-word variants for multi-word text; results
     * are one page at currPage's row offset.
     */
    public List<RadioStation> getRadioStationsByNameSearch(String name, int currPage) {
        if(dataBaseHelper == null) {
            return null;
        }
        name = escapeQuotes(name);
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();

        String[] spTemp = new String[0];
        // Text of three characters or fewer is never split, so "a b" (three characters) is
        // searched only as a whole phrase, while "ab c" yields the per-word variants.
        if (name.length() > 2) {
            spTemp = name.split(" ");
        }

        Log.d("pcradio", "SP = " + spTemp.length);

        String resultSplit = "";

        if (spTemp.length > 1) {
            resultSplit = getProperRequestFromArray(spTemp);

            Log.d("pcradio", "RESULT SPLIT = " + resultSplit);
        }

        String lowerName = name.toLowerCase();
        String upperName = name.toUpperCase();
        // Capitalising needs at least two characters here; a one-letter search keeps its
        // lower-case form in this slot.
        String firstUpperName = lowerName;
        if (lowerName.length() > 1) {
            firstUpperName = lowerName.substring(0, 1).toUpperCase() + lowerName.substring(1);
        }

        // Quotes were doubled before the case changes, so each variant stays a valid SQL string
        // literal when wrapped here.
        lowerName = "'%" + lowerName + "%'";
        upperName = "'%" + upperName + "%'";
        firstUpperName = "'%" + firstUpperName + "%'";
        name = "'%" + name + "%'";
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE + " WHERE " +
                "name LIKE " + lowerName + " OR name_ru LIKE " + lowerName
                + " OR name LIKE " + upperName + " OR name_ru LIKE " + upperName
                + " OR name LIKE " + firstUpperName + " OR name_ru LIKE " + firstUpperName
                + " OR name LIKE " + name + " OR name_ru LIKE " + name + " " + resultSplit
                + "  LIMIT " + currPage + ", " + DataBaseHelper.DATA_BASE_LOAD_ROWS_COUNT;

        Log.d("pcradio", "SEARCH QUERY = " + query);

        List<RadioStation> radioStationList = new ArrayList<>();

        Cursor cursor = null;
        boolean transactionStarted = false;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            transactionStarted = true;

            cursor = db.rawQuery(query, null);

            final int idColumn = cursor.getColumnIndex("id");
            final int nameColumn = cursor.getColumnIndex("name");
            final int nameRuColumn = cursor.getColumnIndex("name_ru");

            final int logoColumn = cursor.getColumnIndex("logo");
            final int streamColumn = cursor.getColumnIndex("stream");
            final int descrColumn = cursor.getColumnIndex("descr");
            final int descrRuColumn = cursor.getColumnIndex("descr_ru");

            final int cities_idsColumn = cursor.getColumnIndex("cities_ids");
            final int country_idColumn = cursor.getColumnIndex("country_id");

            final int genres_idsColumn = cursor.getColumnIndex("genres_ids");
            final int subgenres_idsColumn = cursor.getColumnIndex("subgenres_ids");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        RadioStation radioStation = new RadioStation();

                        radioStation.setId(cursor.getString(idColumn));
                        radioStation.setName_en(cursor.getString(nameColumn));
                        radioStation.setName_ru(cursor.getString(nameRuColumn));
                        radioStation.setLogo(cursor.getString(logoColumn));
                        radioStation.setStream(cursor.getString(streamColumn));

                        radioStation.setDescr_en(cursor.getString(descrColumn));
                        radioStation.setDescr_ru(cursor.getString(descrRuColumn));

                        radioStation.setCitiesIds(cursor.getString(cities_idsColumn));
                        radioStation.setCountryId(cursor.getString(country_idColumn));

                        radioStation.setGenresIds(cursor.getString(genres_idsColumn));
                        radioStation.setSubgenresIds(cursor.getString(subgenres_idsColumn));

                        radioStationList.add(radioStation);
                    } while (cursor.moveToNext());
                }

                db.setTransactionSuccessful();
            }

        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return radioStationList;
    }


    /**
     * Prefix search like getRadioStationsByName but returning every match, with no LIMIT.
     */
    public List<RadioStation> getRadioStationsByNameAll(String name, int currPage) {
        if(dataBaseHelper == null) {
            return null;
        }
        name = escapeQuotes(name);
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();

        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE + " WHERE " +
                            "name LIKE " + "'" + name + "%'" + " OR name_ru LIKE " + "'" + name + "%'";


        Log.d("pcradio", "SEARCH QUERY = " + query);

        List<RadioStation> radioStationList = new ArrayList<>();

        Cursor cursor = null;
        boolean transactionStarted = false;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            transactionStarted = true;

            cursor = db.rawQuery(query, null);

            final int idColumn = cursor.getColumnIndex("id");
            final int nameColumn = cursor.getColumnIndex("name");
            final int nameRuColumn = cursor.getColumnIndex("name_ru");

            final int logoColumn = cursor.getColumnIndex("logo");
            final int streamColumn = cursor.getColumnIndex("stream");
            final int descrColumn = cursor.getColumnIndex("descr");
            final int descrRuColumn = cursor.getColumnIndex("descr_ru");

            final int cities_idsColumn = cursor.getColumnIndex("cities_ids");
            final int country_idColumn = cursor.getColumnIndex("country_id");

            final int genres_idsColumn = cursor.getColumnIndex("genres_ids");
            final int subgenres_idsColumn = cursor.getColumnIndex("subgenres_ids");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        RadioStation radioStation = new RadioStation();

                        radioStation.setId(cursor.getString(idColumn));
                        radioStation.setName_en(cursor.getString(nameColumn));
                        radioStation.setName_ru(cursor.getString(nameRuColumn));
                        radioStation.setLogo(cursor.getString(logoColumn));
                        radioStation.setStream(cursor.getString(streamColumn));

                        radioStation.setDescr_en(cursor.getString(descrColumn));
                        radioStation.setDescr_ru(cursor.getString(descrRuColumn));

                        radioStation.setCitiesIds(cursor.getString(cities_idsColumn));
                        radioStation.setCountryId(cursor.getString(country_idColumn));

                        radioStation.setGenresIds(cursor.getString(genres_idsColumn));
                        radioStation.setSubgenresIds(cursor.getString(subgenres_idsColumn));

                        radioStationList.add(radioStation);
                    } while (cursor.moveToNext());
                }

                db.setTransactionSuccessful();
            }

        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return radioStationList;
    }

    /**
     * Runs the same case-variant substring search as getRadioStationsByNameSearch but returns
     * every match, without a LIMIT.
     */
    public List<RadioStation> getRadioStationsByNameAllSearch(String name, int currPage) {
        if(dataBaseHelper == null) {
            return null;
        }
        name = escapeQuotes(name);
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();

        String[] spTemp = new String[0];
        if (name.length() > 2) {
            spTemp = name.split(" ");
        }

        Log.d("pcradio", "SP = " + spTemp.length);

        String resultSplit = "";

        if (spTemp.length > 1) {
            resultSplit = getProperRequestFromArray(spTemp);

            Log.d("pcradio", "RESULT SPLIT = " + resultSplit);
        }

        String lowerName = name.toLowerCase();

        String upperName = name.toUpperCase();

        String firstUpperName = lowerName;
        // Here one character is enough for capitalising, so a one-letter search also tries its
        // upper-case form in this slot.
        if (lowerName.length() > 0) {
            firstUpperName = lowerName.substring(0, 1).toUpperCase() + lowerName.substring(1);
        }

        lowerName = "'%" + lowerName + "%'";
        upperName = "'%" + upperName + "%'";
        firstUpperName = "'%" + firstUpperName + "%'";
        name = "'%" + name + "%'";

        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE + " WHERE " +
                "name LIKE " + lowerName + " OR name_ru LIKE " + lowerName
                + " OR name LIKE " + upperName + " OR name_ru LIKE " + upperName
                + " OR name LIKE " + firstUpperName + " OR name_ru LIKE " + firstUpperName
                + " OR name LIKE " + name + " OR name_ru LIKE " + name + " " + resultSplit;

        Log.d("pcradio", "SEARCH QUERY = " + query);

        List<RadioStation> radioStationList = new ArrayList<>();

        Cursor cursor = null;
        boolean transactionStarted = false;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            transactionStarted = true;

            cursor = db.rawQuery(query, null);

            final int idColumn = cursor.getColumnIndex("id");
            final int nameColumn = cursor.getColumnIndex("name");
            final int nameRuColumn = cursor.getColumnIndex("name_ru");

            final int logoColumn = cursor.getColumnIndex("logo");
            final int streamColumn = cursor.getColumnIndex("stream");
            final int descrColumn = cursor.getColumnIndex("descr");
            final int descrRuColumn = cursor.getColumnIndex("descr_ru");

            final int cities_idsColumn = cursor.getColumnIndex("cities_ids");
            final int country_idColumn = cursor.getColumnIndex("country_id");

            final int genres_idsColumn = cursor.getColumnIndex("genres_ids");
            final int subgenres_idsColumn = cursor.getColumnIndex("subgenres_ids");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        RadioStation radioStation = new RadioStation();

                        radioStation.setId(cursor.getString(idColumn));
                        radioStation.setName_en(cursor.getString(nameColumn));
                        radioStation.setName_ru(cursor.getString(nameRuColumn));
                        radioStation.setLogo(cursor.getString(logoColumn));
                        radioStation.setStream(cursor.getString(streamColumn));

                        radioStation.setDescr_en(cursor.getString(descrColumn));
                        radioStation.setDescr_ru(cursor.getString(descrRuColumn));

                        radioStation.setCitiesIds(cursor.getString(cities_idsColumn));
                        radioStation.setCountryId(cursor.getString(country_idColumn));

                        radioStation.setGenresIds(cursor.getString(genres_idsColumn));
                        radioStation.setSubgenresIds(cursor.getString(subgenres_idsColumn));

                        radioStationList.add(radioStation);
                    } while (cursor.moveToNext());
                }

                db.setTransactionSuccessful();
            }

        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }

        return radioStationList;
    }

    /**
     * Counts matches for the case-variant substring search, building the same OR chain as the
     * paged and unpaged searches but with COUNT(*) and no LIMIT.
     */
    public int getRadioStationsByNameCountSearch(String name) {
        if (dataBaseHelper == null) {
            return 0;
        }
        name = escapeQuotes(name);
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String[] spTemp = new String[0];
        if (name.length() > 2) {
            spTemp = name.split(" ");
        }

        Log.d("pcradio", "SP = " + spTemp.length);

        String resultSplit = "";

        if (spTemp.length > 1) {
            resultSplit = getProperRequestFromArray(spTemp);

            Log.d("pcradio", "RESULT SPLIT = " + resultSplit);
        }

        String lowerName = name.toLowerCase();
        String upperName = name.toUpperCase();
        String firstUpperName = lowerName;

        if (lowerName.length() > 0) {
            firstUpperName = lowerName.substring(0, 1).toUpperCase() + lowerName.substring(1);
        }

        lowerName = "'%" + lowerName + "%'";
        upperName = "'%" + upperName + "%'";
        firstUpperName = "'%" + firstUpperName + "%'";
        name = "'%" + name + "%'";

        String query = "SELECT COUNT(*) FROM " + DataBaseHelper.DATA_BASE_STATIONS_TABLE + " WHERE " +
                "name LIKE " + lowerName + " OR name_ru LIKE " + lowerName
                + " OR name LIKE " + upperName + " OR name_ru LIKE " + upperName
                + " OR name LIKE " + firstUpperName + " OR name_ru LIKE " + firstUpperName
                + " OR name LIKE " + name + " OR name_ru LIKE " + name + " " + resultSplit;

        Log.d("pcradio", "SEARCH QUERY COUNT = " + query);
        int count = 0;
        Cursor cursor = null;
        boolean transactionStarted = false;

        try {
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            transactionStarted = true;

            cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);

                db.setTransactionSuccessful();
            }
        } finally {
            if (transactionStarted) {
                db.endTransaction();
            }
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
            if (cursor != null) cursor.close();
        }
        return count;
    }

    /**
     * Starts an asynchronous read of all countries that reports to callback. While a JSON fetch is
     * running it calls onWaiting, registers fillDataBaseFinished with the media controller under
     * observerId, and starts no read.
     */
    public void readCountries(ReadCountriesDataBaseCallback callback, short observerId, FillDataBaseFinished fillDataBaseFinished) {
        this.readCountriesDataBaseCallback = callback;

        if (jsonManager.isFetchNow()) {
            readCountriesDataBaseCallback.onWaiting();

            mediaController.registerObserverForFillDataBaseFinishedCallback(observerId, fillDataBaseFinished);

            return;
        }

        new ReadCountries().execute();
    }

    /**
     * Reads all countries off the main thread and reports in onPostExecute; a null list, which
     * means initDataBase has not run, goes to onError.
     */
    class ReadCountries extends AsyncTask<Void, Void, List<Country>> {

        @Override
        protected List<Country> doInBackground(Void... voids) {
            return getAllCountries();
        }

        @Override
        protected void onPostExecute(List<Country> countries) {
            super.onPostExecute(countries);

            if (countries == null) {
                readCountriesDataBaseCallback.onError(new Throwable("NULL COUNTRIES"));
            } else {
                readCountriesDataBaseCallback.onResult(countries);
            }
        }
    }

    /**
     * Reads all countries, not one by id, and reports to the same callback slot as ReadCountries.
     */
    class ReadCountryById extends AsyncTask<Void, Void, List<Country>> {

        @Override
        protected List<Country> doInBackground(Void... voids) {
            return getAllCountries();
        }

        @Override
        protected void onPostExecute(List<Country> countries) {
            super.onPostExecute(countries);

            if (countries == null) {
                readCountriesDataBaseCallback.onError(new Throwable("NULL COUNTRIES"));
            } else {
                readCountriesDataBaseCallback.onResult(countries);
            }
        }
    }

    /**
     * Starts an asynchronous read of the cities for one country; during a JSON fetch it signals
     * waiting and registers the observer instead. The country id is passed to the task as its only
     * argument.
     */
    public void readCities(String countryId, ReadCitiesDataBaseCallback callback, short observerId, FillDataBaseFinished fillDataBaseFinished) {
        this.readCitiesDataBaseCallback = callback;

        Log.d("pcradio", "FETCH = " + jsonManager.isFetchNow());

        if (jsonManager.isFetchNow()) {
            readCitiesDataBaseCallback.onWaiting();
            mediaController.registerObserverForFillDataBaseFinishedCallback(observerId, fillDataBaseFinished);

            return;
        }


        new ReadCities().execute(new String[]{countryId});
    }

    /**
     * Turns a country id into its list of City rows in the background; a null country id gives
     * null, which is reported through onError.
     */
    class ReadCities extends AsyncTask<String, String, List<City>> {

        @Override
        protected List<City> doInBackground(String... strings) {
            if (strings[0] == null) {
                return null;
            }
            // Two steps: the country's mapping row gives the list of city ids, which is then
            // resolved to City rows by id.
            CitiesByCountry citiesByCountry = getCitiesByCountryId(strings[0]);

            return getCitiesByCountryId(citiesByCountry.getCitiesIds());
        }

        @Override
        protected void onPostExecute(List<City> cities) {
            super.onPostExecute(cities);

            if (cities == null) {
                readCitiesDataBaseCallback.onError(new Throwable("NULL CITIES"));
            } else {
                readCitiesDataBaseCallback.onResult(cities);
            }
        }
    }

    /**
     * Only flags the running task; its background query still finishes, but onPostExecute then
     * drops the result without calling the callback.
     */
    public void cancelReadStations() {
        if (readStations != null) {
            readStations.setTerminate(true);
        }
    }

    /**
     * Starts a station read filtered by country, city, genre and subgenre, with no fetch gate and
     * no tracking, so earlier tasks of this kind are not cancelled and each reports to the shared
     * stations callback.
     */
    public void readRadioStationsByGenreSubgenre(String countryId, String cityId, String genreId, String subgenresId, int currPage, ReadStationsDataBaseCallback callback) {
        this.readStationsDataBaseCallback = callback;

        ReadStationsByGenreSubgenre readStationsByGenreSubgenre = new ReadStationsByGenreSubgenre();

        readStationsByGenreSubgenre.setCountryId(countryId);
        readStationsByGenreSubgenre.setCityId(cityId);

        readStationsByGenreSubgenre.setGenreId(genreId);
        readStationsByGenreSubgenre.setSubgenresIds(subgenresId);

        readStationsByGenreSubgenre.setCurrPage(currPage);
        // A city of "" or "-1" turns the city filter off, and a subgenre of "" turns the subgenre
        // filter off; the genre filter is turned off later by an empty genreId.
        readStationsByGenreSubgenre.setOnlyCountryId(isOnlyCountryId(cityId));
        readStationsByGenreSubgenre.setOnlyGenreId(isOnlyGenreId(subgenresId));

        readStationsByGenreSubgenre.execute();
    }

    /**
     * Carries one filter request into the background: reads matching stations and their total
     * count, attaches genre names, and optionally sorts before reporting.
     */
    class ReadStationsByGenreSubgenre extends AsyncTask<Void, Void, List<RadioStation>> {

        private String countryId;
        private List<String> citiesIds;
        private String genreId;
        private List<String> subgenresIds;
        private int currPage;
        private boolean onlyCountryId;
        private boolean onlyGenreId;
        private int stationsCount;

        private List<RadioStation> sorted;

        public String getCountryId() {
            return countryId;
        }

        public List<String> getCitiesIds() {
            return citiesIds;
        }

        public int getCurrPage() {
            return currPage;
        }

        public boolean isOnlyCountryId() {
            return onlyCountryId;
        }

        public boolean isOnlyGenreId() {
            return onlyGenreId;
        }

        public String getGenreId() {
            return genreId;
        }

        public List<String> getSubgenresIds() {
            return subgenresIds;
        }

        /**
         * Returns null when no subgenre was chosen, which getRadioStationsByGenresSubgenresId
         * reads as "no subgenre filter".
         */
        public List<String> getProperSubgenresIds() {
            return isOnlyGenreId() ? null : getSubgenresIds();
        }

        public void setOnlyCountryId(boolean onlyCountryId) {
            this.onlyCountryId = onlyCountryId;
        }

        public void setOnlyGenreId(boolean onlyGenreId) {
            this.onlyGenreId = onlyGenreId;
        }

        public void setCountryId(String countryId) {
            this.countryId = countryId;
        }

        /**
         * Wraps the given ids into a fresh list; a single call with one id gives a one-element
         * list.
         */
        public void setCityId(String... citiesIds) {
            this.citiesIds = new ArrayList<>();
            Collections.addAll(this.citiesIds, citiesIds);
        }

        public void setGenreId(String genreId) {
            this.genreId = genreId;
        }

        public void setSubgenresIds(String subgenreId) {
            this.subgenresIds = new ArrayList<>();
            Collections.addAll(this.subgenresIds, new String[]{subgenreId});
        }

        public void setCurrPage(int currPage) {
            this.currPage = currPage;
        }


        /**
         * Returns null for "no city chosen", which the station queries read as "no city filter".
         */
        private List<String> getProperCityId() {
            return isOnlyCountryId() ? null : getCitiesIds();
        }

        public int getStationsCount() {
            return stationsCount;
        }

        public void setStationsCount(int stationsCount) {
            this.stationsCount = stationsCount;
        }

        @Override
        protected List<RadioStation> doInBackground(Void... voids) {
            // Expects a non-null country id; "" is the value that means "all countries".
            String lastCountryId = getCountryId();
            int lastCurrPage = getCurrPage();

            // "" is changed to null because the query builders test for null, not empty, to drop
            // the country condition.
            if (lastCountryId.equalsIgnoreCase("")) {
                lastCountryId = null;
            }

            Log.d("pcradio", "IS ONLY = " + isOnlyGenreId());
            Log.d("pcradio", lastCountryId + ", " + getProperCityId() + ", " + getGenreId() + ", " + getProperSubgenresIds());
            // The same filters feed the list and the count, so the count reported next to the list
            // covers all matches; the count always comes from SQL, while the list may come from
            // the station cache.
            List<RadioStation> allRadioStations = getRadioStationsByGenresSubgenresId(lastCountryId, getProperCityId(), getGenreId(), getProperSubgenresIds(), lastCurrPage);
            int count = getRadioStationsCountByGenresSubgenresId(lastCountryId, getProperCityId(), getGenreId(), getProperSubgenresIds());
            setStationsCount(count);

            Log.d("pcradio", "BY GENRE COUNT = " + count);

            List<RadioStation> radioStations = new ArrayList<>(allRadioStations.size());

            // Genre names are looked up per station and written to both language fields, so each
            // station carries display names for its genres.
            for (RadioStation radioStation : allRadioStations) {
                List<Genre> genreList = getGenresById(radioStation.getGenresIds());
                List<String> props = new ArrayList<>();
                if (genreList != null) {
                    for (Genre genre : genreList) {
                        props.add(genre.getProperName());
                    }
                }

                radioStation.setGenres_en(props);
                radioStation.setGenres_ru(props);

                radioStations.add(radioStation);
            }

            // Sorting follows the user's stored setting; when it is off the list keeps query or
            // cache order.
            boolean isListSorted = StoreUserData.getInstance().isListSorted();
            if (isListSorted) {
                Collections.sort(radioStations, new RadioStationComparator());
            }

            return radioStations;
        }

        @Override
        protected void onPostExecute(List<RadioStation> radioStations) {
            super.onPostExecute(radioStations);

            if (radioStations == null) {
                readStationsDataBaseCallback.onError(new Throwable("NULL STATIONS"));
            } else {
                // No separate sorted list is passed; the list itself is already sorted when the
                // setting asked for it.
                readStationsDataBaseCallback.onResult(radioStations, null, getStationsCount(), 0);
            }
        }
    }

    /**
     * Starts a page read of stations for a country and optional city. During a JSON fetch it
     * signals waiting and registers the observer instead; otherwise it cancels the previous
     * ReadStations so only the newest request reaches the callback.
     */
    public void readRadioStations(String countyId, String cityId, int currPage, ReadStationsDataBaseCallback callback, short observerId, FillDataBaseFinished fillDataBaseFinished) {
        this.readStationsDataBaseCallback = callback;
        Log.d("pcradio", "FETCH = " + jsonManager.isFetchNow());


        if (jsonManager.isFetchNow()) {
            readStationsDataBaseCallback.onWaiting();
            mediaController.registerObserverForFillDataBaseFinishedCallback(observerId, fillDataBaseFinished);

            return;
        }

        // cancel(true) keeps AsyncTask from calling onPostExecute on the old task, so a slow
        // earlier query cannot overwrite the newer result.
        if (readStations != null) {
            readStations.cancel(true);
            readStations = null;
        }

        readStations = new ReadStations();
        readStations.setCountryId(countyId);
        readStations.setCityId(cityId);

        readStations.setCurrPage(currPage);
        readStations.setOnlyCountryId(isOnlyCountryId(cityId));

        readStations.execute();
    }

    /**
     * Reads stations for a country (or all stations), attaches genre names, and reports both query
     * order and a copy sorted by RadioStationComparator.
     */
    class ReadStations extends AsyncTask<Void, Void, List<RadioStation>> {

        private String countryId;
        private List<String> citiesIds;
        private int currPage;
        private boolean onlyCountryId;
        private int part;
        /**
         * Set through cancelReadStations; checked only in onPostExecute.
         */
        private boolean isTerminate;
        private int stationsCount;

        private List<RadioStation> sorted;

        public String getCountryId() {
            return countryId;
        }

        public List<String> getCitiesIds() {
            return citiesIds;
        }

        public int getCurrPage() {
            return currPage;
        }

        public boolean isOnlyCountryId() {
            return onlyCountryId;
        }

        public void setOnlyCountryId(boolean onlyCountryId) {
            this.onlyCountryId = onlyCountryId;
        }

        public void setCountryId(String countryId) {
            this.countryId = countryId;
        }

        public void setCityId(String... citiesIds) {
            this.citiesIds = new ArrayList<>();
            Collections.addAll(this.citiesIds, citiesIds);
        }

        public void setCurrPage(int currPage) {
            this.currPage = currPage;
        }


        private List<String> getProperCityId() {
            return isOnlyCountryId() ? null : getCitiesIds();
        }

        public int getStationsCount() {
            return stationsCount;
        }

        public void setStationsCount(int stationsCount) {
            this.stationsCount = stationsCount;
        }

        public boolean isTerminate() {
            return isTerminate;
        }

        public void setTerminate(boolean terminate) {
            isTerminate = terminate;
        }

        @Override
        protected List<RadioStation> doInBackground(Void... voids) {
            String lastCountryId = getCountryId();
            int lastCurrPage = getCurrPage();

            List<RadioStation> allRadioStations = new ArrayList<>();

            // An empty country id means all stations: the full list from cache or table, not a
            // page. Any other id reads one page for that country and its cities.
            if (lastCountryId.equalsIgnoreCase("")) {

                Log.d("pcradio", "GET ALL");
                allRadioStations = getAllRadioStations();
            } else {
                allRadioStations = getRadioStationsByCitiesId(lastCountryId, getProperCityId(), lastCurrPage);
            }

            // The reported count is the size of what was read, so for a country it is at most one
            // page, not the total number of matches.
            int count = allRadioStations.size();
            setStationsCount(count);

            List<RadioStation> radioStations = new ArrayList<>();

            List<Genre> genreListAll = getAllGenres();
            for (int i = 0; i < count; i++) {
                RadioStation radioStation = allRadioStations.get(i);

                List<Genre> genreList = getGenresById(radioStation.getGenresIds());
                List<String> props = new ArrayList<>();

                if (genreList != null) {
                    for (Genre genre : genreList) {
                        props.add(genre.getProperName());
                    }
                }

                radioStation.setGenres_en(props);
                radioStation.setGenres_ru(props);

                radioStations.add(radioStation);
            }

            // The sorted copy holds the same station objects as the returned list, so genre names
            // set above show in both.
            sorted = new ArrayList<>(radioStations);

            Collections.sort(sorted, new RadioStationComparator());

            return radioStations;
        }

        @Override
        protected void onPostExecute(List<RadioStation> radioStations) {
            super.onPostExecute(radioStations);

            // A read cancelled through cancelReadStations delivers nothing.
            if (isTerminate()) {
                return;
            }
            if (radioStations == null) {
                readStationsDataBaseCallback.onError(new Throwable("NULL STATIONS"));
            } else {
                readStationsDataBaseCallback.onResult(radioStations, sorted, getStationsCount(), 0);
            }
        }
    }

    /**
     * Cancels any running search first, even when the call then only waits for a fetch, then
     * starts a search for name at the given row offset.
     */
    public void readRadioStationsByName(String name, int currPage, ReadStationsByNameDataBaseCallback callback, short observerId, FillDataBaseFinished fillDataBaseFinished) {
        cancelRequestForSearch();
        this.readStationsByNameDataBaseCallback = callback;
        Log.d("pcradio", "FETCH = " + jsonManager.isFetchNow());

        if (jsonManager.isFetchNow()) {
            readStationsByNameDataBaseCallback.onWaiting();
            mediaController.registerObserverForFillDataBaseFinishedCallback(observerId, fillDataBaseFinished);

            return;
        }

        readStationsForSearch = new ReadStationsForSearch();
        readStationsForSearch.setName(name);
        readStationsForSearch.setCurrPage(currPage);
        readStationsForSearch.execute();
    }

    /**
     * Cancels the running search so its onPostExecute is skipped, and clears the field so a second
     * call does nothing.
     */
    public void cancelRequestForSearch() {
        if (readStationsForSearch != null) {
            readStationsForSearch.cancel(true);
            readStationsForSearch = null;
        }
    }

    /**
     * Runs a name search in the background and reports one page of matches together with the total
     * match count.
     */
    class ReadStationsForSearch extends AsyncTask<Void, Void, List<RadioStation>> {

        private String name;
        private int currPage;
        private int count;

        public int getCount() {
            return count;
        }

        public void setStationsCount(int count) {
            this.count = count;
        }

        public String getName() {
            return name;
        }

        public int getCurrPage() {
            return currPage;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCurrPage(int currPage) {
            this.currPage = currPage;
        }

        @Override
        protected List<RadioStation> doInBackground(Void... voids) {
            // The page, the unpaged list and the count share the same case-variant search text;
            // the unpaged list is used only for its size in the log.
            List<RadioStation> radioStationList = getRadioStationsByNameSearch(getName(), getCurrPage());

            List<RadioStation> allRad = getRadioStationsByNameAllSearch(getName(), getCurrPage());

            int count = getRadioStationsByNameCountSearch(getName());
            setStationsCount(count);

            Log.d("pcradio", "COUNT = " + count + ", RAD COUNT = " + allRad.size());

            List<RadioStation> radioStations = new ArrayList<>();

            for (RadioStation radioStation : radioStationList) {
                List<Genre> genreList = getGenresById(radioStation.getGenresIds());
                List<String> props = new ArrayList<>();
                if (genreList != null) {
                    for (Genre genre : genreList) {
                        props.add(genre.getProperName());
                    }
                }

                radioStation.setGenres_en(props);
                radioStation.setGenres_ru(props);

                radioStations.add(radioStation);
            }

            return radioStations;
        }

        @Override
        protected void onPostExecute(List<RadioStation> radioStations) {
            super.onPostExecute(radioStations);

            if (radioStations == null) {
                readStationsByNameDataBaseCallback.onError(new Throwable("NULL STATIONS"));
            } else {
                readStationsByNameDataBaseCallback.onResult(radioStations, getCount());
            }
        }
    }

    /**
     * Starts an asynchronous read of all genres with their subgenres, reporting to the genres
     * callback; during a JSON fetch it waits and registers the observer instead.
     */
    public void readGenres(ReadGenresDataBaseCallback callback, short observerId, FillDataBaseFinished fillDataBaseFinished) {
        this.readGenresDataBaseCallback = callback;

        if (jsonManager.isFetchNow()) {
            readGenresDataBaseCallback.onWaiting();
            mediaController.registerObserverForFillDataBaseFinishedCallback(observerId, fillDataBaseFinished);

            return;
        }

        new ReadGenres().execute();
    }

    /**
     * Same read as readGenres, but flags the task so the result goes to the all-genres callback
     * instead.
     */
    public void readAllGenres(ReadAllGenresDataBaseCallback callback, short observerId, FillDataBaseFinished fillDataBaseFinished) {
        this.readAllGenresDataBaseCallback = callback;

        if (jsonManager.isFetchNow()) {
            readAllGenresDataBaseCallback.onWaiting();
            mediaController.registerObserverForFillDataBaseFinishedCallback(observerId, fillDataBaseFinished);

            return;
        }

        ReadGenres readGenres = new ReadGenres();
        readGenres.setAllGenres(true);

        readGenres.execute();
    }

    /**
     * Reads every genre, attaches its subgenres through the subgenres-by-genres mapping, sorts by
     * Genre's natural order, and reports to one of two callbacks chosen by isAllGenres.
     */
    class ReadGenres extends AsyncTask<Boolean, Void, List<Genre>> {
        private boolean isAllGenres;

        @Override
        protected List<Genre> doInBackground(Boolean... booleans) {
            List<Genre> genreList = getAllGenres();
            List<Genre> genresWithSubgenres = new ArrayList<>();

            for (Genre genre : genreList) {
                List<String> subgenresIds;
                // A genre without a mapping row gets an empty subgenre object rather than null, so
                // the empty-list branch below only applies if that object's list is empty.
                SubgenresByGenres subgenresByGenres = getSubgenreByGenreId(genre.getTextId());

                if (subgenresByGenres == null) {
                    subgenresIds = new ArrayList<>();
                } else {
                    subgenresIds = subgenresByGenres.getSubgenresIds();
                }

                // getSubgenresById is skipped for an empty id list because an empty list would run
                // the id -1 query.
                genre.setSubgenres(subgenresIds.size() > 0 ? getSubgenresById(subgenresIds) : new ArrayList<Subgenre>());

                genresWithSubgenres.add(genre);
            }

            Collections.sort(genresWithSubgenres);

            return genresWithSubgenres;
        }

        public boolean isAllGenres() {
            return isAllGenres;
        }

        public void setAllGenres(boolean allGenres) {
            isAllGenres = allGenres;
        }

        @Override
        protected void onPostExecute(List<Genre> genres) {
            super.onPostExecute(genres);
            // The flag decides the callback slot; both slots receive the same list shape.
            if (!isAllGenres()) {
                if (genres == null) {
                    readGenresDataBaseCallback.onError(new Throwable("NULL GENRES"));
                } else {
                    readGenresDataBaseCallback.onResult(genres);
                }
            } else {
                if (genres == null) {
                    readAllGenresDataBaseCallback.onError(new Throwable("NULL GENRES"));
                } else {
                    readAllGenresDataBaseCallback.onResult(genres);
                }
            }
        }
    }

    /**
     * Reads favourite stations either grouped by genre or as a flat list, chosen by the user's
     * stored setting; only the previous task of the chosen kind is cancelled.
     */
    public void readFavourites(ReadFavouritesDataBaseCallback callback, short observerId, FillDataBaseFinished fillDataBaseFinished) {
        this.readFavouritesDataBaseCallback = callback;
        Log.d("pcradio", "FETCH = " + jsonManager.isFetchNow());

        boolean isListGrouped = StoreUserData.getInstance().isListGrouped();
        Log.e("pcradio", "----> IS GROUPED = " + isListGrouped);

        if (isListGrouped) {
            if (readFavourites != null) {
                readFavourites.cancel(true);
                readFavourites = null;
            }

            readFavourites = new ReadFavourites();

            readFavourites.execute();
        } else {
            if (readSimpleFavourites != null) {
                readSimpleFavourites.cancel(true);
                readSimpleFavourites = null;
            }

            readSimpleFavourites = new ReadSimpleFavourites();

            readSimpleFavourites.execute();
        }
    }

    /**
     * Builds the flat favourites list: favourite channel ids from the ORM store joined with the
     * station list, plus a copy sorted by RadioStationComparator.
     */
    class ReadSimpleFavourites extends AsyncTask<Void, Void, List<RadioStation>> {

        private int countStations;
        private List<RadioStation> sortedRadioStations;

        @Override
        protected List<RadioStation> doInBackground(Void... voids) {
            List<RadioStation> radioStationList = getAllRadioStations();

            List<FavouritesModel> favouritesList = new ArrayList<>();

            // A failed favourites query leaves the list empty, so the result is an empty list
            // rather than an error.
            try {
                favouritesList = dataBaseHelperStable.getFavoritesDao().queryForAll();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            int count = 0;

            List<RadioStation> resultList = new ArrayList<>();
            // Result order follows the stored favourites; a favourite with no station is skipped,
            // and a station matching two favourite entries appears twice and is counted twice.
            for (FavouritesModel favouritesModel : favouritesList) {
                for (RadioStation radioStation : radioStationList) {
                    // channelId is turned into text and compared ignoring case with the station's
                    // text id, so numeric and text ids meet on the same form.
                    if (radioStation.getTextId().equalsIgnoreCase(String.valueOf(favouritesModel.channelId))) {
                        List<Genre> genreList = getGenresById(radioStation.getGenresIds());
                        List<String> props = new ArrayList<>();
                        if (genreList != null) {
                            for (Genre genre : genreList) {
                                props.add(genre.getProperName());
                            }
                        }

                        radioStation.setGenres_en(props);
                        radioStation.setGenres_ru(props);

                        resultList.add(radioStation);
                        count++;
                    }
                }
            }

            sortedRadioStations = new ArrayList<>(resultList);

            Collections.sort(sortedRadioStations, new RadioStationComparator());

            setCountStations(count);

            return resultList;
        }


        public int getCountStations() {
            return countStations;
        }

        public void setCountStations(int countStations) {
            this.countStations = countStations;
        }

        @Override
        protected void onPostExecute(List<RadioStation> radioStations) {
            super.onPostExecute(radioStations);

            Log.d("pcradio", "ONPOST = " + radioStations);

            if (radioStations == null) {
                readFavouritesDataBaseCallback.onError(new Throwable("NULL STATIONS"));
            } else {
                // The flat list goes in the second slot and its sorted copy in the third; the
                // grouped slot is null for this mode.
                readFavouritesDataBaseCallback.onResult(null, radioStations, sortedRadioStations, getCountStations());
            }
        }
    }

    /**
     * Builds favourites grouped by the station's genre text: each matched station is added to the
     * group whose genre equals its own, or starts a new group.
     */
    class ReadFavourites extends AsyncTask<Void, Void, List<FavouritesExpandableModel>> {

        private int countStations;

        @Override
        protected List<FavouritesExpandableModel> doInBackground(Void... voids) {
            List<RadioStation> radioStationList = getAllRadioStations();

            List<FavouritesModel> favouritesList = new ArrayList<>();
            List<RadioStation> allRadios = new ArrayList<>();

            try {
                favouritesList = dataBaseHelperStable.getFavoritesDao().queryForAll();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            int count = 0;

            List<FavouritesExpandableModel> resultList = new ArrayList<>();
            for (FavouritesModel favouritesModel : favouritesList) {
                for (RadioStation radioStation : radioStationList) {
                    if (radioStation.getTextId().equalsIgnoreCase(String.valueOf(favouritesModel.channelId))) {
                        allRadios.add(radioStation);

                        List<Genre> genreList = getGenresById(radioStation.getGenresIds());
                        List<String> props = new ArrayList<>();
                        if (genreList != null) {
                            for (Genre genre : genreList) {
                                props.add(genre.getProperName());
                            }
                        }

                        radioStation.setGenres_en(props);
                        radioStation.setGenres_ru(props);

                        // The group key is the genre text built from the names just set, so
                        // stations with the same genres in the same order share a group.
                        String currentGenre = radioStation.getGenres();

                        FavouritesExpandableModel group = new FavouritesExpandableModel();
                        group.setGenre(currentGenre);

                        FavouritesExpandableModel current = new FavouritesExpandableModel();
                        current.setGenre(currentGenre);

                        // Finding the group relies on FavouritesExpandableModel equality for a
                        // probe that carries only the genre; the existing group is replaced by a
                        // new one holding a copy of its stations plus this one.
                        int groupIndex = resultList.indexOf(current);
                        if (groupIndex != -1) {
                            FavouritesExpandableModel existingGroup = resultList.get(groupIndex);
                            List<RadioStation> currentStations = new ArrayList<>(existingGroup.getRadioStations());
                            currentStations.add(radioStation);

                            group.setRadioStations(currentStations);
                            resultList.set(groupIndex, group);
                        } else {
                            List<RadioStation> currentStations = new ArrayList<>();
                            currentStations.add(radioStation);
                            group.setRadioStations(currentStations);
                            resultList.add(group);
                        }
                        count++;
                    }
                }
            }

            // Stations gathered above that radioStationList does not contain, by RadioStation
            // equality, are grouped again the same way; this pass does not change the count.
            for (RadioStation radioStation : allRadios) {
                if (!radioStationList.contains(radioStation)) {
                    List<Genre> genreList = getGenresById(radioStation.getGenresIds());
                    List<String> props = new ArrayList<>();
                    if (genreList != null) {
                        for (Genre genre : genreList) {
                            props.add(genre.getProperName());
                        }
                    }

                    radioStation.setGenres_en(props);
                    radioStation.setGenres_ru(props);

                    String currentGenre = radioStation.getGenres();
                    FavouritesExpandableModel group = new FavouritesExpandableModel();
                    group.setGenre(currentGenre);

                    FavouritesExpandableModel current = new FavouritesExpandableModel();
                    current.setGenre(currentGenre);

                    int groupIndex = resultList.indexOf(current);
                    if (groupIndex != -1) {
                        FavouritesExpandableModel existingGroup = resultList.get(groupIndex);
                        List<RadioStation> currentStations = new ArrayList<>(existingGroup.getRadioStations());
                        currentStations.add(radioStation);

                        group.setRadioStations(currentStations);
                        resultList.set(groupIndex, group);
                    } else {
                        List<RadioStation> currentStations = new ArrayList<>();
                        currentStations.add(radioStation);
                        group.setRadioStations(currentStations);
                        resultList.add(group);
                    }

                }
            }

            // Groups are sorted by FavouritesExpandableModel's natural order before reporting; the
            // count is the number of favourite matches from the first pass.
            Collections.sort(resultList);
            setCountStations(count);

            return resultList;
        }


        public int getCountStations() {
            return countStations;
        }

        public void setCountStations(int countStations) {
            this.countStations = countStations;
        }

        @Override
        protected void onPostExecute(List<FavouritesExpandableModel> radioStations) {
            super.onPostExecute(radioStations);

            if (radioStations == null) {
                readFavouritesDataBaseCallback.onError(new Throwable("NULL STATIONS"));
            } else {
                readFavouritesDataBaseCallback.onResult(radioStations, null, null, getCountStations());
            }
        }
    }

    /**
     * Fetches a text body from the given URL in the background and reports it; a null URL or a
     * null body goes to onError.
     */
    class ReadMessage extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... strings) {
            Log.e("pcradio", "READ MESSAGE");
            if (strings[0] == null) {
                return null;
            }
            Log.e("pcradio", "READ MESSAGE START = " + strings[0]);

            JSONParser jsonParser = JSONParser.getInstance();
            return jsonParser.getJSONFromUrl(strings[0], null);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s == null) {
                readMessageCallback.onError(new Throwable("NULL CITIES"));
            } else {
                readMessageCallback.onResult(s);
            }

        }
    }

    /**
     * Stores the callback and starts the fetch; there is no fetch gate or cancellation, so
     * overlapping calls report to the last callback stored.
     */
    public void readMessage(String url, ReadMessageCallback callback) {
        this.readMessageCallback = callback;
        new ReadMessage().execute(new String[]{url});
    }

    /**
     * Returns the info row's flags as [rus_version, eng_version], or an empty list when the row is
     * missing or the read fails; null only before initDataBase.
     */
    public List<Integer> readInfo() {
        if(dataBaseHelper == null) {
            return null;
        }
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + DataBaseHelper.DATA_BASE_INFO_TABLE + " WHERE id = " + DataBaseHelper.DATA_BASE_INFO_TABLE_DEFAULT_ID;

        ArrayList<Integer> information = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(query, null);

            cursor.getColumnIndex("id");
            final int russian_version_column = cursor.getColumnIndex("rus_version");
            final int english_version_column = cursor.getColumnIndex("eng_version");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    information.add(cursor.getInt(russian_version_column));
                    information.add(cursor.getInt(english_version_column));
                }
            }

        } catch (Throwable e) {
            // read errors are ignored, whatever was read is returned
        } finally {
            if (cursor != null) cursor.close();
        }

        return information;
    }

    /**
     * "en" in any case selects the English column; every other code, including unknown ones,
     * selects the Russian column.
     */
    public String getCountryColumnNameByLocale(String versionLanguage) {
        return versionLanguage.equalsIgnoreCase("en") ? "country" : "country_ru";
    }

    public String getCityColumnNameByLocale(String versionLanguage) {
        return versionLanguage.equalsIgnoreCase("en") ? "city" : "city_ru";
    }

    public String getGenreColumnNameByLocale(String versionLanguage) {
        return versionLanguage.equalsIgnoreCase("en") ? "genre" : "genre_ru";
    }

    public String getSubgenreColumnNameByLocale(String versionLanguage) {
        return versionLanguage.equalsIgnoreCase("en") ? "subgenre" : "subgenre_ru";
    }

    /**
     * Same rule for station names: "en" gives name, any other code name_ru.
     */
    public String getStationsColumnNameByLocale(String versionLanguage) {
        return versionLanguage.equalsIgnoreCase("en") ? "name" : "name_ru";
    }

    public String getStationsColumnDescrByLocale(String versionLanguage) {
        return versionLanguage.equalsIgnoreCase("en") ? "descr" : "descr_ru";
    }

    /**
     * "en" selects eng_version and every other code rus_version, matching how addInfo treats "ru".
     */
    public String getInfoColumnNameByLocale(String versionLanguage) {
        return versionLanguage.equalsIgnoreCase("en") ? "eng_version" : "rus_version";
    }

    /**
     * Builds the history list: stored history entries, ordered by orderPriority ascending, joined
     * with the station list, duplicates removed, and reversed so the highest priority comes first.
     */
    class ReadHistory extends AsyncTask<Void, Void, List<RadioStation>> {
        private int countStations;

        @Override
        protected List<RadioStation> doInBackground(Void... voids) {
            List<RadioStation> radioStationList = getAllRadioStations();

            List<HistoryModel> historyList = new ArrayList<>();
            try {
                // Sorting happens in the ORM query, so the join below keeps that order; a failed
                // query leaves an empty history.
                historyList = dataBaseHelperStable.getHistoryDao().queryBuilder().orderBy("orderPriority", true).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            int count = 0;

            List<RadioStation> allResultsList = new ArrayList<>();

            for (HistoryModel historyModel : historyList) {
                for (RadioStation radioStation : radioStationList) {
                    if (radioStation.getTextId().equalsIgnoreCase(String.valueOf(historyModel.channelId))) {
                        List<Genre> genreList = getGenresById(radioStation.getGenresIds());
                        List<String> props = new ArrayList<>();
                        if (genreList != null) {
                            for (Genre genre : genreList) {
                                props.add(genre.getProperName());
                            }
                        }

                        radioStation.setGenres_en(props);
                        radioStation.setGenres_ru(props);

                        allResultsList.add(radioStation);
                        count++;
                    }
                }
            }

            // The count is taken before duplicates are removed, so it can be larger than the list
            // that is reported.
            setCountStations(count);

            // removeRepeatedItems keeps the last occurrence of a repeated station, which after the
            // reverse in onPostExecute becomes the first.
            return removeRepeatedItems(allResultsList);
        }


        @Override
        protected void onPostExecute(List<RadioStation> radioStations) {
            super.onPostExecute(radioStations);

            if (radioStations == null) {
                readHistoryDataBaseCallback.onError(new Throwable("NULL STATIONS"));
            } else {
                // Reversing in place happens on the main thread just before delivery, turning
                // ascending priority into descending.
                Collections.reverse(radioStations);

                readHistoryDataBaseCallback.onResult(radioStations, getCountStations());
            }
        }

        public int getCountStations() {
            return countStations;
        }

        public void setCountStations(int countStations) {
            this.countStations = countStations;
        }
    }

    /**
     * Removes an element whenever it still occurs more than once, scanning forward, so the last
     * copy of each repeat survives. For [A, B, A]: the first A occurs twice and is removed,
     * leaving [B, A]; then B and A occur once. Equality is RadioStation's own, and the given list
     * is changed and returned.
     */
    public List<RadioStation> removeRepeatedItems(List<RadioStation> listWithDuplicates) {
        ListIterator<RadioStation> it = listWithDuplicates.listIterator();
        while (it.hasNext()) {
            if (Collections.frequency(listWithDuplicates, it.next()) > 1) {
                it.remove();
            }
        }

        return listWithDuplicates;
    }

    /**
     * Starts a history read with no fetch gate; any running history task is cancelled so only the
     * newest reports.
     */
    public void readHistory(ReadHistoryDataBaseCallback callback, short observerId, FillDataBaseFinished fillDataBaseFinished) {
        this.readHistoryDataBaseCallback = callback;
        Log.d("pcradio", "FETCH = " + jsonManager.isFetchNow());

        if (readHistory != null) {
            readHistory.cancel(true);
            readHistory = null;
        }

        readHistory = new ReadHistory();

        readHistory.execute();
    }

    /**
     * Starts a read of the user's saved channels with no fetch gate, cancelling any running one
     * first.
     */
    public void readMyChannels(ReadMyChannelsDataBaseCallback callback, short observerId, FillDataBaseFinished fillDataBaseFinished) {
        this.readMyChannelsDataBaseCallback = callback;
        Log.d("pcradio", "FETCH = " + jsonManager.isFetchNow());

        if (readMyChannels != null) {
            readMyChannels.cancel(true);
            readMyChannels = null;
        }

        readMyChannels = new ReadMyChannels();

        readMyChannels.execute();
    }

    /**
     * Enriches each saved channel with country name, city names, genres with their subgenres and a
     * comma-joined subgenre string, then removes repeats and reports.
     */
    class ReadMyChannels extends AsyncTask<Void, Void, List<RadioStation>> {
        private int countStations;

        @Override
        protected List<RadioStation> doInBackground(Void... voids) {
            List<RadioStation> channels = StoreUserData.getInstance().loadChannels();

            if (channels == null) {
                channels = new ArrayList<>();
            }

            Log.e("pcradio", "READ CHANNELS TASK START = " + channels.size());

            int count = 0;

            List<RadioStation> allResultsList = new ArrayList<>();

            for (RadioStation channel : channels) {
                List<String> citiesIds = channel.getCitiesIds();

                // getCountryById returns an empty Country when the id is unknown; null appears
                // only before initDataBase, and the fallback further down covers that case.
                Country country = getCountryById(channel.getCountryId());
                List<Genre> genreList;
                // Any failure while resolving genres or their subgenres leaves this channel with
                // no genres instead of failing the whole task.
                try {
                    genreList = getGenresById(channel.getGenresIds());
                    if (genreList != null) {
                        for (int i = 0; i < genreList.size(); i++) {
                            Genre currentGenre = genreList.get(i);

                            List<String> subgenreIdsList;
                            SubgenresByGenres subgenresByGenres = getSubgenreByGenreId(currentGenre.getTextId());

                            if (subgenresByGenres == null) {
                                subgenreIdsList = new ArrayList<>();
                            } else {
                                subgenreIdsList = subgenresByGenres.getSubgenresIds();
                            }

                            // Each genre's subgenres come from the mapping table for that genre,
                            // independent of the channel's own subgenre list read next.
                            currentGenre.setSubgenres(subgenreIdsList.size() > 0 ? getSubgenresById(subgenreIdsList) : new ArrayList<Subgenre>());

                            genreList.set(i, currentGenre);
                        }
                    }
                } catch (Throwable e) {
                    genreList = new ArrayList<>();
                }
                // The channel's own subgenres are resolved separately; a failure gives an empty
                // list.
                List<Subgenre> subgenreList;
                try {
                    subgenreList = getSubgenresById(channel.getSubgenresIds());
                } catch (Throwable e) {
                    subgenreList = new ArrayList<>();
                }

                List<String> props = new ArrayList<>();
                if (genreList != null) {
                    for (Genre genre : genreList) {
                        props.add(genre.getProperName());
                    }
                }

                // Names are joined with "," and no spaces or trailing comma: two subgenres give
                // "A,B".
                String parsedSubgenres = "";
                if (subgenreList != null) {
                    for (int i = 0; i < subgenreList.size(); i++) {
                        Subgenre subgenre = subgenreList.get(i);
                        boolean hasNext = i + 1 < subgenreList.size();
                        parsedSubgenres += subgenre.getProperName() + (hasNext ? "," : "");
                    }
                }

                // Stands in for a country when none was returned, with fixed English and Russian
                // names.
                if (country == null) {
                    country = new Country();
                    country.setNameEng("All");
                    country.setNameRus("Все");
                }

                // Each city id is looked up one row at a time; names are joined with "," like the
                // subgenres.
                String citiesNames = "";
                for (int i = 0; i < citiesIds.size(); i++ ){
                    City city = getCityById(citiesIds.get(i));
                    boolean hasNext = i + 1 < citiesIds.size();
                    citiesNames += city.getProperName() + (hasNext ? "," : "");
                }

                // The same genre and subgenre text goes into both language fields of the channel.
                channel.setGenresList(genreList);
                channel.setCitiesName(citiesNames);
                channel.setCountriesName(country.getProperName());
                channel.setParsedSubGenresRu(parsedSubgenres);
                channel.setParsedSubGenresEn(parsedSubgenres);
                channel.setGenres_en(props);
                channel.setGenres_ru(props);

                allResultsList.add(channel);
                count++;
            }

            setCountStations(count);

            return removeRepeatedItems(allResultsList);
        }


        public int getCountStations() {
            return countStations;
        }

        public void setCountStations(int countStations) {
            this.countStations = countStations;
        }

        @Override
        protected void onPostExecute(List<RadioStation> radioStations) {
            super.onPostExecute(radioStations);

            if (radioStations == null) {
                readMyChannelsDataBaseCallback.onError(new Throwable("NULL STATIONS"));
            } else {
                readMyChannelsDataBaseCallback.onResult(radioStations, getCountStations());
            }
        }
    }

    /**
     * Passes the shared writable handle to the helper's recreateDataBase; does nothing before
     * initDataBase.
     */
    public void recreateDataBase() {
        if (dataBaseHelper != null && database != null) {
            dataBaseHelper.recreateDataBase(database);
        }
    }

    /**
     * Clears the stations table through the helper on the shared handle; updateStations calls it
     * inside its own transaction, and it does nothing before initDataBase.
     */
    public void recreateStations() {
        if (dataBaseHelper != null && database != null) {
            dataBaseHelper.clearRadioStations(database);
        }
    }

    /**
     * True while the JSON manager reports a fetch in progress, the same test the gated read*
     * methods use.
     */
    public boolean isFetch() {
        return jsonManager.isFetchNow();
    }

    /**
     * Registers an observer with the media controller directly, without starting any read.
     */
    public void addObserver(short id, FillDataBaseFinished fillDataBaseFinished) {
        mediaController.registerObserverForFillDataBaseFinishedCallback(id, fillDataBaseFinished);
    }

    public List<Genre> getAllGenresCache() {
        return allGenresCache;
    }

    /**
     * An empty list is stored as null so genre lookups fall back to SQL; null also clears the
     * cache. A non-empty list is kept as the same object, not copied.
     */
    public void setAllGenresCache(List<Genre> genreList) {
        this.allGenresCache = genreList != null && genreList.size() <= 0 ? null : genreList;
    }

    /**
     * An empty list is stored as null so station reads fall back to SQL; a non-empty list is kept
     * by reference, so later changes to it show in every cached read.
     */
    public void setAllStationCache(List<RadioStation> radioStationList) {
        allStationCache = radioStationList != null && radioStationList.size() <= 0 ? null : radioStationList;
    }

    public List<RadioStation> getAllStationCache() {
        return allStationCache;
    }

    /**
     * Null until initDataBase has run.
     */
    public DataBaseHelper getDataBaseHelper() {
        return dataBaseHelper;
    }
}
