/*
 * Plays a list of radio stations as a bound Android service. It keeps the active list and a
 * current index, builds each stream URL from the station and the user's stored quality, and drives
 * the shared StreamPlayer. Every state change is mirrored into the MediaController singleton. A
 * client must hand over a list with setAudioList or setAudioListAfterRefresh before play, next or
 * prev do anything, because each of them returns quietly while songs is null. next and prev only
 * choose an index and pass that station to MediaController.detectMediaState. On the first play,
 * NotificationService is asked to show the foreground notification, and AudioEventReceiver turns
 * the notification's button broadcasts back into MediaController calls.
 */
package services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import data_base.models.RadioStation;

import interfaces.media.MusicServiceController;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import media.DownloadManager;
import media.MediaController;
import media.StreamPlayer;

import ru.talrario.pcradio.R;

import utils.LocationData;
import utils.MetadataExtractor;
import utils.NetworkConnection;
import utils.StoreUserData;

/**
 * Bound service that plays the selected station list through the shared StreamPlayer and mirrors
 * state into the MediaController singleton. States are the MediaController.State codes IDLE,
 * PLAY and PAUSE passed to setState.
 */
public class MusicService extends Service implements MusicServiceController {

    /**
     * Id that startNotification passes to startForeground for the foreground notification.
     */
    private static final int NOTIFICATION_ID = 1994;
    /**
     * startMetadataTimer uses this as its period and TIMER_START_AFTER as its first delay, so the
     * task first runs after 100 ms and then every 5000 ms.
     */
    private static final int TIMER_FOR_METADATA_DELAY = 5000;
    private static final int TIMER_FOR_CONNECTION_DELAY = 3000;
    private static final int TIMER_START_AFTER = 100;
    /**
     * initMediaPlayer sets both currNetworkState and prevNetworkState to ONLINE.
     */
    private static final short OFFLINE = -90;
    private static final short ONLINE = 90;
    /**
     * Active station list. It stays null until a list is set, and until then play, playForce,
     * next, prev and both replay methods do nothing.
     */
    private List<RadioStation> songs;
    /**
     * Type that came with the current list; setAudioList compares it to decide whether to replace
     * the list.
     */
    private short audioType;
    /**
     * Index into songs of the current station. next and prev treat -1 as "no current station" and
     * jump to the first or last entry.
     */
    private int currentSongIndex;
    private MediaController mediaController;
    private DownloadManager downloadManager;
    private RadioStation currStation;
    /**
     * URL built by the last play or playForce. It starts as "", so startsWith("http") is false
     * until the first play; next, prev and startNotification use that test to tell network streams
     * from other sources.
     */
    private String currStream;
    private Notification notification;
    /**
     * Becomes true once a notification start has been requested, so later plays don't send another
     * start intent. Callers can reset it through setNotificationCreated.
     */
    private boolean notificationCreated;
    private short currNetworkState;
    private short prevNetworkState;
    private Timer timer;
    private Timer timerConnection;
    private StoreUserData storeUserData;
    private MetadataExtractor metadataExtractor;

    private StreamPlayer streamPlayer;

    /**
     * Size of songs when the list was last set. play and playForce reject indexes at or above it,
     * and next and prev wrap around it. It is not recomputed if the list changes size afterwards.
     */
    private int MAX_POSITION;
    private static final String METADATA_ICY = "icy";
    private static final String METADATA_STREAM_TITLE = "StreamTitle";
    private static final String METADATA_DIVIDER = "-";
    /**
     * getProperArtistText* and getProperNameText* search metadata text for these markers; a text
     * containing one is replaced with an "unknown" label.
     */
    private static final String METADATA_TEXT_UNKNOWN_ARTIST = "исполнитель";
    private static final String METADATA_TEXT_UNKNOWN_COMPOSITION = "композиция";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("pcradio", "MyService onCreate");
        // Must run before any control method, since they all dereference mediaController and
        // streamPlayer.
        initMediaPlayer();
        initNetworkConnector();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("pcradio", "MyService onDestroy");
        // Connection checking ends together with the service.
        NetworkConnection.getInstance().stopCheckConnection();
    }

    @Override
    public void initMediaPlayer() {
        currentSongIndex = 0;
        currStream = "";
        currNetworkState = ONLINE;
        prevNetworkState =  ONLINE;
        notificationCreated = false;
        storeUserData =  StoreUserData.getInstance();
        mediaController = MediaController.getInstance();
        downloadManager = DownloadManager.getDownloadManager();

        streamPlayer = StreamPlayer.getInstance();
        streamPlayer.attachContext(getApplicationContext());
    }

    public void initNetworkConnector() {

    }

    @Override
    public void setAudioList(List<RadioStation> songs, short type) {
        // The list is replaced when the type changes or another list comes (a new search, genre
        // tab or filter of the same type), so the tapped position indexes the tapped list.
        if (audioType != type || this.songs != songs) {
            Log.e("pcradio", "SET SONG ARRAY");
            audioType = type;
            this.songs = songs;
            // When the same list object arrives with the same type, the list, index and bounds are
            // all left as they were.
            MAX_POSITION = songs.size();
        }
    }

    /**
     * Replaces the list unconditionally and restores the index, so the current station keeps its
     * place in the refreshed list. It does not start playback.
     */
    public void setAudioListAfterRefresh(List<RadioStation> songs, int currSong, short type) {
        Log.e("pcradio", "SET SONG ARRAY AFTER REFRESH");
        audioType = type;
        this.songs = songs;
        currentSongIndex = currSong;
        MAX_POSITION = songs.size();
    }

    @Override
    public void play(int songIndex) {
        Log.d("pcradio", "PLAY = " + audioType   + ", POS = " + songIndex + ", MAX POS = " + MAX_POSITION);
        if (songs != null) {
            if (songIndex < MAX_POSITION) {
                Log.d("pcradio", "already created notifidation = " + notificationCreated);
                // The previous stream is stopped before the new URL starts. stop() does nothing
                // while the state is IDLE.
                stop();
                updateState(MediaController.State.PLAY);
                currentSongIndex = songIndex;
                String url = getProperStreamFormat();
                currStream = url;
                currStation = songs.get(currentSongIndex);
                // The station is saved as the last one on every successful play.
                storeUserData.saveLastStation(currStation);
                Log.d("pcradio", "URL TO PLAY = " + url);
                streamPlayer.startAudioStream(url, songs.get(currentSongIndex));
                // MediaController receives the station's stream and text id with empty artist and
                // title.
                fillMediaController();

                // start notification
                if (!notificationCreated) {
                    customNotification();
                }

            }
        }
    }

    /**
     * Runs the same steps as play, except that it starts the stream with startAudioStreamForce;
     * replayWhenOnline uses it.
     */
    public void playForce(int songIndex) {
        Log.d("pcradio", "PLAY FORCE = " + audioType);
        if (songs != null) {
            if (songIndex < MAX_POSITION) {
                Log.d("pcradio", "already created notifidation = " + notificationCreated);
                stop();
                updateState(MediaController.State.PLAY);
                currentSongIndex = songIndex;
                String url = getProperStreamFormat();
                currStream = url;
                currStation = songs.get(currentSongIndex);
                storeUserData.saveLastStation(currStation);
                Log.d("pcradio", "URL TO PLAY = " + url);
                streamPlayer.startAudioStreamForce(url, songs.get(currentSongIndex));
                fillMediaController();

                // start notification
                if (!notificationCreated) {
                    customNotification();
                }

            }
        }
    }


    /**
     * Asks NotificationService to go foreground, passing the station's name, stream and logo, with
     * null artist and composition. A failing startService is swallowed and notificationCreated is
     * still set to true, so the next play makes no second attempt. The call to
     * startTimerForConnection then cancels any connection timer.
     */
    private void customNotification() {
        mediaController.setNotificationDestroyed(false);
        Intent notificationIntent = new Intent(getApplicationContext(), NotificationService.class);
        notificationIntent.setAction("com.pcradio3and.action.startforeground");
        notificationIntent.putExtra("com.pcradio3and.extras.name", currStation.getName());
        notificationIntent.putExtra("com.pcradio3and.extras.stream", currStation.getStream());
        notificationIntent.putExtra("com.pcradio3and.extras.logo", currStation.getLogo());
        notificationIntent.putExtra("com.pcradio3and.extras.artist", (String) null);
        notificationIntent.putExtra("com.pcradio3and.extras.composition", (String) null);

        try {
            startService(notificationIntent);
        } catch (Throwable tr) {}

        notificationCreated = true;
        startTimerForConnection();
    }

    public short getType() {
        return audioType;
    }

    public void setCurrentSongIndex(int position) {
        currentSongIndex = position;
    }

    public List<RadioStation> getSongs() {
        return songs;
    }

    @Override
    public void start(int songIndex) {
        // Nothing happens while the state is IDLE.
        if(mediaController.getState() != MediaController.State.IDLE) {
            play(songIndex);
            updateState(MediaController.State.PLAY);
        }
    }

    /**
     * Resumes at the stored index, for example after pause(i) has recorded i. The range and
     * currStation checks keep play from reading outside the list. MediaController then gets the
     * station with state PLAY and the code 101.
     */
    public void startAfterStop() {
        Log.d("pcradio", "START PLAY SERVICE");
        if(mediaController.getState() != MediaController.State.IDLE) {
            if (songs != null && currentSongIndex >= 0 && currentSongIndex < songs.size() && currStation != null && mediaController != null) {
                play(currentSongIndex);
                updateState(MediaController.State.PLAY);
                mediaController.updateMedia(currStation, MediaController.State.PLAY, (short) 101);
            }
        }
    }

    @Override
    public void next() {
        // With index -1 the method moves to 0, hands that station to detectMediaState and returns
        // without stepping further.
        if (songs != null) {
            if(songs.size() > 0 && currentSongIndex == -1) {
                currentSongIndex = 0;
                if(currentSongIndex < songs.size() && currentSongIndex >= 0 )  {
                    songs.get(currentSongIndex).setPosition(currentSongIndex);
                    if (currentSongIndex < MAX_POSITION && currentSongIndex < songs.size()) {
                        mediaController.detectMediaState(songs.get(currentSongIndex), (short) 1994);
                    }
                }
                return;
            }

            // Continues only with more than one station, or with a non-http source while repeat is
            // on. For example, one http station does nothing.
            if (songs.size() > 1 || (!currStream.startsWith("http") && mediaController.isEnabledRepeat())) {
                // For non-http sources, shuffle (without repeat) picks a random index, neither
                // flag steps forward with wrap, and repeat keeps the index so the same item is
                // chosen again; the state is then set to PAUSE.
                if (!currStream.startsWith("http")) {
                    if (!mediaController.isEnabledRepeat()) {
                        if (mediaController.isEnabledShuffle()) {
                            currentSongIndex = getRandomIndex();
                        }
                        Log.d("pcradio","RANDOM INDEX = " + currentSongIndex + " MAX = " + MAX_POSITION);
                    }
                    if (!mediaController.isEnabledRepeat() && !mediaController.isEnabledShuffle()){
                        if (currentSongIndex < MAX_POSITION - 1) {
                            currentSongIndex++;
                        } else if (currentSongIndex == MAX_POSITION - 1) {
                            currentSongIndex = 0;
                        }
                    }

                    updateState(MediaController.State.PAUSE);
                } else {
                    // For http streams shuffle and repeat are ignored. Example: MAX_POSITION 3 and
                    // index 2 wrap to 0.
                    if (currentSongIndex < MAX_POSITION - 1) {
                        currentSongIndex++;
                    } else if (currentSongIndex == MAX_POSITION - 1) {
                        currentSongIndex = 0;
                    }
                }

                Log.d("pcradio", "CURR INDEX = " + currentSongIndex);

                // The station records its own position before detectMediaState receives it; prev
                // passes the negated code.
                if(currentSongIndex < songs.size() && currentSongIndex >= 0) {
                    songs.get(currentSongIndex).setPosition(currentSongIndex);
                    if (currentSongIndex < MAX_POSITION && currentSongIndex < songs.size()) {
                        mediaController.detectMediaState(songs.get(currentSongIndex), (short) 1994);
                    }
                }
            }
        }
    }

    @Override
    public void prev() {
        if (songs != null) {
            // Mirror of next: index -1 jumps to the last entry and returns.
            if(songs.size() > 0 && currentSongIndex == -1) {
                currentSongIndex = songs.size() - 1;
                if(currentSongIndex < songs.size() && currentSongIndex >= 0 )  {
                    songs.get(currentSongIndex).setPosition(currentSongIndex);
                    if (currentSongIndex < MAX_POSITION && currentSongIndex < songs.size()) {
                        mediaController.detectMediaState(songs.get(currentSongIndex), (short) 1994);
                    }
                }
                return;
            }
            if (songs.size() > 1 || (!currStream.startsWith("http") && mediaController.isEnabledRepeat())) {
                if (!currStream.startsWith("http")) {
                    if (!mediaController.isEnabledRepeat()) {
                        if (mediaController.isEnabledShuffle()) {
                            currentSongIndex = getRandomIndex();
                        }
                        Log.d("pcradio","RANDOM INDEX = " + currentSongIndex + " MAX = " + (MAX_POSITION - 1));
                    }
                    if (!mediaController.isEnabledRepeat() && !mediaController.isEnabledShuffle()) {
                        // Steps backward with wrap. Example: index 0 with MAX_POSITION 3 becomes
                        // 2. The short cast leaves the value unchanged for lists under 32768
                        // entries.
                        if (currentSongIndex > 0) {
                            currentSongIndex--;
                        } else if (currentSongIndex == 0) {
                            currentSongIndex = (short) (MAX_POSITION - 1);
                        }
                    }

                    updateState(MediaController.State.PAUSE);
                } else {
                    if (currentSongIndex > 0) {
                        currentSongIndex--;
                    } else if (currentSongIndex == 0) {
                        currentSongIndex = (short) (MAX_POSITION - 1);
                    }
                }

                if(currentSongIndex < songs.size() && currentSongIndex >= 0 )  {
                    songs.get(currentSongIndex).setPosition(currentSongIndex);
                    if (currentSongIndex < MAX_POSITION && currentSongIndex < songs.size()) {
                        mediaController.detectMediaState(songs.get(currentSongIndex), (short) -1994);
                    }
                }
            }
        }
    }

    /**
     * Reads the station at currentSongIndex, so the index must already be set.
     */
    private void fillMediaController() {
        mediaController.setMediaControllerData(songs.get(currentSongIndex).getStream(), "", "", songs.get(currentSongIndex).getTextId());
    }

    /**
     * Returns "" when there is no list; otherwise it returns the station stream with the stored
     * quality appended. Example: stream S and quality Q give SQ. Streams containing
     * "PCRadio/Records" get no suffix.
     */
    public String getProperStreamFormat() {
        if (songs==null){
            return "";
        }
        if (storeUserData == null) {
            storeUserData =  StoreUserData.getInstance();
        }
        String mStream = songs.get(currentSongIndex).getStream();
        String quality = storeUserData.getQuality();

        if (mStream.contains("PCRadio/Records")) {
            quality = "";
        }

        // new channels get no quality suffix
        if (mStream.contains("#new_channel_pcradio")) {
            try {
                quality = "";
                // replaceAll treats the marker as a regex, and none of its characters are special,
                // so S#new_channel_pcradio becomes plain S.
                mStream = mStream.replaceAll("#new_channel_pcradio", "");
            } catch (Throwable tr){}
        }
        mStream += quality;

        return mStream;
    }

    @Override
    public void stop(){
        // Stopping is skipped while the state is IDLE; the same rule holds for pauseCalling and
        // pause.
        if (mediaController.getState() != MediaController.State.IDLE) {
            streamPlayer.stopAudioStream();
            updateState(MediaController.State.PAUSE);
        }
    }

    /**
     * Does the same as stop.
     */
    public void pauseCalling(){
        if (mediaController.getState() != MediaController.State.IDLE) {
            streamPlayer.stopAudioStream();
            updateState(MediaController.State.PAUSE);
        }
    }



    @Override
    public void pause(int songIndex) {
        if (mediaController.getState() != MediaController.State.IDLE) {
            // Records the index before stopping, so startAfterStop resumes this station.
            currentSongIndex = songIndex;
            streamPlayer.stopAudioStream();
            updateState(MediaController.State.PAUSE);
        }
    }

    @Override
    public void seekToPosition(int position) {

    }

    public long getMaxTimePosition() {
        return 0;
    }

    public long getCurrentTimePosition() {
        return 0;
    }

    /**
     * Every state change in this service goes through here into MediaController.
     */
    private void updateState(short state) {
        mediaController.setState(state);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("pcradio", "MyService onBind");
        return new Binder();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d("pcradio", "MyService onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("pcradio", "MyService onUnbind");
        return super.onUnbind(intent);
    }

    public class Binder extends android.os.Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    public boolean isNotificationCreated() {
        return notificationCreated;
    }

    public void setNotificationCreated(boolean notificationCreated) {
        this.notificationCreated = notificationCreated;
    }



    void startTimerForConnection() {
        cancelTimerConnection();
    }

    /**
     * Restarts the current station through playForce, but only when the index lies in
     * 0..MAX_POSITION-1.
     */
    public void replayWhenOnline() {
        if (songs == null) return;
        if(songs.size() > 0 && currentSongIndex >= 0) {
            if (currentSongIndex <= MAX_POSITION - 1) {
                Log.d("pcradio","REPLAY WHEN ONLINE ");
                playForce(currentSongIndex);
            }
        }
    }

    /**
     * Rebuilds the URL with the newly stored quality. currStream keeps the URL built by the last
     * play.
     */
    public void replayWhenChangeQuality() {
        if (songs == null) return;
        if (currentSongIndex >= 0 && currentSongIndex < songs.size()){
            if (streamPlayer != null) {
                String url = getProperStreamFormat();
                Log.d("pcradio","REPLAY = "+url);

                // Only PLAY, the state play() sets after starting, triggers a restart. A
                // stopped player stays stopped when the quality changes.
                if(mediaController.getState() == MediaController.State.PLAY) {
                    streamPlayer.stopAudioStream();
                    streamPlayer.startAudioStream(url, songs.get(currentSongIndex));
                }
            }
        }
    }

    /**
     * With min 0 this is nextInt(MAX_POSITION), which gives 0..MAX_POSITION-1. Example:
     * MAX_POSITION 4 gives 0 to 3. The result can equal the current index, so shuffle may choose
     * the same station again.
     */
    int getRandomIndex() {
        int min = 0, max = MAX_POSITION;
        Random random = new Random();
        return random.nextInt(max + min) + min;
    }

    public void cancelTimerConnection() {
        // Setting the field to null lets the next call see that no timer is running.
        if (timerConnection != null) {
            timerConnection.cancel();
            timerConnection = null;
        }
    }

    void startMetadataTimer() {
        // The previous timer is cancelled first, so at most one metadata timer is scheduled.
        stopMetadataTimer();

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public synchronized void run() {
            }
        }, TIMER_START_AFTER, TIMER_FOR_METADATA_DELAY);
    }

    public void stopMetadataTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Maps each part to Russian and English labels, with empty, "-1" or marker texts becoming
     * "unknown". When only one part is present, the labels of the missing part are cleared.
     * Example: artist "A" and composition "" give artist "A" and composition "". When both are
     * empty, both keep their unknown labels.
     */
    private void sendParsedMetadata(String artist, String composition) {

        String artistRu = getProperArtistTextRu(artist);

        String artistEn = getProperArtistTextEn(artist);

        String compositionRu = getProperNameTextRu(composition);

        String compositionEn = getProperNameTextEn(composition);

        if (composition.length() > 0 && artist.length() > 0) {
        } else if (composition.length() <= 0 && artist.length() > 0) {
            compositionRu = "";
            compositionEn = "";
        } else if (composition.length() > 0 && artist.length() <= 0) {
            artistRu = "";
            artistEn = "";
        }
        // Observers are notified only while the player reports the stream as stopped and a station
        // is set.
        if (streamPlayer.isStreamStopped()) {
            if (currStation != null)
                mediaController.notifyMetadataChangedObservers(artistRu, compositionRu, artistEn, compositionEn, currStation, true);
        }
    }

    private void startNotification(RadioStation station, Bitmap bitmap, String artist, String composition) {
        // Runs for http streams, or for other sources when repeat is off.
        if (currStream.startsWith("http") || !mediaController.isEnabledRepeat()) {
            Log.e("pcradio", "start notification");
            mediaController.setNotificationDestroyed(false);
            Intent playIntent = new Intent();
            playIntent.setAction("show_notification");
            // All four PendingIntents share request code 12345. Their actions differ, and
            // PendingIntent matching compares actions, so FLAG_UPDATE_CURRENT does not let one
            // button overwrite another.
            PendingIntent pplayIntent = PendingIntent.getBroadcast(this, 12345, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent prevIntent = new Intent();
            prevIntent.setAction("prev_play");
            PendingIntent pprevIntent = PendingIntent.getBroadcast(this, 12345, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent stopIntent = new Intent();
            stopIntent.setAction("stop_play");
            PendingIntent pstopIntent = PendingIntent.getBroadcast(this, 12345, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent nextIntent = new Intent();
            nextIntent.setAction("next_play");
            PendingIntent pnextIntent = PendingIntent.getBroadcast(this, 12345, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // When the caller passes no text, it is taken from MediaController in the language
            // LocationData reports ("ru" or otherwise English).
            if(artist == null && composition == null) {
                if (LocationData.getInstance().getLanguage().equalsIgnoreCase("ru")) {
                    artist = mediaController.getArtistInfo();
                    composition = mediaController.getNameInfo();
                } else {
                    artist = mediaController.getArtistInfoEn();
                    composition = mediaController.getNameInfoEn();
                }
            }

            // Non-http sources always show empty artist and composition lines.
            if(artist == null || !currStream.startsWith("http")) {
                artist = "";
            }

            if (composition == null || !currStream.startsWith("http")) {
                composition = "";
            }

            // Without a logo a 100x100 black bitmap is used as the large icon.
            if(bitmap == null) {
                bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.BLACK);
            }

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            String [] events = new String[]{artist, composition};
            inboxStyle.setBigContentTitle("");
            for (int i = 0; i < events.length; i++) {
                inboxStyle.addLine(events[i]);
            }

            String text = artist + " \n" + composition;
            notification = new Notification.Builder(this)
                    .setContentTitle(station.getName())
                    .setStyle(new Notification.BigTextStyle().bigText(text))
                    .setContentText(text)
                    .setSmallIcon(R.drawable.radio_active)
                    .setLargeIcon(bitmap)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pplayIntent)
                    .addAction(R.drawable.skip_previous, "", pprevIntent)
                    .addAction(R.drawable.stop, "", pstopIntent)
                    .addAction(R.drawable.skip_next, "", pnextIntent).build();
            // Uses the fixed NOTIFICATION_ID, so each call replaces the earlier notification.
            startForeground(NOTIFICATION_ID, notification);
            notificationCreated = true;
        }
    }

    /**
     * Static, so it can be created without a service instance. It reads the MediaController
     * singleton on every broadcast, and its actions match the ones startNotification registers.
     */
    public static class AudioEventReceiver extends BroadcastReceiver
    {
        private MediaController mediaController;
        @Override
        public void onReceive(Context context, Intent intent)
        {
            mediaController = MediaController.getInstance();
            String action = intent.getAction();
            Log.d("pcradio","action = " + action);
            switch(action)
            {
                case "prev_play":
                    try{
                        mediaController.prev();
                    } catch (NullPointerException e) {
                    }
                    break;
                case "next_play":
                    try{
                        mediaController.next();
                    } catch (NullPointerException e) {
                    }

                    break;
                // Marks the notification destroyed and stops all playback. It stops this service
                // only when MediaController reports no activity on screen. Null pointers and
                // failures are swallowed.
                case "stop_play":
                    try{
                        if(mediaController != null) {
                            mediaController.setNotificationDestroyed(true);
                            mediaController.stopAll();
                            if(!mediaController.isOnActivity()){
                                try {
                                    context.stopService(new Intent(context, MusicService.class));
                                } catch (Throwable tr){}
                            }
                        }
						
                    } catch (NullPointerException e) {
                    }
                    break;
				case "show_notification":
                    break;
            }
        }
    };

    /**
     * Returns the Russian unknown-artist label for "", "-1" or text containing the artist marker.
     * For example "-1" becomes the label, and any other text is returned unchanged. The English
     * and composition variants below follow the same rule.
     */
    private String getProperArtistTextRu(String text) {
        if (text.equals("") || text.length() <=0 || text.equals("-1") || text.contains(METADATA_TEXT_UNKNOWN_ARTIST)) {
            text = "Неизвестный исполнитель";
        }
        return text;
    }

    private String getProperArtistTextEn(String text) {
        if (text.equals("") || text.length() <=0 || text.equals("-1") || text.contains(METADATA_TEXT_UNKNOWN_ARTIST)) {
            text = "Unknown artist";
        }
        return text;
    }

    private String getProperNameTextRu(String text) {
        if (text.equals("") || text.length() <=0 || text.equals("-1")  || text.contains(METADATA_TEXT_UNKNOWN_COMPOSITION)) {
            text = "Неизвестная композиция";
        }
        return text;
    }

    private String getProperNameTextEn(String text) {
        if (text.equals("") || text.length() <=0 || text.equals("-1") || text.contains(METADATA_TEXT_UNKNOWN_COMPOSITION)) {
            text = "Unknown song";
        }
        return text;
    }
}
