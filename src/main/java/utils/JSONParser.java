/*
 * Keeps in-memory lists of radio stations (favourites, history, own channels and own records) and
 * mirrors them in one JSON cache file per type, where AddToJSON writes every field encoded through
 * AppUtils with OFFSET. Reads go through readFromCacheJSONFile and parseJSONToModelsArray, usually
 * inside AsyncTask subclasses whose onPostExecute swaps the matching list and calls registered
 * callbacks. Favourites and history can instead be rebuilt synchronously from database rows joined
 * against DataBaseClient stations. Adds and removes for history, favourites and records are queued
 * as AddToJson/RemoveFromJson jobs once initJobManager has run, while other types use the inner
 * tasks, which rewrite the whole file through writeToFile.
 */
package utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.path.android.jobqueue.JobManager;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import data_base.DataBaseHelperStable;
import data_base.models.Genre;
import data_base.models.RadioStation;
import data_base.models.orm.FavouritesModel;
import data_base.models.orm.HistoryModel;

import interfaces.callbacks.JSONFetchCallback;
import interfaces.callbacks.pages.MyRecordsChangedCallback;
import interfaces.constants.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import requests.DataBaseClient;

import tasks.AddToJson;
import tasks.RemoveFromJson;

public class JSONParser {

    /**
     * Shared by every call to getJSONFromUrl and reset to null at the start of each; it holds the
     * last response body, or null after a failed request.
     */
    static String response = null;
    public static final int GET = 1;
    public static final int POST = 2;

    /**
     * Every encode and decode call here uses this same value, so stored entries are only compared
     * and read correctly with the value they were written with.
     */
    private static final int OFFSET = 5;

    private JSONObject jObj = null;
    private String  json = "";
    /**
     * Suffix counter for findUniqueName, reset to 0 on every call.
     */
    private int counter = 0;
    /**
     * Set true in a fetch task's doInBackground and false in its onPostExecute, so it reads true
     * while that reload runs.
     */
    private boolean inProcessFavourites;
    private boolean inProcessHistory;
    private boolean inProcessMyChannels;
    private InputStream is;

    /**
     * Application context from initJobManager; null until then, and used to open the database in
     * the startFetch...Model methods.
     */
    private Context context;

    /**
     * Created by initJobManager; while one is null, the add and remove methods return without
     * queuing anything for its type.
     */
    private JobManager jobManagerFavourites;
    private JobManager jobManagerHistory;
    private JobManager jobManagerRecords;
    private JobManager jobManagerRemove;

    private FetchFavouritesJSON fetchFavouritesJSON;
    private FetchHistoryJSON fetchHistoryJSON;
    /**
     * Last task started of each kind, kept so the next start call can cancel it before starting a
     * new one.
     */
    private FetchMyChannelsJSON fetchMyChannelsJSON;
    private FetchMyRecordsJSON fetchMyRecordsJSON;
    /**
     * Last task started by the default branch of writeToCacheJSONFile or of the remove methods;
     * each such call replaces it.
     */
    private AddToJSON addToJSON;
    private RemoveFromJSON removeFromJSON;

    /**
     * Built eagerly when the class loads, so the constructor runs before any Context exists;
     * getInstance only returns it.
     */
    private static JSONParser jsonParserInstance = new JSONParser();
    private StoreUserData storeUserData;

    private AppUtils appUtils;

    /**
     * One observer per key; registerObserver replaces an existing entry. Observers are called in
     * HashMap order, which need not match the order of registration.
     */
    private HashMap<Short, JSONFetchCallback> observersForJSONFetch;
    private Map<Short, MyRecordsChangedCallback> myRecordsCallbacks;
    /**
     * Copy-on-write lists let callers iterate a snapshot while another thread adds or removes. The
     * fetch methods replace these fields with new list objects, so a reference obtained earlier
     * keeps pointing at the old list.
     */
    private CopyOnWriteArrayList<RadioStation> myChannels;
    private CopyOnWriteArrayList<RadioStation> myRecords;
    private CopyOnWriteArrayList<RadioStation> favourites;
    private CopyOnWriteArrayList<RadioStation> history;

    private MyRecordsChangedCallback myRecordsChangedCallback;


    /**
     * Private so that only the static instance exists; the collections start empty and the job
     * managers stay null until initJobManager.
     */
    private JSONParser(){
        storeUserData = StoreUserData.getInstance();
        appUtils = AppUtils.getInstance();
        observersForJSONFetch = new HashMap<Short, JSONFetchCallback>();
        myRecordsCallbacks = new HashMap<>(2);
        myChannels = new CopyOnWriteArrayList<>();
        myRecords = new CopyOnWriteArrayList<>();
        favourites = new CopyOnWriteArrayList<>();
        history = new CopyOnWriteArrayList<>();
    }

    public static synchronized JSONParser getInstance(){
        return jsonParserInstance;
    }

    /**
     * Path comes from StoreUserData per cache type; every read and write of a type goes through
     * this path.
     */
    private String getJSONCacheDir(short type){
        return storeUserData.getCacheFileDir(type);
    }

    /**
     * Marks the station as built from a cache entry; the genre values are handed over as single
     * strings, unlike the database fetch methods, which set genre lists.
     */
    private RadioStation getJSONModel(String textId, String name_ru, String name_en, String description_ru, String description_en, String streamUrl, String logoUrl,
                                      String genres_ru, String genres_en){
        RadioStation ms = new RadioStation(textId,name_ru,name_en,description_ru,description_en,streamUrl,logoUrl);
        ms.setParsedGenresRu(genres_ru);
        ms.setParsedGenresEn(genres_en);
        ms.setIsJSON(true);
        return ms;
    }

    /**
     * Adds ms only if no equal station (by RadioStation.equals) is present, then every observer
     * gets the whole list, the fragment key and ms, even when nothing was added. Only memory
     * changes; the cache file is written separately through writeToCacheJSONFile.
     */
    public void addToFavouritesModel(short currFragment, RadioStation ms){
        //
        // write to model
        //
        if(favourites == null){
            favourites = new CopyOnWriteArrayList<>();
        }
        if(!favourites.contains(ms))
            favourites.add(ms);
        if(observersForJSONFetch != null) notifyAllObservers(currFragment,ms);
    }

    /**
     * Same duplicate rule as addToFavouritesModel, notifying observers with the history list; it
     * returns the live field, not a copy.
     */
    public List<RadioStation> addToHistoryModel(RadioStation ms){
        //
        // write to model
        //
        if(history == null) history = new CopyOnWriteArrayList<>();
        if(!history.contains(ms))
            history.add(ms);
        if(observersForJSONFetch != null) notifyAllObserversHistory();
        return history;
    }

    /**
     * Returns the highest suffix n for which "toSearch(n)" is already taken, comparing encoded
     * names ignoring case. A match sets i to -1 so the loop restarts at index 0 with the next
     * candidate. Example: if the file holds encoded "Rock" and "Rock(1)", the first pass matches
     * "Rock" and moves to "Rock(1)", the second matches that and moves to "Rock(2)", the third
     * finds nothing, and 2 is returned. With no clash the result is 0.
     */
    public int findUniqueName(short type, String toSearch){
        counter = 0;
        JSONArray mJSONArray = readFromCacheJSONFile(type);
        int newCounter = 0;
        String tmp = toSearch;
        for(int i = 0;i < mJSONArray.length(); i++){
            try {
                JSONObject radio_stations = mJSONArray.getJSONObject(i);
                // stored names are already encoded, so compare against the encoded candidate
                String radio_name_en = radio_stations.getString("name_en");
                if(radio_name_en.equalsIgnoreCase(appUtils.encode(tmp,OFFSET))){
                    i = -1;
                    counter++;
                    tmp = toSearch + "("+counter+")";
                    newCounter = counter;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return newCounter;
    }

    /**
     * Returns the field itself, so callers see later in-place adds and removes but not a list
     * swapped in by a later fetch.
     */
    public List<RadioStation> getFavourites(){
        return favourites;
    }

    public  List<RadioStation> getHistory(){
        return history;
    }

    /**
     * Parameters are appended as a UTF-8 query string, e.g. [("q","a b")] turns url into url +
     * "?q=a+b". The "?" is always added, so url must not already carry a query. A failed request
     * gives null.
     */
    public String getJSONFromUrl(String url, List<NameValuePair> params){
        // Cleared first so a failure in this call cannot return the previous call's body.
        response = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpEntity httpEntity = null;
        HttpResponse httpResponse = null;
        try {
            if(params != null){
                String paramString = URLEncodedUtils.format(params,"utf-8");
                url += "?" + paramString;
            }
            HttpGet httpGet = new HttpGet(url);
            // Blocks until the server answers, so this method belongs on a worker thread.
            httpResponse = httpClient.execute(httpGet);
            httpEntity = httpResponse.getEntity();
            Log.d("pcradio","HERE");
            response = EntityUtils.toString(httpEntity, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.d("pcradio","ER"+e.toString());
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            Log.d("pcradio","ER1"+e.toString());
            e.printStackTrace();

        } catch (IOException e) {
            Log.d("pcradio","Er2 = "+e.toString());
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Must run before any add or remove for the history, favourites or records types and before
     * the database fetch methods, since those need the context or the job managers. Each call
     * builds new managers, replacing earlier ones.
     */
    public void initJobManager(Context mContext){
        this.context = mContext.getApplicationContext();

        jobManagerFavourites = new JobManager(mContext);
        jobManagerHistory = new JobManager(mContext);
        jobManagerRecords = new JobManager(mContext);
    }

    /**
     * True only between the start and end of a FetchFavouritesJSON run.
     */
    public boolean isFavouritesInProcess(){
        return inProcessFavourites;
    }

    /**
     * Null gives false; otherwise membership is checked against the in-memory list with
     * RadioStation.equals, not against the file.
     */
    public boolean isFavouritesModelExist(RadioStation ms){
        if(ms == null) return false;
        if(favourites == null){
            favourites = new CopyOnWriteArrayList<>();
        }
        return favourites.contains(ms);
    }

    public boolean isHistoryInProcess(){
        return inProcessHistory;
    }

    /**
     * Reads the file on every call and compares decoded stream_url values with stream_url ignoring
     * case, stopping at the first match. A missing or unreadable file gives an empty array and so
     * false; entries that fail to parse are skipped.
     */
    public boolean isJSONObjectExist(short type, String stream_url){
        JSONArray mJSONArray = readFromCacheJSONFile(type);
        boolean isExist = false;
        for(int i = 0;i < mJSONArray.length(); i++){
            try {
                JSONObject radio_stations = mJSONArray.getJSONObject(i);
                String decoded_stream = appUtils.decode(radio_stations.getString("stream_url"),OFFSET);
                if(stream_url.equalsIgnoreCase(decoded_stream)){
                    isExist = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return isExist;
    }

    /**
     * Every observer receives the same favourites list object together with currFragment and ms.
     */
    public void notifyAllObservers(short currFragment, RadioStation ms){
        if(observersForJSONFetch == null)  return;
        Iterator it = observersForJSONFetch.values().iterator();
        while(it.hasNext()){
            JSONFetchCallback observer = (JSONFetchCallback)it.next();
            observer.responseFavouritesJSONModelArray(favourites,currFragment,ms);
        }
    }

    /**
     * Passes the current history list to every observer; no fragment key or station is sent.
     */
    public void notifyAllObserversHistory(){
        if(observersForJSONFetch == null)  return;
        Iterator it = observersForJSONFetch.values().iterator();
        while(it.hasNext()){
            JSONFetchCallback observer = (JSONFetchCallback)it.next();
            observer.responseHistoryJSONModelArray(history);
        }
    }

    /**
     * Entries whose value is null are skipped; each callback receives the list passed in.
     */
    public void notifyMyRecordsChanged(List<RadioStation> array){
        if(myRecordsCallbacks == null) return;
        for(Short key:myRecordsCallbacks.keySet()){
            MyRecordsChangedCallback recordsChangedCallback = myRecordsCallbacks.get(key);
            if(recordsChangedCallback == null) continue;
            recordsChangedCallback.updateRecordsList(array);
        }
    }

    /**
     * Reads the file once, decodes all nine fields of each entry with OFFSET and builds a station.
     * An entry missing any field throws JSONException inside the loop and is skipped. A station
     * equal to one already collected is not added, so the first occurrence wins. A missing file
     * gives an empty list.
     */
    public CopyOnWriteArrayList<RadioStation> parseJSONToModelsArray(short typeCache){
        JSONArray mJSONArray = readFromCacheJSONFile(typeCache);
        CopyOnWriteArrayList<RadioStation> mMyRadioStation = new CopyOnWriteArrayList<>();
        for(int i = 0;i < mJSONArray.length(); i++){
            try {
                JSONObject radio_stations = mJSONArray.getJSONObject(i);
                String id = radio_stations.getString("id");
                String name_ru = radio_stations.getString("name_ru");
                String name_en = radio_stations.getString("name_en");
                String description_ru = radio_stations.getString("description_ru");
                String description_en = radio_stations.getString("description_en");
                String streamUrl = radio_stations.getString("stream_url");
                String logoUrl = radio_stations.getString("logo_url");
                String genres_ru = radio_stations.getString("genres_ru");
                String genres_en = radio_stations.getString("genres_en");

                id = appUtils.decode(id, OFFSET);
                name_ru = appUtils.decode(name_ru, OFFSET);
                name_en = appUtils.decode(name_en, OFFSET);
                description_ru = appUtils.decode(description_ru, OFFSET);
                description_en = appUtils.decode(description_en, OFFSET);
                streamUrl = appUtils.decode(streamUrl, OFFSET);
                logoUrl = appUtils.decode(logoUrl, OFFSET);
                genres_ru = appUtils.decode(genres_ru, OFFSET);
                genres_en = appUtils.decode(genres_en, OFFSET);

                // One model is built for the contains check and a second, identical one for the
                // add.
                if(!mMyRadioStation.contains(getJSONModel(id, name_ru, name_en, description_ru, description_en, streamUrl, logoUrl, genres_ru, genres_en))){
                    mMyRadioStation.add(getJSONModel(id, name_ru, name_en, description_ru, description_en, streamUrl, logoUrl, genres_ru, genres_en));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return mMyRadioStation;
    }

    /**
     * Maps the whole file read-only and decodes it with the platform default charset, then takes
     * the "radio_stations" array. Any failure, whether a missing file, bad JSON or no such key, is
     * logged and yields a new empty array, so callers never receive null.
     */
    public JSONArray readFromCacheJSONFile(short types){
        JSONArray mJSONArray = null;
        try {
            File mFile = new File(getJSONCacheDir(types));
            FileInputStream stream = new FileInputStream(mFile);
            String jsonStr = null;
            try {
                FileChannel fc = stream.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                jsonStr = Charset.defaultCharset().decode(bb).toString();
            }finally {
                // Closed in finally so the stream is released even when mapping or decoding
                // throws.
                stream.close();
            }

            JSONObject jsonObj = new JSONObject(jsonStr);
            mJSONArray =  jsonObj.getJSONArray("radio_stations");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mJSONArray == null) return new JSONArray();
        else return mJSONArray;
    }

    /**
     * One callback per key; a later registration with the same key replaces the earlier one.
     */
    public void registerMyRecordsChangedCallback(short key, MyRecordsChangedCallback recordsChangedCallback){
        if(myRecordsCallbacks == null) return;
        MyRecordsChangedCallback callback = myRecordsCallbacks.get(key);
        if(callback != null)
            myRecordsCallbacks.remove(key);
        myRecordsCallbacks.put(key,recordsChangedCallback);
    }

    /**
     * Same replace rule as registerMyRecordsChangedCallback, applied to fetch observers.
     */
    public void registerObserver(short key,JSONFetchCallback observer){
        JSONFetchCallback obs = observersForJSONFetch.get(key);
        if(obs != null)
            observersForJSONFetch.remove(key);
        observersForJSONFetch.put(key, observer);
    }

    /**
     * The history, favourites and records types go to their job managers. If initJobManager
     * has not run yet, the call returns and nothing is removed. Every other type runs a
     * RemoveFromJSON AsyncTask instead.
     */
    public void removeFromCacheJSONFile(short type, String currStream){
        switch (type){
            case Constants.HISTORY_JSON:
                if(jobManagerHistory == null) return;
                // addJob enqueues on the calling thread, whereas the favourites branch uses
                // addJobInBackground, which returns before the job is stored.
                jobManagerHistory.addJob(new RemoveFromJson(currStream, false, type));
                break;
            case Constants.FAVOURITES_JSON:
                if(jobManagerFavourites == null) return;
                jobManagerFavourites.addJobInBackground(new RemoveFromJson(currStream, false, type));
                break;
            case Constants.MY_RECORDS_JSON:
                if(jobManagerRecords == null) return;
                jobManagerRecords.addJob(new RemoveFromJson(currStream, false, type));
                break;
            default:
                Log.d("pcradio","Remove by default");
                removeFromJSON = new RemoveFromJSON();
                removeFromJSON.setType(type);
                removeFromJSON.setWithContent(false);
                removeFromJSON.setCurrStream(currStream);
                removeFromJSON.execute(type);
                break;
        }
    }

    /**
     * Same routing as removeFromCacheJSONFile, but withContent is true. For MY_RECORDS_JSON the
     * file named by currStream is deleted as well.
     */
    public void removeFromCacheJSONFileWithContent(short type, String currStream){
        switch (type){
            case Constants.HISTORY_JSON:
                if(jobManagerHistory == null) return;
                jobManagerHistory.addJob(new RemoveFromJson(currStream, true, type));
                break;
            case Constants.FAVOURITES_JSON:
                if(jobManagerFavourites == null) return;
                jobManagerFavourites.addJobInBackground(new RemoveFromJson(currStream, true, type));
                break;
            case Constants.MY_RECORDS_JSON:
                if(jobManagerRecords == null) return;
                jobManagerRecords.addJob(new RemoveFromJson(currStream, true, type));
                break;
            default:
                Log.d("pcradio","Remove by default");
                removeFromJSON = new RemoveFromJSON();
                removeFromJSON.setType(type);
                removeFromJSON.setWithContent(true);
                removeFromJSON.setCurrStream(currStream);
                removeFromJSON.execute(type);
                break;
        }
    }

    /**
     * Removes ms if present and notifies every observer even when nothing was removed. The cache
     * file is not touched here.
     */
    public void removeFromFavouritesModel(short currFragment, RadioStation ms){
        //
        // write to model
        //
        if(favourites == null){
            favourites = new CopyOnWriteArrayList<>();
        }
        if(favourites.contains(ms))
            favourites.remove(ms);
        if(observersForJSONFetch != null) notifyAllObservers(currFragment, ms);
    }

    /**
     * Removing an unknown key does nothing.
     */
    public void removeMyRecordsChangedCallback(short keyCallback){
        if(myRecordsCallbacks == null) return;
        myRecordsCallbacks.remove(keyCallback);
    }

    /**
     * Drops an element whenever another equal one is still in the list, so the last copy of each
     * value survives. Example: [A, B, A]: the first A has frequency 2 and is removed, giving [B,
     * A]; B and the remaining A each have frequency 1, so [B, A] is returned. The list passed in
     * is changed in place and also returned. Work grows with the square of the size, since
     * frequency scans the whole list for each element.
     */
    public List<RadioStation> removeRepeatedItems(List<RadioStation> list){
        //
        //remove repeated items
        //
        ListIterator<RadioStation> iter = list.listIterator();

        while(iter.hasNext()){
            if(Collections.frequency(list, iter.next()) > 1){
                iter.remove();
            }
        }
        return list;
    }

    /**
     * Overload picked when the static type is CopyOnWriteArrayList, as in the fetch tasks'
     * onPostExecute; the loop is the same as in the List version.
     */
    public CopyOnWriteArrayList<RadioStation> removeRepeatedItems(CopyOnWriteArrayList<RadioStation> list){
        //
        //remove repeated items
        //
        ListIterator<RadioStation> iter = list.listIterator();

        while(iter.hasNext()){
            if(Collections.frequency(list, iter.next()) > 1){
                iter.remove();
            }
        }
        return list;
    }

    /**
     * Drops every entry whose decoded stream_url equals current, ignoring case, and keeps the rest
     * in their order. Example: streams "a", "b", "A" with current "a" leave only "b". The file is
     * rewritten even when nothing matched, and a missing file becomes an object with an empty
     * "radio_stations" array.
     */
    public void removeRepeatedItemsFromCacheJSONFile(short type, String current){
        JSONArray mJSONArray = readFromCacheJSONFile(type);
        JSONArray mHistoryJSONArray = new JSONArray();
        for(int i = 0;i < mJSONArray.length(); i++){
            try {
                JSONObject radio_stations = mJSONArray.getJSONObject(i);
                String currStream = radio_stations.getString("stream_url");
                currStream = appUtils.decode(currStream,OFFSET);
                if(!current.equalsIgnoreCase(currStream)){
                    mHistoryJSONArray.put(radio_stations);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("radio_stations",mHistoryJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeToFile(type, jsonObject.toString());
    }

    /**
     * Runs synchronously: reads all favourite rows from the database on the calling thread and
     * keeps each DataBaseClient station whose textId equals the row's channelId as text, ignoring
     * case. Output order follows the rows. A database error leaves the row list empty, so
     * favourites becomes empty. Needs the context set by initJobManager.
     */
    public void startFetchFavouritesJSONModel(short fetchType, short currFragment, RadioStation ms){
        List<RadioStation> mCurrRadioStations = new ArrayList<>();
        List<FavouritesModel> favouritesModels;
        favouritesModels = Collections.emptyList();
        try {
            favouritesModels = new DataBaseHelperStable(context).getFavoritesDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        DataBaseClient client = DataBaseClient.get();
        List<RadioStation> stations = client.getAllRadioStations();
        stations = stations != null ? stations : new ArrayList<RadioStation>();
        for(FavouritesModel model:favouritesModels){
            for(RadioStation station:stations){
                String textId = station.getTextId();
                if(textId.equalsIgnoreCase(String.valueOf(model.channelId))){
                    // Genre names are looked up once per match, and the same list is set for both
                    // languages.
                    List<Genre> genres = client.getGenresById(station.getGenresIds());
                    List<String> genresSave = new ArrayList<>();
                    if(null != genres) {
                        for (Genre genre : genres)
                            genresSave.add(genre.getProperName());
                    }
                    station.setGenres_en(genresSave);
                    station.setGenres_ru(genresSave);
                    mCurrRadioStations.add(station);
                }
            }
        }

        // A new list replaces the field, so references from an earlier getFavourites keep the old
        // contents; no observer is called here.
        favourites = new CopyOnWriteArrayList<>(removeRepeatedItems(mCurrRadioStations));
    }

    /**
     * Same join as startFetchFavouritesJSONModel, over history rows sorted by orderPriority
     * ascending, so the resulting order follows that priority.
     */
    public void startFetchHistoryJSONModel(short type){
        List<RadioStation> mCurrRadioStations = new ArrayList<>();
        List<HistoryModel> historyModels;
        historyModels = Collections.emptyList();
        try {
            historyModels = new DataBaseHelperStable(context).getHistoryDao().queryBuilder().orderBy("orderPriority", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        DataBaseClient client = DataBaseClient.get();
        List<RadioStation> stations = client.getAllRadioStations();
        stations = stations != null ? stations : new ArrayList<RadioStation>();
        for(HistoryModel model:historyModels){
            for(RadioStation station:stations){
                String textId = station.getTextId();
                if(textId.equalsIgnoreCase(String.valueOf(model.channelId))){
                    List<Genre> genres = client.getGenresById(station.getGenresIds());
                    List<String> genresSave = new ArrayList<>();
                    if(null != genres) {
                        for (Genre genre : genres)
                            genresSave.add(genre.getProperName());
                    }
                    station.setGenres_en(genresSave);
                    station.setGenres_ru(genresSave);
                    mCurrRadioStations.add(station);
                }
            }
        }

        history = new CopyOnWriteArrayList<>(removeRepeatedItems(mCurrRadioStations));
    }

    /**
     * A still-running task is cancelled with interruption before a new one starts; a cancelled
     * AsyncTask does not run onPostExecute, so an older read cannot overwrite the newer result. A
     * fresh task object is needed because an AsyncTask executes only once.
     */
    public void startFetchMyChannelsJSON(short type){
        //
        //from file
        //
        if(fetchMyChannelsJSON != null){
            fetchMyChannelsJSON.cancel(true);
            fetchMyChannelsJSON = null;
        }
        fetchMyChannelsJSON = new FetchMyChannelsJSON();
        fetchMyChannelsJSON.execute(type);
    }

    /**
     * Same cancel-and-restart rule as startFetchMyChannelsJSON; the finished task also notifies
     * the records callbacks.
     */
    public void startFetchMyRecordsJSON(short type){
        //
        //from file
        //
        if(fetchMyRecordsJSON != null){
            fetchMyRecordsJSON.cancel(true);
            fetchMyRecordsJSON = null;
        }
        fetchMyRecordsJSON = new FetchMyRecordsJSON();
        fetchMyRecordsJSON.execute(type);
    }

    /**
     * All values arrive unencoded; AddToJSON encodes them before writing. The job constructors
     * take them in the order textId, genres, names, descriptions, stream, logo, type.
     */
    public void writeToCacheJSONFile(short type, String textId, String genres_ru, String genres_en, String name_ru, String name_en, String description_ru,
            String description_en, String stream_url, String logo_url){
        Log.d("pcradio","Type = "+type);
        switch (type){
            // These three cases are queued on their job managers and dropped while those managers
            // are null. Every other type runs an AddToJSON task with the same fields.
            case Constants.HISTORY_JSON:
                if(jobManagerHistory == null) return;
                jobManagerHistory.addJobInBackground(new AddToJson(textId,genres_ru,genres_en,name_ru,name_en,description_ru,description_en,stream_url,logo_url, type));
                break;
            case Constants.FAVOURITES_JSON:
                if(jobManagerFavourites == null) return;
                jobManagerFavourites.addJobInBackground(new AddToJson(textId,genres_ru,genres_en, name_ru, name_en, description_ru, description_en, stream_url, logo_url, type));
                break;
            case Constants.MY_RECORDS_JSON:
                if(jobManagerRecords == null) return;
                jobManagerRecords.addJobInBackground(new AddToJson(textId, genres_ru, genres_en, name_ru, name_en, description_ru, description_en, stream_url, logo_url, type));
                break;
            default:
                Log.d("pcradio","ADD BY DEFAULT");
                // A new task per call, since an AsyncTask executes only once; AddToJSON ignores
                // the argument to execute and uses the type set here.
                addToJSON = new AddToJSON();
                addToJSON.setType(type);
                addToJSON.setId(textId);
                addToJSON.setGenres_ru(genres_ru);
                addToJSON.setGenres_en(genres_en);
                addToJSON.setName_ru(name_ru);
                addToJSON.setName_en(name_en);
                addToJSON.setDescription_ru(description_ru);
                addToJSON.setDescription_en(description_en);
                addToJSON.setStream(stream_url);
                addToJSON.setLogo(logo_url);
                addToJSON.execute(type);
                break;
        }
    }

    /**
     * The file is cleared and then rewritten with str, so str must hold the whole document, not an
     * addition. Writing MY_RECORDS_JSON starts a reload of the records list, which then notifies
     * the records callbacks.
     */
    public void writeToFile(short type, String str){
        if(storeUserData == null) storeUserData = StoreUserData.getInstance();
        storeUserData.clearCacheFile(type);
        FileWriter mFileWriter = null;
        try {
            // Without an append flag FileWriter truncates, so the file ends up holding exactly
            // str.
            mFileWriter = new FileWriter(getJSONCacheDir(type));
        } catch (IOException e) {
            e.printStackTrace();
        }
        BufferedWriter bufferedWriter = new BufferedWriter(mFileWriter);
        try {
            bufferedWriter.write(str);
            // Closing flushes the buffer; only after that is the content on disk and the records
            // reload started.
            bufferedWriter.close();
            Log.d("pcradio", "JSON FILE (" + type + ") SUCCESS APPEND ");
            if(type == Constants.MY_RECORDS_JSON){
                // Rereads the file just written, so myRecords and its callbacks match str.
                startFetchMyRecordsJSON(Constants.MY_RECORDS_JSON);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes exactly like writeToFile, including the MY_RECORDS_JSON records reload.
     */
    public void writeToFileWithStation(RadioStation mRadioStation,short type, String str){
        if(storeUserData == null) storeUserData = StoreUserData.getInstance();
        storeUserData.clearCacheFile(type);
        FileWriter mFileWriter = null;
        try {
            mFileWriter = new FileWriter(getJSONCacheDir(type));
        } catch (IOException e) {
            e.printStackTrace();
        }
        BufferedWriter bufferedWriter = new BufferedWriter(mFileWriter);
        try {
            bufferedWriter.write(str);
            bufferedWriter.close();
            Log.d("pcradio", "JSON FILE (" + type + ") SUCCESS APPEND ");
            if(type == Constants.MY_RECORDS_JSON){
                startFetchMyRecordsJSON(Constants.MY_RECORDS_JSON);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the given cache type on a worker thread; any Throwable there is swallowed and gives
     * null. onPostExecute runs on the main thread and replaces myChannels with the de-duplicated
     * result.
     */
    class FetchMyChannelsJSON extends AsyncTask<Short, Short, CopyOnWriteArrayList<RadioStation>>{
        @Override
        protected CopyOnWriteArrayList<RadioStation> doInBackground(Short... params) {
            inProcessMyChannels = true;
            CopyOnWriteArrayList<RadioStation> mCurrRadioStations = null;
            try{
                mCurrRadioStations = parseJSONToModelsArray(params[0]);
            }catch (Throwable e){
            }
            return mCurrRadioStations;
        }

        @Override
        protected void onPostExecute(CopyOnWriteArrayList<RadioStation> ms) {
            super.onPostExecute(ms);
            inProcessMyChannels = false;
            myChannels = removeRepeatedItems(ms);
        }
    }

    /**
     * Same read path as FetchMyChannelsJSON; on the main thread it replaces myRecords and then
     * passes the new list to every records callback.
     */
    class FetchMyRecordsJSON extends AsyncTask<Short, Short, CopyOnWriteArrayList<RadioStation>>{
        @Override
        protected CopyOnWriteArrayList<RadioStation> doInBackground(Short... params) {
            CopyOnWriteArrayList<RadioStation> mCurrRadioStations = null;
            try{
                mCurrRadioStations = parseJSONToModelsArray(params[0]);
            }catch (Throwable e){
            }
            return mCurrRadioStations;
        }

        @Override
        protected void onPostExecute(CopyOnWriteArrayList<RadioStation> ms) {
            super.onPostExecute(ms);
            myRecords = removeRepeatedItems(ms);
            notifyMyRecordsChanged(myRecords);
        }
    }

    /**
     * params[0] is the cache type and params[1] the fragment key later passed to observers; the
     * changed station comes from setChangedItem and stays null unless that was called.
     */
    class FetchFavouritesJSON extends AsyncTask<Short, Short, CopyOnWriteArrayList<RadioStation>>{

        private RadioStation ms;
        /**
         * Stays -1 until doInBackground runs.
         */
        private short excludeTypeForUpdate = -1;

        private void setChangedItem(RadioStation ms){
            this.ms = ms;
        }

        @Override
        protected CopyOnWriteArrayList<RadioStation> doInBackground(Short... params) {
            excludeTypeForUpdate = params[1];
            inProcessFavourites = true;
            CopyOnWriteArrayList<RadioStation> mCurrRadioStations = null;
            try{
                mCurrRadioStations = parseJSONToModelsArray(params[0]);
            }catch (Throwable e){
            }
            return mCurrRadioStations;
        }

        @Override
        protected void onPostExecute(CopyOnWriteArrayList<RadioStation> ms) {
            super.onPostExecute(ms);
            // The swap and the flag reset happen before the notify, so observers calling
            // isFavouritesInProcess already see false.
            favourites = removeRepeatedItems(ms);
            inProcessFavourites = false;
            if(observersForJSONFetch != null) notifyAllObservers(excludeTypeForUpdate, this.ms);
        }
    }

    /**
     * Like FetchMyChannelsJSON but for history; onPostExecute replaces history without notifying
     * observers.
     */
    class FetchHistoryJSON extends AsyncTask<Short, Short, CopyOnWriteArrayList<RadioStation>>{
        @Override
        protected CopyOnWriteArrayList<RadioStation> doInBackground(Short... params) {
            inProcessHistory = true;
            CopyOnWriteArrayList<RadioStation> mCurrRadioStations = null;
            try{
                mCurrRadioStations = parseJSONToModelsArray(params[0]);
            }catch (Throwable e){
            }
            return mCurrRadioStations;
        }

        @Override
        protected void onPostExecute(CopyOnWriteArrayList<RadioStation> ms) {
            super.onPostExecute(ms);
            inProcessHistory = false;
            history = removeRepeatedItems(ms);
        }
    }

    /**
     * Type, stream and withContent come from the setters before execute; the values passed to
     * execute are not read. The file is rewritten keeping only entries whose decoded stream_url
     * differs from currStream, ignoring case.
     */
    class RemoveFromJSON extends AsyncTask<Short, Short, List<RadioStation>>{

        short type;
        String currStream;
        boolean withContent;

        @Override
        protected List<RadioStation> doInBackground(Short... params) {
            JSONArray mJSONArray = readFromCacheJSONFile(type);
            JSONArray mHistoryJSONArray = new JSONArray();
            for(int i = 0;i < mJSONArray.length(); i++){
                try {
                    JSONObject radio_stations = mJSONArray.getJSONObject(i);
                    String streamDecoded = radio_stations.getString("stream_url");
                    streamDecoded = appUtils.decode(streamDecoded,OFFSET);
                    if(!currStream.equalsIgnoreCase(streamDecoded)){
                        mHistoryJSONArray.put(radio_stations);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("radio_stations",mHistoryJSONArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs on the worker thread and rewrites the file even when no entry matched.
            writeToFile(type, jsonObject.toString());
            // For MY_RECORDS_JSON, currStream is used as a local file path, and that file is
            // deleted after the JSON entry is removed.
            if(type == Constants.MY_RECORDS_JSON && withContent){
                //
                //delete file
                //
                File file = new File(currStream);
                if(file.exists()){
                    file.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<RadioStation> ms) {
            super.onPostExecute(ms);
        }

        public void setType(short type) {
            this.type = type;
        }

        public void setCurrStream(String currStream) {
            this.currStream = currStream;
        }

        public void setWithContent(boolean withContent) {
            this.withContent = withContent;
        }

        public boolean isWithContent() {
            return withContent;
        }
    }

    /**
     * Fields are set before execute; doInBackground encodes each with OFFSET, appends the new
     * object to the existing array and rewrites the whole file. No check for an existing entry
     * with the same stream is made, so two calls add two entries.
     */
    class AddToJSON extends AsyncTask<Short, Short, List<RadioStation>>{

        String id;
        String name_ru;
        String name_en;
        String description_ru;
        String description_en;
        String stream;
        String logo;
        String genres_ru;
        String genres_en;
        short type;


        @Override
        protected List<RadioStation> doInBackground(Short... params) {
            JSONObject radioStation = new JSONObject();
            try {
                radioStation.put("id",appUtils.encode(id,OFFSET));
                radioStation.put("name_ru",appUtils.encode(name_ru,OFFSET));
                radioStation.put("name_en",appUtils.encode(name_en,OFFSET));
                radioStation.put("description_ru",appUtils.encode(description_ru,OFFSET));
                radioStation.put("description_en",appUtils.encode(description_en,OFFSET));
                radioStation.put("stream_url",appUtils.encode(stream,OFFSET));
                radioStation.put("logo_url",appUtils.encode(logo,OFFSET));
                radioStation.put("genres_ru",appUtils.encode(genres_ru,OFFSET));
                radioStation.put("genres_en",appUtils.encode(genres_en,OFFSET));
                Log.d("pcradio","NAME = "+name_en + " NAME RU ="+name_ru);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            JSONArray mAllJSONArray = readFromCacheJSONFile(type);
            // New entries go at the end of the array, so file order is the order in which entries
            // were added.
            mAllJSONArray.put(radioStation);
            //
            //as object with tag
            //
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("radio_stations",mAllJSONArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            writeToFile(type, jsonObject.toString());
            return null;
        }

        @Override
        protected void onPostExecute(List<RadioStation> ms) {
            super.onPostExecute(ms);
        }

        public void setDescription_en(String description_en) {
            this.description_en = description_en;
        }

        public void setDescription_ru(String description_ru) {
            this.description_ru = description_ru;
        }

        public void setGenres_en(String genres_en) {
            this.genres_en = genres_en;
        }

        public void setGenres_ru(String genres_ru) {
            this.genres_ru = genres_ru;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setName_en(String name_en) {
            this.name_en = name_en;
        }

        public void setName_ru(String name_ru) {
            this.name_ru = name_ru;
        }

        public void setStream(String stream) {
            this.stream = stream;
        }

        public void setType(short type) {
            this.type = type;
        }
    }

}
