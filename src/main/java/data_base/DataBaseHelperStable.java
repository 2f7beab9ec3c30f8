/*
 * Stores favourites and history in a separate OrmLite database file, so they are kept when the
 * stations database is dropped or cleared. OrmLite calls onCreate once to build the
 * FavouritesModel and HistoryModel tables from those two classes. getFavoritesDao and
 * getHistoryDao create their DAO on first use and reuse it until close resets the cache.
 */
package data_base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import data_base.models.orm.FavouritesModel;
import data_base.models.orm.HistoryModel;

import java.sql.SQLException;

/**
 * База данных для стабильных данных. Которые не удаляются после обновления базы с радио станциями
 */
public class DataBaseHelperStable extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "data_base_stable.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Cached DAO; null means it has not been fetched yet or close has reset it.
     */
    private RuntimeExceptionDao<FavouritesModel, Integer> favoritesDao = null;
    private RuntimeExceptionDao<HistoryModel, Integer> historyDao = null;

    public DataBaseHelperStable(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            Log.i(DataBaseHelperStable.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, FavouritesModel.class);
            TableUtils.createTable(connectionSource, HistoryModel.class);
        } catch (SQLException e) {
            Log.e(DataBaseHelperStable.class.getName(), "Can't create database", e);
            // The SQLException is logged and rethrown unchecked because the onCreate signature
            // allows no checked exception, so the database open that triggered it fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DataBaseHelperStable.class.getName(), "onUpgrade");
            // Once DATABASE_VERSION is raised above a device's stored version, both tables and all
            // their rows are dropped, with true telling OrmLite to ignore errors such as a missing
            // table, and onCreate recreates them empty.
            TableUtils.dropTable(connectionSource, FavouritesModel.class, true);
            TableUtils.dropTable(connectionSource, HistoryModel.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(DataBaseHelperStable.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        super.close();
        // Cleared so the next getFavoritesDao and getHistoryDao calls fetch new DAOs after the
        // helper is closed.
        favoritesDao = null;
        historyDao = null;
    }

    public RuntimeExceptionDao<FavouritesModel, Integer> getFavoritesDao() throws SQLException {
        // The first call asks OrmLite for a RuntimeExceptionDao, whose methods rethrow
        // SQLException unchecked; later calls return that same instance.
        if (favoritesDao == null) {
            favoritesDao = getRuntimeExceptionDao(FavouritesModel.class);
        }
        return favoritesDao;
    }

    public RuntimeExceptionDao<HistoryModel, Integer> getHistoryDao() throws SQLException {
        if (historyDao == null) {
            historyDao = getRuntimeExceptionDao(HistoryModel.class);
        }
        return historyDao;
    }
}
