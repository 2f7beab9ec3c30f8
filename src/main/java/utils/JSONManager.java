/*
 * Downloads a zipped station list for the "ru" or "en" locale, unpacks it into a cache directory
 * and loads it into the database through DataBaseClient, reporting progress to registered
 * observers. startDownloadJSON picks the file names and the primary URL, and execute starts the
 * download Runnable on its own thread after a short delay. The Runnable switches to the backup URL
 * on a non-200 answer, skips the work when the saved Last-Modified value and the locale's database
 * flag both match, and otherwise saves the archive. Success then runs tryToExtractFile,
 * readFromDir and the JSONParser task, which fills the tables and notifies observers and
 * MediaController.
 */
package utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import data_base.models.CitiesByCountry;
import data_base.models.City;
import data_base.models.Country;
import data_base.models.Genre;
import data_base.models.RadioStation;
import data_base.models.Subgenre;
import data_base.models.SubgenresByGenres;

import interfaces.DownloadFileProgressCallback;
import interfaces.callbacks.StartMainCallback;
import interfaces.constants.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import media.MediaController;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import requests.DataBaseClient;

public class JSONManager {

    private static final String TAG_PLAYER = "streamlist";
    /**
     * Key passed to StoreUserData.getCacheFileDir in the constructor to pick the directory that
     * holds both the downloaded archive and the extracted JSON.
     */
    private static final short TMP_JSON_STR_FILE_DIR = Constants.CACHE_FOR_ACRHIVE_DIR;

    /**
     * Milliseconds that execute waits on the main looper before it starts the download thread.
     */
    private static final int START_DOWNLOADING_DELAY = 500;
    private static JSONManager jsonManager;
    /**
     * Size of the read buffer; each read of up to 5120 bytes is written out and reported to
     * observers as one progress step.
     */
    private static final int READ_BYTES_MAX_SIZE = 5 * 1024;
    /**
     * Applied in tryToExtractFile only when zip4j reports the archive as encrypted.
     */
    private static final String PASSWORD = "ARCHIVE_PASSWORD_PLACEHOLDER";

    // The hosts can be pointed elsewhere (e.g. a local stand-in) with the system properties below.
    private static final String PRIMARY_HOST = System.getProperty("pcradio.primary_host", "http://stream.primary-list.example");
    private static final String BACKUP_HOST = System.getProperty("pcradio.backup_host", "http://stream.backup-list.example");

    /**
     * Primary archive URLs; the download Runnable compares fileUrl against these two to decide
     * whether a failed request may fall back to the backup host.
     */
    private static final String FULL_JSON_URL_RU = PRIMARY_HOST + "/list/list_ru/list_ru.zip";
    private static final String FULL_JSON_URL_EN = PRIMARY_HOST + "/list/list_en/list_en.zip";

    /**
     * Backup archive URLs chosen by startDownloadRezJSON; a failure on one of these ends the
     * attempt with an error instead of another retry.
     */
    private static final String REZ_JSON_URL_RU = BACKUP_HOST + "/list/list_ru/list_ru.zip";
    private static final String REZ_JSON_URL_EN = BACKUP_HOST + "/list/list_en/list_en.zip";

    /**
     * Observers keyed by a caller-chosen short. A concurrent map is used because registration and
     * notification happen on different threads; it is null until the first registration and again
     * after clearAllObservers.
     */
    private ConcurrentHashMap<Short, DownloadFileProgressCallback> progressObservers;
    private String currDate = "";

    private JSONParser jsonParser;
    private List<Country> countries = new ArrayList<>();
    private List<City> cities = new ArrayList<>();
    private List<Genre> genres = new ArrayList<>();
    private List<Subgenre> subgenres = new ArrayList<>();
    private List<RadioStation> stations = new ArrayList<>();
    private List<SubgenresByGenres> subgenresWithGenres;
    private List<CitiesByCountry> cititesWithCountry;

    /**
     * Body of the download thread: requests fileUrl, decides from the response whether a fresh
     * archive is needed, writes it to archiveDir + fileName and hands it on to
     * setDownloadingFinished. A run either ends in setDownloadingFinished, switches to the backup
     * URL, or, when another download has replaced it, returns without reporting.
     */
    private Runnable download = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG_PLAYER, "IS DATA FETCH = " + isFetchNow);
            try {
                URL url = new URL(fileUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // Any status other than 200 ends this run before any file is touched.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.d(TAG_PLAYER, "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage());

                    // fall back to the reserve server once the primary one fails
                    if (fileUrl.equalsIgnoreCase(FULL_JSON_URL_RU) || fileUrl.equalsIgnoreCase(FULL_JSON_URL_EN)) {
                        // Starts a new run against the backup host with the same locale; this
                        // thread then returns.
                        startDownloadRezJSON(locale);
                    } else {
                        setDownloadingFinished(true);
                    }
                    return;
                }

                File file = new File(archiveDir + fileName);
                Log.d(TAG_PLAYER, "CHECK HEADER");
                String recordDate = storeUserData.getArchiveDate();

                recordDate = storeUserData.getArchiveDate();

                // Last-Modified is cut after its second colon, so a value shaped like "Day, DD Mon
                // YYYY HH:MM:SS GMT" keeps "Day, DD Mon YYYY HH:MM", and the seconds and zone text
                // never take part in the comparison. A missing header becomes an empty string,
                // which has no colon and is kept as it is.
                String serverDate = connection.getHeaderField("Last-Modified");
                if (serverDate == null) {
                    serverDate = "";
                }
                String[] dateData = serverDate.split(":");
                if (dateData != null && dateData.length >= 2) {
                    serverDate = dateData[0] + ":" + dateData[1];
                }


                Log.d(TAG_PLAYER, "saved date = " + recordDate + " curr date = " + serverDate);
                Log.d(TAG_PLAYER, "record file = " + file + " isExist = " + file.exists());

                // The archive counts as current only when this truncated header equals the value
                // saved by the previous download, compared ignoring case.
                boolean isExist = recordDate.equalsIgnoreCase(serverDate);

                // Even a current archive is fetched again when the database has no content flag
                // for this locale. When nothing needs doing, the run ends through the error path
                // of setDownloadingFinished, so observers get a report with the error flag and
                // nothing is extracted.
                if (isExist && isDataFull(locale)) {
                    Log.d(TAG_PLAYER, "DATE IS EQUALS...");
                    setDownloadingFinished(true);
                    return;
                }

                isFetchNow = true;
                // A changed server date rebuilds the database before the new archive is written;
                // an unchanged date with missing locale data keeps the existing tables.
                if (!isExist) {
                    DataBaseClient.get().recreateDataBase();
                }

                /* server answered HTTP_OK */
                Log.d(TAG_PLAYER, "SAVE NEW DATA MOD");
                storeUserData.setArchiveDate(serverDate);
                InputStream input = connection.getInputStream();
                // getContentLength gives -1 when the server sends no length, and that value is
                // passed to observers as the maximum.
                maxContentLength = connection.getContentLength();
                if (!file.exists()) {
                    file.createNewFile();
                }
                Log.d(TAG_PLAYER, "file = " + file.getAbsolutePath());
                // The false flag opens the file for overwriting, so a shorter new archive leaves
                // no bytes of an older one behind.
                FileOutputStream output = new FileOutputStream(file, false);
                byte data[] = new byte[READ_BYTES_MAX_SIZE];
                bytesCounter = 0;


                Log.d(TAG_PLAYER, "DOWNLOADING...File size = " + maxContentLength);
                // A download that was stopped, or that a newer one replaced, leaves the loop.
                while ((bytesCounter = input.read(data)) >= 0) {
                    if (isStopped || downloadThread != Thread.currentThread()) {
                        break;
                    }
                    output.write(data, 0, bytesCounter);
                    // Progress is the file's size on disk after each write rather than a running
                    // sum of bytesCounter.
                    currContentLength = (int) file.length();
                    notifyAllObserversForDownloadProgress(currContentLength, maxContentLength, false);
                    Log.d(TAG_PLAYER, "FILE LENGTH = " + file.length());
                }
                output.flush();
                output.close();
                input.close();
                connection.disconnect();
                Log.d(TAG_PLAYER, "FINISH DOWNLOADING = " + file.length());
                // A stopped download leaves its unfinished archive to the newer one.
                if (downloadThread == Thread.currentThread()) {
                    setDownloadingFinished(false);
                }
            } catch (Exception e) {
                // Any exception, network or file, is reported to observers with the error flag,
                // after which the observers are dropped.
                Log.d(TAG_PLAYER, "ERROR DOWNLOADING = " + e.toString());
                setDownloadingFinished(true);
            }
        }
    };

    private String archiveDir;
    private String fileName;
    private String fileJSONName;
    private String fileUrl;
    private String locale;
    private Context context;
    private StartMainCallback startMainCallback;

    /**
     * Lazily creates the single instance; synchronized so that two first callers can't create two.
     */
    public static synchronized JSONManager getJsonManager() {
        if (jsonManager == null) {
            jsonManager = new JSONManager();
        }
        return jsonManager;
    }

    /**
     * Removes every '[' and ']' anywhere in the string, including inside values; for example
     * "[1,2]" becomes "1,2".
     */
    public static String replacedString(String string) {
        string = string.replaceAll("\\]", "");
        return string.replaceAll("\\[", "");
    }

    /**
     * Flattens one JSON object into string pairs: each value goes through toString and
     * replacedString, so an array value [3,7] is stored as "3,7" while a nested object keeps its
     * braces. The parser uses it for the country-to-cities and genre-to-subgenres objects.
     */
    public static Map<String, String> toMap(JSONObject object) throws JSONException {
        Map<String, String> map = new HashMap<>();
        Iterator keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = (String) keysItr.next();
            String field = object.get(key).toString();
            field = replacedString(field);
            map.put(key, field);
        }
        return map;
    }

    private boolean isFinished = true;

    /**
     * Starts true, so no download counts as running until execute clears it; the download loop
     * checks it between chunks.
     */
    private boolean isStopped = true;
    // The thread of the current download; stopDownloadingIfNeeded clears it, so an older thread
    // sees that it was stopped even after the next execute resets isStopped.
    private volatile Thread downloadThread;
    /**
     * Values reported to progress observers; written from the download thread and read by others
     * through the getters.
     */
    private int currContentLength;
    /**
     * Holds the byte count of the last read, or -1 once the stream has ended.
     */
    private int bytesCounter;
    private int maxContentLength;
    /**
     * True while the store is being filled; execute sets it when the locale has no data, and the
     * failure and completion paths of download, extraction and parsing reset it.
     */
    private boolean isFetchNow;
    private StoreUserData storeUserData;
    private MediaController mediaController;


    /**
     * Defaults to the Russian archive, so the fields are usable before any startDownloadJSON call.
     */
    private JSONManager() {
        this.storeUserData = StoreUserData.getInstance();
        mediaController = MediaController.getInstance();
        archiveDir = storeUserData.getCacheFileDir(TMP_JSON_STR_FILE_DIR);
        isFetchNow = false;
        fileName = "ArchiveRu.zip";
        fileJSONName = "list_ru.json";
        fileUrl = FULL_JSON_URL_RU;
        locale = "ru";
    }

    /**
     * Drops the whole map rather than emptying it; registerObserverForDownloadProgress creates a
     * new one on its next call.
     */
    private void clearAllObservers() {
        if (progressObservers != null) {
            progressObservers.clear();
            progressObservers = null;
        }
    }

    /**
     * Resets the flags for a new run and schedules the download thread on the main looper, then
     * runs the start callback synchronously in the caller's thread; the callback fires once, since
     * it is cleared after use. A previous thread is not joined; it notices the replacement through
     * downloadThread.
     */
    public void execute() {
        isFetchNow = false;
        isFinished = false;
        isStopped = false;
        currDate = storeUserData.getArchiveDate();
        // isFetchNow reports true at once when this locale has no data yet, before the first byte
        // arrives.
        isFetchNow = !isDataFull(locale);

        // Started after START_DOWNLOADING_DELAY, so the pages statMain builds register for progress
        // (and so see an early failure) first.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Recording the thread before starting it lets the loop compare itself with
                // downloadThread and stop as soon as a later call replaces it.
                downloadThread = new Thread(download);
                downloadThread.start();
            }
        }, START_DOWNLOADING_DELAY);
        if (startMainCallback != null) {
            startMainCallback.statMain();
            startMainCallback = null;
        }
    }

    public int getCurrContentLength() {
        return currContentLength;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    public int getMaxContentLength() {
        return maxContentLength;
    }

    public List<RadioStation> getStations() {
        return stations;
    }

    public List<Subgenre> getSubgenres() {
        return subgenres;
    }

    /**
     * Reads the per-locale content flags from DataBaseClient.readInfo; any locale other than "en",
     * compared ignoring case, is checked at index 0. For example flags [1, 0] give true for "ru"
     * and false for "en", and a null list or one too short for the index gives false.
     */
    public boolean isDataFull(String locale) {
        boolean isEnLocale = false;
        if (locale.equalsIgnoreCase("en")) {
            isEnLocale = true;
        }

        List<Integer> tempArr = DataBaseClient.get().readInfo();
        if (tempArr == null) {
            return false;
        }

        // index 0 holds the "ru" content flag, index 1 the "en" one
        for (int i = 0; i < tempArr.size(); i++) {
            if (i == (isEnLocale ? 1 : 0) && tempArr.get(i) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any locale's flag equals 1; for example [0, 1] gives true, while an empty or null
     * list gives false.
     */
    public boolean isDataNotEmpty() {
        List<Integer> tempArr = DataBaseClient.get().readInfo();
        if (tempArr == null) {
            return false;
        }

        for (int i = 0; i < tempArr.size(); i++) {
            if (tempArr.get(i) == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean isFetchNow() {
        return isFetchNow;
    }

    /**
     * Callbacks run on the calling thread, which in this class is the download thread or the
     * parser's background thread, so UI work inside them has to be posted to the main thread.
     */
    public void notifyAllObserversForDownloadProgress(int curr, int max, boolean isError) {
        if (progressObservers == null) {
            return;
        }
        Log.d(TAG_PLAYER, "UPDATE OBS = " + progressObservers.size());
        if (progressObservers.size() <= 0) {
            return;
        }
        for (Map.Entry<Short, DownloadFileProgressCallback> item : progressObservers.entrySet()) {
            DownloadFileProgressCallback callback = item.getValue();
            Log.d(TAG_PLAYER, "UPDATE OBS");
            callback.updateProgress(curr, max, isError);
        }
    }

    /**
     * Cancels any parser still held before starting a new one, so at most one JSONParser is
     * referenced at a time; it runs after a successful extraction.
     */
    public void readFromDir() {
        if (jsonParser != null) {
            jsonParser.cancel(true);
            jsonParser = null;
        }
        jsonParser = new JSONParser();
        jsonParser.execute();
    }

    /**
     * A second registration with the same key replaces the first callback.
     */
    public void registerObserverForDownloadProgress(short key, DownloadFileProgressCallback callback) {
        Log.d(TAG_PLAYER, "REGISTER OBSERVER");
        if (progressObservers == null) {
            progressObservers = new ConcurrentHashMap<>();
        }
        progressObservers.put(key, callback);
    }

    /**
     * Deletes both locale JSON files regardless of which one was extracted; the zip archive itself
     * stays in place.
     */
    public void removeExtractedFile() {
        File file = new File(archiveDir + "list_ru.json");
        if (file.exists()) {
            file.delete();
        }
        file = new File(archiveDir + "list_en.json");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Stored until the next execute, which calls statMain once and then clears it.
     */
    public void setCallback(StartMainCallback startMainCallback) {
        this.startMainCallback = startMainCallback;
    }

    public void setCurrContentLength(int curr) {
        currContentLength = curr;
    }

    /**
     * With isError true, observers get one final report with the error flag and are then dropped;
     * otherwise the downloaded archive is extracted and parsed, and observers hear the outcome
     * from the parser.
     */
    public void setDownloadingFinished(boolean isError) {
        if (isError) {
            notifyAllObserversForDownloadProgress(currContentLength, maxContentLength, true);
            clearAllObservers();
        }
        isFinished = true;
        if (!isError) {
            tryToExtractFile();
        } else {
            isFetchNow = false;
        }
    }

    public void setMaxContentLength(int max) {
        maxContentLength = max;
    }

    /**
     * Stops any running download first, then selects the archive name, JSON name and primary URL
     * for "ru" or "en"; any other locale keeps the names and URL of the previous call while
     * this.locale still changes.
     */
    public void startDownloadJSON(String locale, Context context) {
        stopDownloadingIfNeeded();
        this.context = context;
        this.locale = locale;
        if (this.locale.equalsIgnoreCase("ru")) {
            fileName = "ArchiveRu.zip";
            fileJSONName = "list_ru.json";
            fileUrl = FULL_JSON_URL_RU;
        } else if (this.locale.equalsIgnoreCase("en")) {
            fileName = "ArchiveEn.zip";
            fileJSONName = "list_en.json";
            fileUrl = FULL_JSON_URL_EN;
        }

        execute();
    }

    /**
     * Same selection as startDownloadJSON but with the backup URLs, and it keeps the stored
     * context; the download Runnable calls it after a non-200 answer from the primary host.
     */
    public void startDownloadRezJSON(String locale) {
        stopDownloadingIfNeeded();
        this.locale = locale;
        if (this.locale.equalsIgnoreCase("ru")) {
            fileName = "ArchiveRu.zip";
            fileJSONName = "list_ru.json";
            fileUrl = REZ_JSON_URL_RU;
        } else if (this.locale.equalsIgnoreCase("en")) {
            fileName = "ArchiveEn.zip";
            fileJSONName = "list_en.json";
            fileUrl = REZ_JSON_URL_EN;
        }
        execute();
    }

    /**
     * The running thread sees this only between reads, so a blocked read delays the stop until it
     * returns.
     */
    public void stopDownloadingIfNeeded() {
        isStopped = true;
        downloadThread = null;
    }

    /**
     * Without an archive on disk the fetch just ends. Every entry is checked before anything is
     * written, so one entry that resolves outside archiveDir rejects the whole archive.
     */
    public void tryToExtractFile() {
        final File file = new File(archiveDir + fileName);
        if (!file.exists()) {
            isFetchNow = false;
            return;
        }
        Log.d(TAG_PLAYER, "try to extract");
        try {
            ZipFile zipFile = new ZipFile(file);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(PASSWORD);
            }
            File baseDir = new File(archiveDir);
            for (Object item : zipFile.getFileHeaders()) {
                FileHeader header = (FileHeader) item;
                if (!isInsideDir(baseDir, header.getFileName())) {
                    throw new ZipException("Entry outside destination: " + header.getFileName());
                }
            }
            // Parsing in JSONParser starts only after all entries are written.
            zipFile.extractAll(archiveDir);
            readFromDir();
        } catch (ZipException e) {
            removeExtractedFile();
            isFetchNow = false;
            Log.d(TAG_PLAYER, "ERROR EXTRACT = " + e.toString());
        }
    }

    /**
     * Resolves both paths canonically, so ".." segments and links are followed before comparing.
     * With base /cache/list, an entry "../x" resolves to /cache/x and is rejected; appending the
     * separator also rejects a sibling such as /cache/listing, which shares the text prefix.
     */
    private static boolean isInsideDir(File baseDir, String entryName) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = new File(baseDir, entryName).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unknown keys and an absent map are ignored.
     */
    public void unregisterObserverForDownloadProgress(short key) {
        Log.d(TAG_PLAYER, "UNREGISTER OBSERVER");
        if (progressObservers == null) {
            return;
        }
        DownloadFileProgressCallback callback = progressObservers.get(key);
        if (callback != null) {
            progressObservers.remove(key);
        }
    }

    /**
     * Loads the extracted JSON for the current locale into the database on an AsyncTask background
     * thread and finishes the fetch; it reads archiveDir, fileJSONName, locale and
     * maxContentLength from the enclosing instance at run time.
     */
    class JSONParser extends AsyncTask< String, Void, Void > {

        @Override
        protected Void doInBackground(String... params) {

            DataBaseClient dataWorker = DataBaseClient.get();

            try {
                // Maps the whole file read-only and decodes it with the platform default charset
                // into one string.
                FileInputStream stream = new FileInputStream(new File(archiveDir + fileJSONName));
                String jsonStr = null;
                try {
                    FileChannel fc = stream.getChannel();
                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    jsonStr = Charset.defaultCharset().decode(bb).toString();
                }
                finally {
                    stream.close();
                }

                JSONObject jsonObj = null;
                JSONArray populationObj;

                long start = System.currentTimeMillis();

                // With the info table present, each list is updated for this locale; otherwise the
                // two relation maps and all five lists are inserted as new.
                boolean isTableExist = dataWorker.isInfoTableExist();
                if (isTableExist) {
                    Log.d(TAG_PLAYER, "-- UPDATE TABLES --");
                    Log.d(TAG_PLAYER, "LOCALE = " + locale);
                    jsonObj = new JSONObject(jsonStr);

                    populationObj = jsonObj.getJSONArray("countries");
                    dataWorker.updateCountries(populationObj, locale);

                    populationObj = jsonObj.getJSONArray("cities");
                    dataWorker.updateCities(populationObj, locale);
                    Log.d(TAG_PLAYER, "UPDATED CITIES");
                    populationObj = jsonObj.getJSONArray("genres");
                    dataWorker.updateGenres(populationObj, locale);
                    Log.d(TAG_PLAYER, "UPDATED GENRES");
                    populationObj = jsonObj.getJSONArray("subgenres");
                    dataWorker.updateSubgenres(populationObj, locale);
                    Log.d(TAG_PLAYER, "UPDATED SUBGENRES");
                    populationObj = jsonObj.getJSONArray("stations");
                    dataWorker.updateStations(populationObj, locale);
                    Log.d(TAG_PLAYER, "UPDATED STATIONS");
                } else {
                    Log.d(TAG_PLAYER, "-- CREATE TABLES --");
                    jsonObj = new JSONObject(jsonStr);

                    JSONObject temp = jsonObj.getJSONObject("countries_cities");
                    Map<String, String> map = toMap(temp);
                    dataWorker.addCitiesByCountry(map);

                    Log.d(TAG_PLAYER, "FINISHED COUNTRIES WITH CITIES");

                    temp = jsonObj.getJSONObject("genres_subgenres");
                    map = toMap(temp);
                    dataWorker.addSubgenresByGenre(map);

                    Log.d(TAG_PLAYER, "FINISHED GENRES WITH SUBGENRS");

                    jsonObj = new JSONObject(jsonStr);
                    populationObj = jsonObj.getJSONArray("countries");
                    dataWorker.addCountries(populationObj);
                    Log.d(TAG_PLAYER, "FINISHED COUNTRIES");

                    populationObj = jsonObj.getJSONArray("cities");
                    dataWorker.addCities(populationObj);
                    Log.d(TAG_PLAYER, "FINISHED CITIES");
                    populationObj = jsonObj.getJSONArray("genres");
                    dataWorker.addGenres(populationObj);
                    Log.d(TAG_PLAYER, "FINISHED GENRES");
                    populationObj = jsonObj.getJSONArray("subgenres");
                    dataWorker.addSubgenres(populationObj);
                    Log.d(TAG_PLAYER, "FINISHED SUBGENRES");
                    populationObj = jsonObj.getJSONArray("stations");
                    dataWorker.addStations(populationObj);
                    Log.d(TAG_PLAYER, "FINISHED STATIONS");
                }
                // After either branch the content language is recorded, and the station and genre
                // caches are refilled from the database.
                dataWorker.setDataBaseContentLanguage(isTableExist, locale);
                dataWorker.readInfo();
                dataWorker.setAllStationCache(dataWorker.getAllRadioStationsLocale());
                dataWorker.setAllGenresCache(dataWorker.getAllGenres());
                Log.d(TAG_PLAYER, "SET LOCATION TYPE");

                long finish = System.currentTimeMillis();;
                long timeConsumedMillis = finish - start;
                Log.d(TAG_PLAYER, "Total execution time: " + timeConsumedMillis);

                // populationObj last holds the stations array in both branches, so this logs the
                // station count.
                Log.d(TAG_PLAYER, "PARSE SUCCESS = " + populationObj.length());

                removeExtractedFile();
                isFetchNow = false;
                // Reporting current as max + 10 puts observers past the maximum on success; the
                // failure report below passes max as current and max + 100 as the maximum,
                // together with the error flag.
                notifyAllObserversForDownloadProgress(maxContentLength + 10, maxContentLength, false);
                // MediaController is told the fill ended whether parsing succeeded or failed, and
                // observers are notified before being dropped.
                mediaController.notifyAllThatFillDataBaseFinished();
                clearAllObservers();
            } catch (Exception e) {
                removeExtractedFile();
                isFetchNow = false;
                notifyAllObserversForDownloadProgress(maxContentLength, maxContentLength + 100, true);
                mediaController.notifyAllThatFillDataBaseFinished();
                clearAllObservers();
                Log.d(TAG_PLAYER, "ERROR PARSE = " + e.toString());
            }
            return null;
        }
    }
}
