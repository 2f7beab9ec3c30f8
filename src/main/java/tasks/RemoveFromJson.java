/*
 * A persistent job that deletes every station whose decoded stream URL equals a given string,
 * ignoring case, from the JSON cache file chosen by a type code. onRun fetches the same singletons
 * as AddToJson and loads the array through readFromCacheJSONFile. It copies each non-matching
 * entry into a new array and writes {"radio_stations": [...]} back through JSONParser.writeToFile.
 * For the MY_RECORDS_JSON type it can also delete the local file named by the stream string.
 */
package tasks;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import data_base.models.RadioStation;

import interfaces.constants.Constants;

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

public class RemoveFromJson extends Job {
    public static final int PRIORITY = 1;
    private static final int OFFSET = 5;

    private RadioStation radioStation;
    /**
     * When true and the type is MY_RECORDS_JSON, the file at currStream is deleted after the JSON
     * is rewritten.
     */
    private boolean withContent;
    /**
     * Plain text, compared with each entry's decoded "stream_url". For recordings it is also the
     * local file path.
     */
    private String currStream;
    private AppUtils appUtils;
    private short type;
    private JSONParser jsonParser;
    private StoreUserData storeUserData;

    public RemoveFromJson() {
        super(new Params(PRIORITY).persist());
    }

    /**
     * The no-arg constructor leaves currStream null and type 0.
     */
    public RemoveFromJson(String currStream, boolean withContent, short type) {
        super(new Params(PRIORITY).persist());
        this.withContent = withContent;
        this.currStream = currStream;
        this.type = type;
    }

    /**
     * As in AddToJson, the returned string is used as the cache file path itself.
     */
    private String getJSONCacheDir(short type) {
        return storeUserData.getCacheFileDir(type);
    }

    @Override
    public void onAdded() {
        Log.d("pcradio", "OnAdded (REMOVE) = " + currStream);

    }

    @Override
    protected void onCancel() {
        Log.d("pcradio", "OnCancel " + currStream);
    }

    /**
     * Every throwable leads to a retry, so an unreadable cache file is tried again up to the
     * queue's limit.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return true;
    }

    @Override public void onRun() throws Throwable {
        appUtils = AppUtils.getInstance();
        jsonParser = JSONParser.getInstance();
        storeUserData = StoreUserData.getInstance();

        if(appUtils == null) return;
        Log.d("pcradio", "OnRun (REMOVE) = " + currStream);

        // Throws for a non-empty file that cannot be parsed, so the job stops before writing
        // anything.
        JSONArray radioStations = readFromCacheJSONFile(type);

        JSONArray updatedFile = new JSONArray();
        // The loop covers every entry, so all duplicates of a stream are removed, not just the
        // first.
        for(int i = 0; i < radioStations.length(); i++) {
            try {
                JSONObject currStationJSON = radioStations.getJSONObject(i);
                String currEncodedUrl = currStationJSON.getString("stream_url");
                // Entries hold encoded values, so each must be decoded before comparison; OFFSET
                // matches the one AddToJson encodes with.
                String currStreamUrl = appUtils.decode(currEncodedUrl, OFFSET);
                if(!currStream.equalsIgnoreCase(currStreamUrl)) {
                    updatedFile.put(currStationJSON);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONObject new_file = new JSONObject();
        try {
            new_file.put("radio_stations", updatedFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is rewritten before any recording is deleted.
        jsonParser.writeToFile(type, new_file.toString());

        // my records: the stream is a local file
        if(type == Constants.MY_RECORDS_JSON) {
            if(withContent) {
                File file = new File(currStream);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Same read as in AddToJson: a missing or empty file gives an empty array, and a file that
     * holds something but cannot be read or parsed throws, so the file is not rewritten.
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
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                jsonStr = Charset.defaultCharset().decode(bb).toString();
            }
            finally {
                stream.close();
            }

            JSONObject fileJson = new JSONObject(jsonStr);
            array = fileJson.getJSONArray("radio_stations");
        } catch (Exception e) {
            e.printStackTrace();
            if (new File(getJSONCacheDir(type)).length() > 0) {
                throw e;
            }
        }

        if(array == null) {
            array = new JSONArray();
        }
        return array;
    }
}
