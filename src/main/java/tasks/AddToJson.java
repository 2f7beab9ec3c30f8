/*
 * A persistent job for the path job queue that appends one radio station to a JSON cache file
 * chosen by a type code. The constructor stores the station's plain fields. When the queue runs
 * the job, onRun fetches the AppUtils, StoreUserData and JSONParser singletons and builds an
 * object whose values pass through AppUtils.encode. It then loads the current "radio_stations"
 * array through readFromCacheJSONFile, appends the object and passes the whole {"radio_stations":
 * [...]} document to JSONParser.writeToFile. readFromCacheJSONFile and getJSONCacheDir use
 * storeUserData, which only onRun sets, so they must not be called before onRun.
 */
package tasks;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;
import utils.JSONParser;
import utils.StoreUserData;

public class AddToJson extends Job {
    /**
     * Passed to Params in both constructors; RemoveFromJson uses the same value, so neither job
     * outranks the other in the queue.
     */
    public static final int PRIORITY = 1;
    /**
     * Passed as the offset argument of every AppUtils.encode call; RemoveFromJson passes the same
     * value to decode.
     */
    private static final int OFFSET = 5;

    /**
     * Kept as plain text and encoded only when onRun builds the JSON object.
     */
    private String id, nameEn, nameRu, logo, descriptionEn, descriptionRu, genresRu,  genresEn, stream;
    /**
     * Chooses both the file that is read, through StoreUserData.getCacheFileDir, and the file that
     * is written, through JSONParser.writeToFile.
     */
    private short type;
    /**
     * These three are set at the start of each onRun, not in the constructors.
     */
    private AppUtils appUtils;
    private JSONParser jsonParser;
    private StoreUserData storeUserData;

    /**
     * Leaves every station field null and type 0.
     */
    public AddToJson() {
        super(new Params(PRIORITY).persist());
    }

    public AddToJson(String id, String genresRu, String genresEn, String nameRu, String nameEn,
                     String descriptionRu, String descriptionEn, String stream, String logo, short type) {
        super(new Params(PRIORITY).persist());

        this.id = id;
        this.genresRu = genresRu;
        this.genresEn = genresEn;
        this.nameRu = nameRu;
        this.nameEn = nameEn;
        this.descriptionRu = descriptionRu;
        this.descriptionEn = descriptionEn;
        this.stream = stream;
        this.logo = logo;
        this.type = type;
    }

    /**
     * The returned string is opened directly as the cache file, both for reading and for the
     * length check after a failed read.
     */
    private String getJSONCacheDir(short type) {
        return storeUserData.getCacheFileDir(type);
    }

    @Override public void onAdded() {
        Log.d("pcradio", "OnAdded (ADD) " + nameEn);
    }

    @Override
    protected void onCancel() {
        Log.d("pcradio", "OnCancel " + nameEn);
    }

    /**
     * Returning true for every throwable makes the queue retry after any failure, including a
     * parse failure thrown by readFromCacheJSONFile, up to the queue's retry limit.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return true;
    }

    @Override public void onRun() throws Throwable {

        appUtils = AppUtils.getInstance();
        storeUserData = StoreUserData.getInstance();
        jsonParser = JSONParser.getInstance();

        if(appUtils == null) return;
        Log.d("pcradio", "OnRun (ADD) = " + nameEn);

        JSONObject newStation = new JSONObject();
        try {
            // Each value goes through AppUtils.encode. The key "stream_url" is the one
            // RemoveFromJson decodes and compares.
            newStation.put("id", appUtils.encode(id, OFFSET));
            newStation.put("name_ru", appUtils.encode(nameRu, OFFSET));
            newStation.put("name_en", appUtils.encode(nameEn, OFFSET));
            newStation.put("description_ru", appUtils.encode(descriptionRu, OFFSET));
            newStation.put("description_en", appUtils.encode(descriptionEn, OFFSET));
            newStation.put("stream_url", appUtils.encode(stream, OFFSET));
            newStation.put("logo_url", appUtils.encode(logo, OFFSET));
            newStation.put("genres_ru", appUtils.encode(genresRu, OFFSET));
            newStation.put("genres_en", appUtils.encode(genresEn, OFFSET));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing or empty file gives an empty array, so the first add creates a file with one
        // entry. An unreadable file throws, and the job fails without writing.
        JSONArray radioStations = readFromCacheJSONFile(type);

        Log.d("pcradio", "arr bef = " + radioStations.length());
        // Nothing checks for an existing entry with the same stream, so adding a station twice
        // stores two entries; RemoveFromJson later drops every match.
        radioStations.put(newStation);
        Log.d("pcradio", "arr aft = " + radioStations.length());
        JSONObject new_file = new JSONObject();
        try {
            // The wrapper key must match the one readFromCacheJSONFile looks up, or the next read
            // of a non-empty file throws.
            new_file.put("radio_stations", radioStations);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The document holds all earlier entries plus the new one.
        jsonParser.writeToFile(type, new_file.toString());
        // getCurrentRunCount is the queue's count of runs of this job so far.
        Log.d("pcradio", "REMAIN = " + getCurrentRunCount());
    }

    /**
     * Maps the whole file read-only and decodes it with the platform default charset. A missing or
     * empty file gives an empty array. A file that holds something but cannot be read or parsed
     * (bad JSON, missing key) throws, so the job fails and its stations are not overwritten.
     */
    public JSONArray readFromCacheJSONFile(short type) throws Exception {
        JSONArray array = null;
        try {
            String cacheDir = getJSONCacheDir(type);
            File f = new File(cacheDir);
            FileInputStream stream = new FileInputStream(f);
            String jsonStr = null;
            try {
                FileChannel fc = stream.getChannel();
                // The mapping covers the file's size as the channel reports it at this moment.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                jsonStr = Charset.defaultCharset().decode(bb).toString();
            } finally {
                // Closing in finally releases the stream even when mapping or decoding throws.
                stream.close();
            }

            JSONObject fileJson = new JSONObject(jsonStr);
            array = fileJson.getJSONArray("radio_stations");
        } catch (Exception e) {
            e.printStackTrace();
            // File.length returns 0 for a missing file as well as for an empty one, so both cases
            // are swallowed here and fall through to an empty array. Any file of at least one byte
            // rethrows.
            if (new File(getJSONCacheDir(type)).length() > 0) {
                throw e;
            }
        }

        // array stays null only when an exception was swallowed, because getJSONArray throws
        // rather than returning null.
        if(array == null) {
            array = new JSONArray();
        }
        return array;
    }
}
