/*
 * Defines the schema of the Stations SQLite database: a radio stations table, country, city, genre
 * and subgenre lookup tables, two mapping tables and an Info table. SQLiteOpenHelper calls
 * onCreate on first open to run the eight create statements. It calls onUpgrade when the stored
 * version is lower than DATA_BASE_VERSION, and that drops every table and rebuilds it empty.
 * clearTable, clearRadioStations and recreateDataBase delete rows but keep the schema.
 */
package data_base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseHelper extends SQLiteOpenHelper {
    /* START LOAD ROWS COUNT PARAMS */
    public static String DATA_BASE_LOAD_ROWS_COUNT = "20";
    /* END LOAD ROWS COUNT PARAMS */

    /* START BASIC DATABASE PARAMS*/
    public static int DATA_BASE_VERSION = 21;
    /**
     * Passed to the constructor with DATA_BASE_VERSION; raising that version on an installed
     * database runs onUpgrade, which loses every stored row.
     */
    public static String DATA_BASE_NAME = "Stations";
    public static String DATA_BASE_STATIONS_TABLE = "RadioStations";
    public static String DATA_BASE_INFO_TABLE = "Info";
    public static String DATA_BASE_INFO_TABLE_DEFAULT_ID = "1994";
    /* END BASIC DATABASE PARAMS */

    /* START ADDITIONAL DATABASE TABLE PARAMS*/
    public static String DATA_BASE_COUNTRY_TABLE = "Country";
    public static String DATA_BASE_CITY_TABLE = "City";
    public static String DATA_BASE_GENRE_TABLE = "Genre";
    public static String DATA_BASE_SUBGENRE_TABLE = "Subgenre";
    public static String DATA_BASE_CITIES_BY_COUNTRY_TABLE = "CitiesByCountry";
    public static String DATA_BASE_SUBGENRES_BY_GENRES_TABLE = "SubgenresByGenres";
    /* END ADDITIONAL DATABASE TABLE PARAMS */

    /* START DATABASE TABLES PARAMS */
    private String CREATE_RADIO_STATIONS_TABLE = "create table " + DATA_BASE_STATIONS_TABLE + " " +
            "(id text," +
            "name text COLLATE NOCASE," +
            "name_ru text COLLATE NOCASE," +
            "stream text," +
            "logo text," +
            "descr text," +
            "descr_ru text," +
            "cities_ids text," +
            "country_id text," +
            "genres_ids text," +
            "subgenres_ids text" + ");";
    /**
     * None of the create statements declares a primary key or unique constraint, so duplicate ids
     * are accepted; in the stations table only name and name_ru use COLLATE NOCASE, so comparisons
     * and ORDER BY on those two ignore ASCII letter case.
     */
    private String CREATE_SUBGENRES_BY_GENRES_TABLE = "create table " + DATA_BASE_SUBGENRES_BY_GENRES_TABLE + " " +
            "(id text," +
            "subgenresIds text" + ");";
    private String CREATE_CITIES_BY_COUNTRY_TABLE = "create table " + DATA_BASE_CITIES_BY_COUNTRY_TABLE + " " +
            "(id text," +
            "citiesIds text" + ");";
    private String CREATE_COUNTRY_TABLE = "create table " + DATA_BASE_COUNTRY_TABLE + " " +
            "(id text," +
            "country text," +
            "country_ru text" + ");";
    private String CREATE_CITY_TABLE = "create table " + DATA_BASE_CITY_TABLE + " " +
            "(id text," +
            "city text," +
            "city_ru text" + ");";
    private String CREATE_GENRE_TABLE = "create table " + DATA_BASE_GENRE_TABLE + " " +
            "(id text," +
            "genre text," +
            "genre_ru text" + ");";
    private String CREATE_SUBGENRE_TABLE = "create table " + DATA_BASE_SUBGENRE_TABLE + " " +
            "(id text," +
            "subgenre text," +
            "subgenre_ru text" + ");";
    /**
     * The create strings are instance fields, so each is built from the table-name statics as they
     * stand when the helper is constructed, while onUpgrade and clearTable read the statics at
     * call time.
     */
    private String CREATE_INFO_TABLE = "create table " + DATA_BASE_INFO_TABLE + " " +
            "(id text," +
            "rus_version integer," +
            "eng_version integer" + ");";
    /* END DATABASE TABLES PARAMS */


    public DataBaseHelper(Context context) {
        super(context, DATA_BASE_NAME, null, DATA_BASE_VERSION);
    }


    /**
     * Очищаем таблицу радиостанций
     */
    public void clearRadioStations(SQLiteDatabase db) {
        clearTable(db, DATA_BASE_STATIONS_TABLE);
    }

    /**
     * Очищаем таблицу по имени
     */
    public void clearTable(SQLiteDatabase db, String tableName) {
        // A DELETE with no WHERE empties the table but keeps its columns; tableName goes into the
        // SQL unquoted, so it must name an existing table or execSQL throws an SQLiteException.
        db.execSQL("DELETE FROM " + tableName);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file has no schema yet, inside a
     * transaction it manages, so a failing statement leaves no half-built set of tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("pcradio", "--- onCreate database ---");
        /* START CREATE TABLES */
        db.execSQL(CREATE_RADIO_STATIONS_TABLE);
        db.execSQL(CREATE_SUBGENRES_BY_GENRES_TABLE);
        db.execSQL(CREATE_CITIES_BY_COUNTRY_TABLE);

        /* START CREATE ADDITIONAL TABLES */
        db.execSQL(CREATE_COUNTRY_TABLE);
        db.execSQL(CREATE_CITY_TABLE);
        db.execSQL(CREATE_GENRE_TABLE);
        db.execSQL(CREATE_SUBGENRE_TABLE);
        db.execSQL(CREATE_INFO_TABLE);
        /* END CREATE ADDITIONAL TABLES */
        /* END CREATE TABLES */
    }

    /**
     * oldVersion and newVersion are ignored, so an upgrade by even one version, for example 20 to
     * 21, drops all eight tables with their data before onCreate rebuilds them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("pcradio", "--- onUpgrade database ---");

        /* START DROP TABLES */
        db.execSQL("DROP TABLE IF EXISTS " + DATA_BASE_GENRE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DATA_BASE_SUBGENRE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DATA_BASE_COUNTRY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DATA_BASE_CITY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DATA_BASE_CITIES_BY_COUNTRY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DATA_BASE_SUBGENRES_BY_GENRES_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DATA_BASE_STATIONS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DATA_BASE_INFO_TABLE);
        /* END DROP TABLES*/

        onCreate(db);
    }

    /**
     * Deletes the rows of all eight tables instead of dropping them, so schema and version stay as
     * they are; each DELETE runs on its own, so if one throws, the tables before it are already
     * empty unless the caller wraps this in a transaction.
     */
    public void recreateDataBase(SQLiteDatabase db) {
        clearTable(db, DATA_BASE_GENRE_TABLE);
        clearTable(db, DATA_BASE_SUBGENRE_TABLE);
        clearTable(db, DATA_BASE_COUNTRY_TABLE);
        clearTable(db, DATA_BASE_CITY_TABLE);
        clearTable(db, DATA_BASE_CITIES_BY_COUNTRY_TABLE);
        clearTable(db, DATA_BASE_SUBGENRES_BY_GENRES_TABLE);
        clearTable(db, DATA_BASE_STATIONS_TABLE);
        clearTable(db, DATA_BASE_INFO_TABLE);
    }
}
