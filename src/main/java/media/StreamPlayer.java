/*
 * Plays one radio or local-file stream at a time through an aacdecoder MultiPlayer, kept in a
 * process-wide singleton. The start methods store the url and station, request audio focus once,
 * and post handleStreamStart after a delay. That runnable replaces any held player with a new one,
 * attaches a callback and calls playAsync. The callback keeps the shared status flags, sends
 * parsed StreamTitle metadata to MediaController, passes each AudioTrack session id to the
 * equalizer and, for non-http urls, starts a duration countdown that calls MediaController.next.
 * attachContext must run before any start, because audioManager is read from it; audio focus loss
 * stops playback and a regain after a call resumes it.
 */
package media;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import data_base.models.RadioStation;

import java.io.File;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import utils.AppUtils;
import utils.NetworkConnection;
import utils.StoreUserData;

/**
 * Class with main functionality
 */
public class StreamPlayer implements AudioManager.OnAudioFocusChangeListener{

    private static final String TAG = "tunecast";

    /**
     * The URL handler factory installed in the constructor returns an IcyURLStreamHandler for this
     * protocol name and null for every other one, so other protocols keep their default handlers.
     */
    private static final String METADATA_ICY = "icy"; // handler prefix
    /**
     * playerMetadata parses a value only when its key equals this name; all other metadata keys
     * are ignored.
     */
    private static final String METADATA_STREAM_TITLE = "StreamTitle"; // stream title metadata
    /**
     * Used as a regex by String.split; only the first two pieces become artist and song, so in "A
     * - B - C" the " C" part is dropped.
     */
    private static final String METADATA_DIVIDER = "-"; // divider in metadata
    /**
     * A song name containing this word is replaced by the localized unknown-song label.
     */
    private static final String METADATA_TEXT_UNKNOWN_COMPOSITION = "композиция";
    /**
     * An artist containing this word is replaced by the localized unknown-artist label.
     */
    private static final String METADATA_TEXT_UNKNOWN_ARTIST = "исполнитель";

    /**
     * Milliseconds before the first tick of both the duration timer and the connection timer.
     */
    private static final int TIMER_START_AFTER = 100;
    /**
     * Period of both timers in milliseconds; each duration tick adds exactly this amount to
     * currTime.
     */
    private static final int TIMER_DELAY = 1000;

    private EqualizerWrapper equalizerWrapper;

    private MediaController mediaController;

    /**
     * Created when the class loads, so the constructor, and with it the URL handler setup, runs
     * once per process unless release() clears it.
     */
    private static StreamPlayer playerInstance = new StreamPlayer();
    /**
     * GAIN, or LOSS after either a permanent or a transient loss; a later GAIN checks it to decide
     * whether to resume.
     */
    private int focusType = AudioManager.AUDIOFOCUS_GAIN;
    /**
     * True from a start request until playerStarted, playerStopped or playerException clears it.
     */
    private boolean startingNow = false;
    /**
     * Set after the first request whatever the result, so focus is requested once per instance.
     */
    private boolean isAudioFocusGot = false;
    /**
     * streamStarted and streamStopped change only through toggleState.
     */
    private boolean streamStarted;
    private boolean streamStopped;
    private boolean streamError;

    /**
     * True between playerStarted and the next stop or exception.
     */
    private boolean streamPlay;
    private int audioSessionid;
    /**
     * Starts true, so the player counts as stopped before anything has played.
     */
    private boolean streamPlayerStopped = true;

    private Runnable musicActive = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "MUSIC ACTIVE = " + audioManager.isMusicActive());
            int mediaControllerState = mediaController.getState();
            if (!pressedPause && url.startsWith("http") && mediaControllerState != MediaController.State.PAUSE) {
                mediaController.getState();
            }
        }
    };

    private AudioManager audioManager;

    private MultiPlayer multiPlayer;
    /**
     * An http prefix marks a network stream; any other value is treated as a local file path,
     * whose duration drives the next-track timer.
     */
    private String url;
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    /**
     * Set by stopAudioStream and cleared by the start methods; handleStreamStart, playerStarted
     * and startPlay each check it, so a stop arriving during the delay or before the player
     * reports started still takes effect.
     */
    private boolean pressedPause;
    private CheckInternetConnection checkInternetConnection;
    private Context context;
    private AppUtils appUtils;
    private RadioStation radioStation;

    /**
     * After createPlayerInstance it holds exactly one player at index 0; removeAllReferences
     * detaches and stops whatever is in it.
     */
    private List<MultiPlayer> arrayWithPlayerObjects = new ArrayList<MultiPlayer>();
    /**
     * Reset to 0 when playback starts and incremented on each stop; only logged here.
     */
    private int stopCount = 1;
    /**
     * "-1" is the sentinel that the label helpers map to unknown; both fields are reset before
     * each playAsync and then hold the last Russian texts sent.
     */
    private String prevName = "-1";
    private String prevArtist = "-1";

    /**
     * timer counts down a local file's duration; timerConnection polls for internet access.
     */
    private Timer timer;
    private Timer timerConnection;
    private FetchDuration fetchDuration;
    /**
     * maxTime is the file duration in milliseconds and currTime the milliseconds counted so far by
     * the timer.
     */
    private int maxTime;
    private int currTime;

    private static final short CHANGE_TO_STARTED = 1;
    private static final short CHANGE_TO_STOPPED = 2;

    /**
     * Задержка перед началом воспроизведения потока
     */
    private static final int DELAY_WHEN_START_PLAY = 1150;

    /**
     * Bound to the Looper of the thread that first loads this class; used to post
     * handleStreamStart with a delay and to remove it again in stopAudioStream.
     */
    private final Handler playAudioStreamDelay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private final Handler stopAudioStreamDelay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the handler's thread after the start delay and builds, wires and starts a fresh
     * player for the current url.
     */
    private Runnable handleStreamStart = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "START STREAM PLAYER");

            // A stop requested during the delay cancels the start here.
            if (pressedPause) {
                return;
            }
            if (arrayWithPlayerObjects.size() > 1) {
                removeAllReferences();
            }

            createPlayerInstance();

            Log.d(TAG, "SIZE OF ARRAY = " + arrayWithPlayerObjects.size());
            // createPlayerInstance has just added a player, so this guards the get(0) calls below.
            if (arrayWithPlayerObjects.size() > 0) {
                arrayWithPlayerObjects.get(0).setPlayerCallback(new PlayerCallback() {
                    @Override
                    public void playerStarted() {
                        stopCount = 0;
                        streamPlay = true;
                        streamError = false;
                        startingNow = false;
                        streamPlayerStopped = false;

                        Log.e(TAG, "---------------- Play started ------------  " + audioManager.isMusicActive());

                        // stop if pressed before stream was started
                        if (pressedPause) {
                            Log.d(TAG, "PRESSED PAUSE");
                            if (arrayWithPlayerObjects.size() > 0) {
                                Log.d(TAG, "FORCE STOP");
                                arrayWithPlayerObjects.get(0).stop();
                            }
                        } else {
                            Log.d(TAG, "ELSE");
                            // Only local files get a duration; an earlier lookup still running is
                            // cancelled, since a cancelled AsyncTask skips onPostExecute and so
                            // cannot start a second timer.
                            if (!url.startsWith("http")) {
                                Log.d(TAG, "NOT HTTP");
                                if (fetchDuration != null) {
                                    fetchDuration.cancel(true);
                                    fetchDuration = null;
                                }

                                fetchDuration = new FetchDuration();
                                fetchDuration.execute(url);
                            }
                            // streamStarted must be true for stopAudioStream to tear the player
                            // down.
                            toggleState(CHANGE_TO_STARTED);
                        }
                    }

                    @Override
                    public void playerStopped(int iStatisticsSeconds) {
                        // Clears startingNow and marks a normal stop; streamError is reset so the
                        // two states stay distinct.
                        stopCount++;
                        streamPlay = false;
                        startingNow = false;
                        streamPlayerStopped = true;
                        streamError = false;
                        Log.e(TAG, "Player stopped = " + pressedPause + " stopCount = " + stopCount + " start = " + streamPlay);
                    }

                    @Override
                    public void playerException(Throwable t) {
                        Log.e(TAG, "Player exception" + " = " + t);
                        // streamPlayerStopped is set false here, so callers can tell an error from
                        // an ordinary stop.
                        streamError = true;
                        streamPlay = false;
                        streamPlayerStopped = false;
                        startingNow = false;
                    }

                    @Override
                    public void playerMetadata(String key, String value) {
                        if (METADATA_STREAM_TITLE.equals(key)) {
                            parseMetadata(value);
                        }
                    }

                    @Override
                    public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
                    }

                    @Override
                    public void playerAudioTrackCreated(AudioTrack t) {
                        // A null track carries no session id, so the equalizer is left as it is.
                        if (t == null)
                            return;

                        // The id travels through the handler so the equalizer is built on that
                        // handler's thread rather than inside the decoder callback.
                        Message msg = handlerForAudioSessionIdChanged.obtainMessage();
                        msg.arg1 = t.getAudioSessionId();
                        handlerForAudioSessionIdChanged.sendMessage(msg);
                    }
                });

                // Resets the sentinels so the first metadata of the new stream is compared against
                // "unknown".
                prevName = "-1";
                prevArtist = "-1";

                try {
                    // Any Throwable from playAsync is ignored, leaving the flags as the start call
                    // set them.
                    arrayWithPlayerObjects.get(0).playAsync(url);
                } catch (Throwable throwable) {

                }
            }
        }
    };

    /**
     * Stops and drops every held player, then puts a new one at index 0, built with the audio
     * buffer and decoder buffer sizes saved in StoreUserData; the callback is attached afterwards
     * by handleStreamStart.
     */
    private void createPlayerInstance() {
        removeAllReferences();
        // init, with the buffers chosen in the settings
        StoreUserData storeUserData = StoreUserData.getInstance();
        arrayWithPlayerObjects.add(0, new MultiPlayer(null, storeUserData.loadAudioBufValue(), storeUserData.loadDecoderValue()));
    }

    /**
     * StreamPlayer constructor
     */
    private StreamPlayer() {
        equalizerWrapper = EqualizerWrapper.getInstance();
        mediaController = MediaController.getInstance();
        appUtils = AppUtils.getInstance();

        try {
            // URL.setURLStreamHandlerFactory may be set only once per JVM and throws an Error on a
            // second call, so the failure is logged rather than rethrown.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    if (METADATA_ICY.equals(protocol)) {
                        return new IcyURLStreamHandler();
                    }
                    return null;
                }
            });
        } catch (Throwable t) {
            Log.w(TAG, "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }
    }

    /**
     * Each new AudioTrack session gets a fresh equalizer; a failure to create one is ignored, so
     * playback continues without it.
     */
    private Handler handlerForAudioSessionIdChanged = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            audioSessionid = msg.arg1;
            Log.d(TAG, "audio session changed = " + audioSessionid);

            try {
                equalizerWrapper.createEqualizerInstance(audioSessionid);
            } catch (Throwable t) {

            }

        }
    };

    /**
     * Get instance of StreamPlayer
     *
     * @return instance
     */
    public static synchronized StreamPlayer getInstance() {
        // Returns the eagerly created instance; after release() this is null.
        return playerInstance;
    }

    /**
     * Returns a fixed English label for empty text, the "-1" sentinel or text containing the
     * unknown-artist word, e.g. "" gives "Unknown artist"; any other text comes back unchanged.
     */
    private String getProperArtistTextEn(String anyText) {
        String newText = anyText;
        if (newText.equals("") || newText.length() <= 0 || newText.equals("-1") || newText.contains(METADATA_TEXT_UNKNOWN_ARTIST)) {
            newText = "Unknown artist";
        }

        return newText;
    }

    /**
     * Same rules as getProperArtistTextEn with the Russian label.
     */
    private String getProperArtistTextRu(String anyText) {
        String newText = anyText;
        if (newText.equals("") || newText.length() <= 0 || newText.equals("-1") || newText.contains(METADATA_TEXT_UNKNOWN_ARTIST)) {
            newText = "Неизвестный исполнитель";
        }

        return newText;
    }

    /**
     * Same rules for song names, matching the unknown-composition word and returning "Unknown
     * song".
     */
    private String getProperNameTextEn(String anyText) {
        String newText = anyText;
        if (newText.equals("") || newText.length() <= 0 || newText.equals("-1") || newText.contains(METADATA_TEXT_UNKNOWN_COMPOSITION)) {
            newText = "Unknown song";
        }

        return newText;
    }

    /**
     * Same rules for song names with the Russian label.
     */
    private String getProperNameTextRu(String anyText) {
        String newText = anyText;
        if (newText.equals("") || newText.length() <= 0 || newText.equals("-1") || newText.contains(METADATA_TEXT_UNKNOWN_COMPOSITION)) {
            newText = "Неизвестная композиция";
        }

        return newText;
    }

    /**
     * Check access to network
     *
     * @return true if connection allowed, false otherwise
     */
    private Boolean isNetworkAvailable() {
        // если не инициализирован контекст
        if (context == null) {
            // Without an attached context the network is reported as unavailable.
            return false;
        }
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A network that is still connecting counts as available; no active network gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Parsing metadata for song name when its work with HTTP URL
     *
     * @param music metadata string
     */
    private void parseMetadata(String music) {
        // "Artist - Song" splits into "Artist " and " Song", count 2, and is sent as ("Artist",
        // "Song"); "Jingle" has count 1 and is sent whole as the artist with no song.
        String[] tokens = music.split(METADATA_DIVIDER);

        int count = 0;
        String artistName = "";
        String songName = "";
        for (String word : tokens) {
            count++;
            if (count == 1) {
                artistName = word.trim();
            } else if (count == 2) {
                songName = word.trim();
            }
        }

        if (count > 1) {
            sendParsedMetadata(artistName, songName, true);
        } else if (count <= 1 && music.trim().length() > 1) {
            // no divider: the whole text is passed as artist
            sendParsedMetadata(music, "", false);
        } else {
            // Reached for "" (split gives one empty piece), for a single character and for "-"
            // (split gives no pieces); both parts are empty, so both become the unknown labels.
            sendParsedMetadata("", "", true);
        }
    }

    /**
     * Формируем итоговый объект и отправлвем на обработку
     */
    private void sendParsedMetadata(String parsedArtist, String parsedName, boolean hasSong) {
        // Both parts go through both localizers, so sentinel or unknown text becomes the Russian
        // and English placeholders.
        String artistRu = getProperArtistTextRu(parsedArtist);
        String artistEn = getProperArtistTextEn(parsedArtist);
        String nameRu = getProperNameTextRu(parsedName);
        String nameEn = getProperNameTextEn(parsedName);

        // Without a song both names are blanked after localizing, so observers get an empty name
        // rather than the unknown-song label.
        if (!hasSong) {
            nameRu = "";
            nameEn = "";
        }

        prevArtist = artistRu;
        prevName = nameRu;

        mediaController.notifyMetadataChangedObservers(artistRu, nameRu, artistEn, nameEn, radioStation, false);

    }

    private void toggleState(short state) {
        if (state == CHANGE_TO_STARTED) {
            streamStarted = true;
            streamStopped = false;
        } else if (state == CHANGE_TO_STOPPED) {
            streamStopped = true;
            streamStarted = false;
        }
    }

    /**
     * При потере аудиофокуса во время воспроизведения останавливаем плеер,
     * при возврате фокуса после звонка продолжаем.
     *
     * @param focusChange focus change
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "FOUCS CHANGED");
        mediaController.getState();
        NetworkConnection.getInstance().getNetworkState();

        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_GAIN:
                Log.e(TAG, "AUDIOFOCUS_GAIN");

                // Resumes only when focus returns after a loss and MediaController reports a call
                // in progress; a regain without an earlier loss just resets the flags.
                if (focusType == AudioManager.AUDIOFOCUS_LOSS) {
                    // Если до этого ещё не оставили - продолжить
                    if (mediaController.isCallingNow()) {
                        mediaController.startAfterStop();
                    }
                }

                focusType = AudioManager.AUDIOFOCUS_GAIN;
                mediaController.setCallingNow(false);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                Log.e(TAG, "AUDIOFOCUS_LOSS");

                // Permanent and transient losses are handled the same way: both record LOSS and
                // stop only while playing, so a later GAIN can resume.
                focusType = AudioManager.AUDIOFOCUS_LOSS;
                if (mediaController.getState() == MediaController.State.PLAY) {
                    mediaController.stopWhenCalling();
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT = " + mediaController.getState());

                focusType = AudioManager.AUDIOFOCUS_LOSS;
                if (mediaController.getState() == MediaController.State.PLAY) {
                    mediaController.stopWhenCalling();
                }

                break;

            // No action is taken for ducking; playback goes on.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");

                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Log.e(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Log.e(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                break;

            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                Log.e(TAG, "AUDIOFOCUS_REQUEST_FAILED");
                break;

            default:
                break;

        }
    }

    /**
     * Включение StreamPlayer'а
     *
     * @param url          стрим
     * @param radioStation объект RadioStation
     */
    public void startAudioStream(String url, RadioStation radioStation) {
        this.radioStation = radioStation;
        pressedPause = false;
        // Set before the delay, so isStartingNow is true during the whole 1150 ms wait.
        startingNow = true;
        startAudioStreamDelay(url, DELAY_WHEN_START_PLAY);
    }

    /**
     * Запускает проигрывание с задержкой
     */
    public void startAudioStreamDelay(String url, int timeDelay) {
        // Called directly, as startPlay does, it keeps the station, pressedPause and startingNow
        // left by the last call.
        this.url = url;
        streamPlay = false;

        if (!isAudioFocusGot) {
            // audioManager comes from attachContext, which must run before this.
            int resultFocus = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            Log.d(TAG, "Music request focus, result: " + resultFocus);
            isAudioFocusGot = true;
        }
        // Earlier posts are not removed here; if two runs happen, the second stops and replaces
        // the first player, so only the last one plays.
        playAudioStreamDelay.postDelayed(handleStreamStart, timeDelay);
    }

    /**
     *
     * Principal function for stop player
     */
    public void stopAudioStream() {
        // Removing the pending start first means a stop during the delay prevents the player from
        // being created at all.
        playAudioStreamDelay.removeCallbacks(handleStreamStart);
        pressedPause = true;

        currTime = 0;
        maxTime = 0;
        cancelTimer();
        // A duration still being fetched would start the timer that moves to the next track.
        if (fetchDuration != null) {
            // A cancelled AsyncTask skips onPostExecute, so no timer is started.
            fetchDuration.cancel(true);
        }

        // If the player has not yet reported started, nothing is torn down here; the pressedPause
        // check in playerStarted stops it instead.
        if (streamStarted) {
            Log.d(TAG, "STOP STREAM PLAYER");

            removeAllReferences();
            // The detached callback no longer reports the stop, so the flags are set here.
            streamPlay = false;
            streamPlayerStopped = true;
            toggleState(CHANGE_TO_STOPPED);
        }
    }

    /**
     * Principal function for start player with new url without delay
     *
     * @param url new uri
     */
    public void startAudioStreamForce(String url, RadioStation radioStation) {
        this.radioStation = radioStation;
        pressedPause = false;
        startingNow = true;
        // Zero delay still posts through the handler, so the start runs on a later loop pass, not
        // inside this call.
        startAudioStreamDelay(url, 0);
    }

    /**
     * Определяем есть ли интернет-соединение и если есть то проигрываем
     */
    class CheckInternetConnection extends AsyncTask<String, String, String> {
        /**
         * When true, a successful check schedules a restart through startPlay; when false it only
         * checks.
         */
        private boolean tryOnce;

        /**
         * Runs on a background thread because isOnline blocks on a ping.
         */
        protected String doInBackground(String... params) {
            Log.d(TAG, "start check connection");

            try {
                // The ping is skipped when no network is active; either failure starts the polling
                // timer instead.
                if (!isNetworkAvailable() || !isOnline()) {
                    startTimerForConnection();
                } else {
                    if (isTryOnce()) {
                        Log.d(TAG, "else");
                        startPlay.sendEmptyMessageDelayed(1, 500);
                    }
                }
            } catch (Throwable throwable) {

            }

            return "0";
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        public boolean isTryOnce() {
            return tryOnce;
        }

        public void setTryOnce(boolean tryOnce) {
            this.tryOnce = tryOnce;
        }
    }

    private Handler handlerForCheckWhenStart = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Reached from the connection check and the connection timer; restarts with the normal delay
     * and the last url unless a stop came in meanwhile.
     */
    private Handler startPlay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!pressedPause) {
                startAudioStreamDelay(url, DELAY_WHEN_START_PLAY);
            }
        }
    };

    /**
     * Detaches each callback before stopping its player, so the stop is not reported back; callers
     * set the flags themselves, as stopAudioStream does.
     */
    public void removeAllReferences() {
        Log.e(TAG, "CLEAR");
        if (arrayWithPlayerObjects == null) {
            return;
        }

        for (int i = 0; i < arrayWithPlayerObjects.size(); i++) {
            MultiPlayer player = arrayWithPlayerObjects.get(i);
            player.setPlayerCallback(null);
            player.stop();
        }
        arrayWithPlayerObjects.clear();
    }

    /**
     * Destroy player, free resources
     */
    public void release() {
        removeAllReferences();
        context = null;
        // After this getInstance returns null, and the class creates no new instance.
        playerInstance = null;
    }

    public void setPlayerError(boolean streamError) {
        this.streamError = streamError;
    }

    public void setPlayerStopped(boolean streamPlayerStopped) {
        this.streamPlayerStopped = streamPlayerStopped;
    }

    public boolean isPlayerStopped() {
        return streamPlayerStopped;
    }

    public boolean isStartingNow() {

        return startingNow;
    }

    public void setStartingNow(boolean startingNow) {
        this.startingNow = startingNow;
    }

    public boolean isStreamError() {
        return streamError;
    }

    public boolean isStreamPlay() {
        return streamPlay;
    }

    public boolean isStreamStopped() {
        // Reports stopped as soon as a stop is requested, even before the player has been torn
        // down.
        return (pressedPause || streamStopped);
    }

    public boolean isStreamStarted() {
        return streamStarted;
    }

    public int getAudioSessionid() {
        return audioSessionid;
    }

    public EqualizerWrapper getEqualizerWrapper() {
        // Looks up EqualizerWrapper.getInstance() on each call instead of returning the field.
        return EqualizerWrapper.getInstance();
    }

    public int getFocusType() {
        return focusType;
    }

    /**
     * Check for accessible to internet
     */
    public Boolean isOnline() {
        try {
            // Runs the system ping command once and blocks until it exits; exit code 0 means a
            // reply came back.
            Process process = java.lang.Runtime.getRuntime().exec("ping -c 1 www.google.com");
            int returnVal = process.waitFor();
            process.destroy();
            return (returnVal == 0);
        } catch (Exception e) {
            // A failure to launch the command or an interrupt counts as offline.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Attach context
     */
    public void attachContext(Context context) {
        this.context = context;
        // Sets the AudioManager that the start methods use to request focus.
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Reads a local file's duration in the background and, in onPostExecute, starts the countdown
     * that moves on to the next track.
     */
    class FetchDuration extends AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {
            String durationMs = "0";

            Log.d(TAG, "url = " + Uri.parse(params[0]).getPath());
            Log.d(TAG, "exit file = " + new File(Uri.parse(params[0]).getPath()).exists());

            try {
                // Uri.parse followed by getPath accepts both file URIs and plain paths.
                String path = Uri.parse(params[0]).getPath();

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                String duration;
                try {
                    retriever.setDataSource(path);
                    // extractMetadata returns the duration as a string of milliseconds, or null
                    // when the file has none.
                    duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } finally {
                    // The retriever is released even when setDataSource throws.
                    retriever.release();
                }

                Log.d(TAG, "dur" + " = " + duration);

                if (duration != null) {
                    durationMs = duration;
                }
            } catch (Throwable throwable) {
                Log.d(TAG, "exception duration");
            }

            // Stays "0" on any failure or missing duration.
            return durationMs;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(TAG, "duration = " + s);
            // With "0", the first tick gives 1000 >= 0, so the next track starts about 100 ms
            // later.
            maxTime = Integer.parseInt(s);
            currTime = 0;
            startTimer();
        }
    }

    /**
     * Cancels any running countdown first, so one duration timer runs at a time.
     */
    void startTimer() {
        cancelTimer();

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public synchronized void run() {
                currTime += TIMER_DELAY;

                // For a 185000 ms file, tick n lands at 100 + (n - 1) * 1000 ms with currTime =
                // 1000n, so tick 185 fires at 184100 ms and moves on.
                if (currTime >= maxTime) {
                    Log.d(TAG, "Finished timer = " + currTime + " >= " + maxTime);
                    // Runs on the Timer's own thread, so MediaController.next is reached through
                    // the nextSong handler rather than called here.
                    nextSong.sendEmptyMessage(1);
                    // Timer.cancel may be called from inside its own task; the current run
                    // finishes and no further ticks follow.
                    cancelTimer();
                }

                Log.d(TAG, "Curr time = " + currTime + " | Max time = " + maxTime);
            }
        }, TIMER_START_AFTER, TIMER_DELAY);
    }

    void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Advances MediaController to the next track on the handler's thread when a duration countdown
     * ends.
     */
    private final Handler nextSong = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mediaController != null) {
                mediaController.next();
            }
        }
    };

    /**
     * Stops the duration countdown, then checks for internet once a second, starting 100 ms from
     * now.
     */
    void startTimerForConnection() {
        cancelTimer();

        timerConnection = new Timer();
        timerConnection.scheduleAtFixedRate(new TimerTask() {
            @Override
            public synchronized void run() {
                // The ping blocks, so a tick can outlast the period, and fixed-rate scheduling
                // then runs the delayed ticks back to back.
                boolean online = isOnline();

                Log.d(TAG, "ONLINE ? = " + online);

                if (online) {
                    Log.d(TAG, "ONLINE !");
                    // On the first successful ping a restart is queued 1500 ms later and polling
                    // stops.
                    startPlay.sendEmptyMessageDelayed(1, 1500);
                    cancelTimerConnection();
                }
            }
        }, TIMER_START_AFTER, TIMER_DELAY);
    }

    void cancelTimerConnection() {
        // Clears the field so a later startTimerForConnection starts from a fresh Timer.
        if (timerConnection != null) {
            timerConnection.cancel();
            timerConnection = null;
        }
    }
}
