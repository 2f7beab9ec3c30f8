/*
 * Records the current stream to a file in the records directory. startDownloading cancels any
 * running DownloadTask, then starts an AsyncTask that opens the stream URL with the stored quality
 * string appended. The task copies the stream in 5120-byte reads until end of stream, a stop or
 * cancellation, then hands the file path to JSONParser. The singleton also listens to
 * MediaController metadata: while recording, if the joined artist and title no longer appear in
 * the last name, it stops and starts a new recording 250 ms later on the main thread. The
 * isFinished and isStopped flags are shared between callers and the running task.
 */
package media;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import interfaces.callbacks.MetadataChangedCallback;
import interfaces.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import utils.AppUtils;
import utils.JSONParser;
import utils.LocationData;
import utils.StoreUserData;

public class DownloadManager implements MetadataChangedCallback {

    /**
     * Created lazily by the synchronized getter; because the constructor is private, only one
     * instance ever registers with MediaController.
     */
    private static DownloadManager downloadManager;

    private LocationData locationData;
    private StreamPlayer streamPlayer;
    private JSONParser jsonParser;
    private StoreUserData storeUserData;
    private MediaController mediaController;

    private String recordsDir;

    /**
     * True when no recording counts as running; it starts true and only startDownloading sets it
     * false.
     */
    private boolean isFinished = true;
    /**
     * Checked by the copy loop on the background thread; setting it true ends the current copy
     * after its next read.
     */
    private boolean isStopped = true;

    private static final int READ_BYTES_MAX_SIZE = 5120;

    private DownloadTask downloadTask;

    /**
     * Count from the last read: -1 when the stream ended, or the last chunk size when a stop ended
     * the loop.
     */
    private int bytesCounter;

    /**
     * Russian name passed to the latest startDownloading, before any "(n)" suffix the task adds;
     * updateMetadata tests it with contains.
     */
    private String oldNameRu = Constants.EMPTY_DATA;

    private AppUtils appUtils;

    private static final int START_DOWNLOADING_DELAY = 250;

    public static synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
        }

        return downloadManager;
    }

    private DownloadManager() {
        locationData = LocationData.getInstance();
        streamPlayer = StreamPlayer.getInstance();
        jsonParser = JSONParser.getInstance();
        storeUserData = StoreUserData.getInstance();
        recordsDir = storeUserData.getRecordsDir();
        mediaController = MediaController.getInstance();
        appUtils = AppUtils.getInstance();

        // Registering under DOWNLOAD_MANAGER is what makes the updateMetadata calls below arrive.
        mediaController.registerMetadataChangedCallback(Constants.DOWNLOAD_MANAGER, this);
    }

    private void saveData(String streamUrl, String name_ru, String name_en, String logoUrl,
                          String genres, String genres_ru) {
        // Only the Russian name is kept from these arguments.
        oldNameRu = name_ru;
    }

    private void stopDownload() {
        if (downloadTask != null) {
            // cancel(true) may interrupt the task, and the copy loop also checks isCancelled after
            // each read, so the copy ends either way.
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    public boolean isDownloadingNow() {
        // True from startDownloading until a stop, a non-200 response or onPostExecute sets
        // isFinished.
        return !isFinished;
    }

    public void setDownloadingFinished() {
        isFinished = true;
    }

    public void startDownloading(String streamUrl, String name_ru, String name_en, String logoUrl,
                          String genres, String genres_ru) {
        // The name is saved first, so the metadata check compares against the new name from here
        // on.
        saveData(streamUrl, name_ru, name_en, logoUrl, genres, genres_ru);

        Log.e(Constants.LOG_TAG, "Start download song (RU) = " + name_ru);
        Log.e(Constants.LOG_TAG, "Start download song (EN) = " + name_en);
        Log.e(Constants.LOG_TAG, "URL = " + streamUrl);
        Log.e(Constants.LOG_TAG, "Logo = " + logoUrl);
        Log.d(Constants.LOG_TAG, "Genres = " + genres);
        Log.d(Constants.LOG_TAG, "Records dir = " + recordsDir);

        /*If service download another file*/
        stopDownloadingIfNeeded();

        // The flags are reset only after the old task was cancelled. The reset also clears
        // isStopped for an old task that is still running, so that task ends through its
        // isCancelled check, not the flag.
        isFinished = false;
        isStopped = false;

        downloadTask = new DownloadTask();
        downloadTask.setName(name_en);
        downloadTask.setName_ru(name_ru);
        downloadTask.setGenres_ru(genres_ru);
        downloadTask.setGenres(genres);
        downloadTask.setLogo(logoUrl);
        // The quality string is appended directly to the URL with no separator.
        downloadTask.setFileUrl(streamUrl + storeUserData.getQuality());

        // AsyncTask.execute must be called on the main thread; updateMetadata reaches here through
        // a main-looper Handler.
        downloadTask.execute();
    }

    /*Can stop downloading before service closed*/
    public void stopDownloadingIfNeeded() {
        isStopped = true;
        isFinished = true;

        stopDownload();
    }

    /**
     * One recording run. Its fields are copies of the start arguments, and name_en and name_ru may
     * gain a "(n)" suffix inside doInBackground.
     */
    public class DownloadTask extends AsyncTask<Void, Void, Boolean> {

        private String fileUrl;
        private String name_ru;
        private String name_en;
        private String logo;
        private String genres;
        private String genres_ru;

        public DownloadTask() {}

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setName(String name) {
            this.name_en = name;
        }

        public String getName() {
            return name_en;
        }

        public void setName_ru(String name_ru) {
            this.name_ru = name_ru;
        }

        public String getName_ru() {
            return name_ru;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getGenres() {
            return genres;
        }

        public void setGenres(String genres) {
            this.genres = genres;
        }

        public String getGenres_ru() {
            return genres_ru;
        }

        public void setGenres_ru(String genres_ru) {
            this.genres_ru = genres_ru;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            File file = null;
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                URL url = new URL(fileUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                // A non-200 response ends the run with no file and no cache entry, and tells
                // MediaController the recorder stopped.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.d(Constants.LOG_TAG, "Server returned HTTP " + connection.getResponseCode()
                            + " " +connection.getResponseMessage());

                    connection.disconnect();
                    setDownloadingFinished();

                    if (mediaController != null) {
                        mediaController.notifyDownloadManagerStopped();
                    }

                    return true;
                }

                inputStream = connection.getInputStream();

                // Uniqueness is checked only on the English name, but the number goes on both
                // names: a result of 2 turns "A - B" into "A - B(2)" in both languages.
                int uniqNumber = jsonParser.findUniqueName(Constants.MY_RECORDS_JSON, name_en);

                if (uniqNumber > 0) {
                    name_en += "(" + uniqNumber + ")";
                    name_ru += "(" + uniqNumber + ")";
                }

                String uniqName = this.name_en;
                Log.d(Constants.LOG_TAG, "UNIQ NAME = " + uniqName);

                String name = this.name_en;
                // Files are named in the app language: the Russian name when the language is "ru",
                // otherwise the English one.
                if (locationData.getLanguage().equals(Constants.LANGUAGE_RUSSIAN)) {
                    name = this.name_ru;
                }

                // Names with a path part, such as "a/b" or "..", are rejected. The IOException
                // lands in the catch below with file still null, so no cache entry is written.
                if (!isPlainFileName(name)) {
                    throw new IOException("Invalid record name: " + name);
                }

                // recordsDir and name are joined by plain concatenation, so recordsDir must end
                // with a separator for the file to land inside it.
                file = new File(recordsDir + name);
                Log.d(Constants.LOG_TAG, "file = " + file.getAbsolutePath());
                // false opens the file in overwrite mode, replacing any file of the same name.
                outputStream = new FileOutputStream(file, false);

                byte buffer[] = new byte[READ_BYTES_MAX_SIZE];
                bytesCounter = 0;

                Log.d(Constants.LOG_TAG, "DOWNLOADING...");
                // Ends at end of stream (-1), once isStopped is set or once this task is cancelled.
                // For a stream that does not end, only a stop ends the copy.
                while ((bytesCounter = inputStream.read(buffer)) >= Constants.ZERO && !isStopped && !isCancelled()) {
                    // A chunk is read before the flags are checked, so the chunk read when a stop
                    // is seen is dropped.
                    outputStream.write(buffer, Constants.ZERO, bytesCounter);
                }

                outputStream.flush();
                outputStream.close();

                inputStream.close();

                connection.disconnect();
                Log.d(Constants.LOG_TAG, "FINISH DOWNLOADING");

                // A recording ended by a stop also reaches this line and is listed with whatever
                // was written.
                writeToCache(name_ru, name_en, logo, genres_ru, genres, file.getAbsolutePath());
            } catch (Exception e) {
                Log.d(Constants.LOG_TAG, "ERROR DOWNLOADING = " + e.toString());
                try {
                    if (outputStream != null) outputStream.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException ignored) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
                // file is set only after the name checks pass, so a partly written recording is
                // still listed, while failures before that point add nothing.
                if (file != null) {
                    writeToCache(name_ru, name_en, logo, genres_ru, genres, file.getAbsolutePath());
                }

                if (mediaController != null) {
                    mediaController.notifyDownloadManagerStopped();
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // This runs on the main thread only for runs that were not cancelled. A cancelled task
            // gets onCancelled instead, so its isFinished comes from stopDownloadingIfNeeded.
            setDownloadingFinished();
        }

        private boolean isPlainFileName(String name) {
            if (name == null || name.equals(".") || name.equals("..")) {
                return false;
            }
            // getName returns the last path segment, so equality holds only when name has no
            // separator: "a/b" gives "b" and fails.
            return new File(name).getName().equals(name);
        }
    }

    public void writeToCache(String name_ru, String name_en, String logo, String genres_ru,
                             String genres, String absolutePath) {
        // Empty strings fill the slots a recording has no data for; the file path and logo go
        // last.
        jsonParser.writeToCacheJSONFile(Constants.MY_RECORDS_JSON, Constants.EMPTY_DATA,
                genres_ru, genres, name_ru, name_en, Constants.EMPTY_DATA,
                Constants.EMPTY_DATA, absolutePath, logo);
    }

    /**
     * The short form does nothing; only the full form below reacts to track changes.
     */
    @Override
    public void updateMetadata(String artist_ru, String title_ru, String artist_en, String title_en) {

    }

    @Override
    public void updateMetadata(final String artist_ru, final String title_ru, final String artist_en, final String title_en,
                               final String logoUrl, final String newUrl, final String name_ru, final String name_en,
                               final String genres_ru, final String genres_en) {


        Log.d(Constants.LOG_TAG, "UPDATE DOWNLOADING MANAGER");
        // Nothing happens unless a recording is running and the stored sound state is true.
        if (isDownloadingNow() && storeUserData.loadSoundState()) {

            // The separator is added only when both parts are non-empty: "A" and "B" give "A - B",
            // while "" and "B" give "B".
            final String finalRes_ru = artist_ru + (artist_ru.length() > 0 && title_ru.length() > 0 ? " - " : Constants.EMPTY_DATA) + title_ru;
            final String finalRes_en = artist_en + (artist_en.length() > 0 && title_en.length() > 0 ? " - " : Constants.EMPTY_DATA) + title_en;

            Log.d(Constants.LOG_TAG, "OLD = " + oldNameRu + " NEW = " + finalRes_ru);
            if (!streamPlayer.isStreamStopped()) {
                // The test uses contains, not equals: if the new text is part of the old name,
                // such as "B" after "A - B", the recording continues.
                if (!oldNameRu.contains(finalRes_ru)) {
                    stopDownloadingIfNeeded();

                    // Posting to the main looper after 250 ms lets startDownloading create and
                    // execute the AsyncTask on the main thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDownloading(newUrl, finalRes_ru, finalRes_en, logoUrl,
                                    genres_en, genres_ru);
                        }
                    }, START_DOWNLOADING_DELAY);
                }
            } else {
                // Same restart as above; the only difference in this branch is the extra log line.
                if (!oldNameRu.contains(finalRes_ru)) {
                    Log.d(Constants.LOG_TAG, "NOT EQUALS");
                    stopDownloadingIfNeeded();

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDownloading(newUrl, finalRes_ru, finalRes_en, logoUrl,
                                    genres_en, genres_ru);
                        }
                    }, START_DOWNLOADING_DELAY);
                }
            }
        }

    }
}
