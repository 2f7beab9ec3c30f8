/*
 * Home-screen widget that shows the station title, metadata and a play/pause icon from the shared
 * MediaController, and turns its buttons into broadcasts back to itself. onUpdate builds one
 * RemoteViews per widget id and wires the buttons to the actions "widget_play", "widget_prev" and
 * "widget_next". onReceive handles those actions. If the controller is bound and holds a song
 * list, it acts at once (play) or after 500 ms (prev/next). Otherwise it first restores the saved
 * station list and last station from StoreUserData, starts the music service and loads the list.
 */
package widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import data_base.models.RadioStation;

import java.util.List;

import media.MediaController;

import ru.talrario.pcradio.R;

import services.MusicService;

import utils.StoreUserData;

public class AppWidget extends AppWidgetProvider {
    private MediaController mediaController;
    private RadioStation radioStation;
    private String artist;
    private short state = 1;
    /**
     * Passed unchanged as the type argument of every setSongs, detectMediaState and
     * detectMediaStateWidget call made in this class.
     */
    private short type = 1765;

    /**
     * Handler without a Looper argument uses the creating thread's looper; it only delays and
     * cancels the prev and next steps. It and the two steps are static, since each broadcast
     * reaches a new provider instance and must cancel the step an earlier tap queued.
     */
    private static final Handler controllerAudio = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    /**
     * Queued 500 ms after a prev tap. It runs on the handler's thread and steps the shared
     * controller back.
     */
    private static final Runnable runnablePrev = new Runnable() {
        public void run() {
            MediaController.getInstance().prev();
        }
    };

    /**
     * Counterpart of runnablePrev for the next button.
     */
    private static final Runnable runnableNext = new Runnable() {
        public void run() {
            MediaController.getInstance().next();
        }
    };

    /**
     * A null controller falls back to the singleton. Null metadata becomes an empty string, so the
     * artist line is blanked rather than given null.
     */
    private CharSequence getProperArtist(MediaController mediaController) {
        mediaController = mediaController == null?MediaController.getInstance():mediaController;

        return mediaController.getWidgetMetadata()==null?"":mediaController.getWidgetMetadata();
    }

    /**
     * Shows pause while the widget state is PLAY and play in every other state, so the button
     * always offers the opposite action.
     */
    private int getProperImageResource(MediaController mediaController) {
        mediaController = mediaController == null?MediaController.getInstance():mediaController;

        int stateCode = mediaController.getWidgetState();
        if(stateCode == MediaController.State.PLAY) {
            return R.drawable.pause_big;
        } else {
            return R.drawable.play_big;
        }
    }

    /**
     * When the controller is not bound, the title comes from the last station saved in
     * StoreUserData, or is empty if there is none. When bound, it uses the controller's widget
     * title, with null mapped to empty.
     */
    private CharSequence getProperTitle(MediaController mediaController) {
        mediaController = mediaController == null?MediaController.getInstance():mediaController;

        if(!mediaController.isBound()) {
            RadioStation lastStation = StoreUserData.getInstance().getLastStation();
            if(lastStation == null) {
                return "";
            }
            return lastStation.getName();
        }

        return mediaController.getWidgetTitle()==null?"":mediaController.getWidgetTitle();
    }

    /**
     * The receiver's peekService returns a binder only for a service that is already running and
     * bound, and otherwise null. It never starts the service itself.
     */
    private IBinder peekService(Context context) {
        Intent intentService = new Intent(context, MusicService.class);
        return peekService(context, intentService);
    }

    /**
     * Redraws every placed instance of this widget by fetching all ids for this provider and
     * running onUpdate on them.
     */
    private void updateWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context.getPackageName(), AppWidget.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e("pcradio", "-- WIDGET -- RECEIVE ");
        // An intent with no action skips all custom handling and goes straight to the base class.
        if (intent != null && intent.getAction() != null) {
            MediaController mediaController = null;
            switch (intent.getAction()) {
                case "widget_play":
                    Log.e("pcradio", "-- WIDGET -- PLAY EVENT = " + MediaController.getInstance().isBound());
                    MediaController instance = MediaController.getInstance();
                    boolean songsAreEmpty = instance.getSongs() == null || instance.getSongs().size() == 0;

                    // With a bound controller and a non-empty list, the controller toggles
                    // play/pause itself. Otherwise playback is rebuilt from stored data and the
                    // saved last station is started.
                    if (instance.isBound() && !songsAreEmpty) {
                        instance.detectMediaStateWidget(type);
                    } else {
                        StoreUserData storeUserData = StoreUserData.getInstance();
                        List<RadioStation> songs = storeUserData.getStationsList();
                        RadioStation radioStation = storeUserData.getLastStation();
                        if(songs == null || radioStation == null) {
                            Log.d("pcradio", "NULLLL");
                            return;
                        }
                        Log.d("pcradio", "songs = " + songs);
                        // If the saved station is no longer in the stored list, indexOf gives -1
                        // and the index falls back to 0. For example, with a 5-station list,
                        // playback indexes the first entry, yet detectMediaState still receives
                        // the saved station.
                        int currentSong = songs.indexOf(radioStation);
                        if(currentSong == -1) {
                            currentSong = 0;
                        }
                        // The context is attached and the service started before the peeked binder
                        // is handed over; that binder may be null. The index is set before the
                        // list is loaded.
                        instance.attachContext(context);
                        instance.startMusicServiceBroadcast(context);
                        instance.startMusicServiceFromBroadcast(peekService(context));
                        instance.setIndex(currentSong);
                        instance.setSongs(songs, type);
                        instance.detectMediaState(radioStation, type);

                    }
                    break;

                case "widget_next":

                    Log.e("pcradio", "-- WIDGET -- NEXT EVENT = " + radioStation);
                    // Both pending steps are cancelled first, so taps less than 500 ms apart
                    // collapse into one. For example, next, next, prev in quick succession yields
                    // a single prev.
                    controllerAudio.removeCallbacks(runnableNext);
                    controllerAudio.removeCallbacks(runnablePrev);
                    mediaController = MediaController.getInstance();
                    // Blanks the stored widget metadata before switching, so the old track text is
                    // not kept for the new station.
                    mediaController.setWidgetMetadata("");
                    songsAreEmpty = mediaController.getSongs() == null || mediaController.getSongs().size() == 0;
                    if (mediaController.isBound() && !songsAreEmpty) {
                        controllerAudio.postDelayed(runnableNext, 500);
                    } else {
                        StoreUserData storeUserData = StoreUserData.getInstance();
                        List<RadioStation> songs = storeUserData.getStationsList();
                        RadioStation radioStation = storeUserData.getLastStation();
                        if(songs == null || radioStation == null) {
                            Log.d("pcradio", "NULLLL");
                            return;
                        }
                        int currentSong = songs.indexOf(radioStation);
                        if(currentSong == -1) {
                            currentSong = 0;
                        }
                        mediaController.attachContext(context);
                        mediaController.startMusicServiceBroadcast(context);
                        mediaController.startMusicServiceFromBroadcast(peekService(context));
                        mediaController.setIndex(currentSong);
                        mediaController.setSongs(songs, type);
                        // The restore path also queues the step through the same delay, so a later
                        // tap can cancel it just as on the bound path.
                        controllerAudio.postDelayed(runnableNext, 500);
                    }
                    break;

                case "widget_prev":

                    Log.e("pcradio", "-- WIDGET -- PREV EVENT = " + radioStation);
                    // Mirror of the next case with the direction swapped; both pending steps are
                    // cancelled here too.
                    controllerAudio.removeCallbacks(runnablePrev);
                    controllerAudio.removeCallbacks(runnableNext);
                    MediaController mediaController1 = MediaController.getInstance();
                    mediaController1.setWidgetMetadata("");
                    songsAreEmpty = mediaController1.getSongs() == null || mediaController1.getSongs().size() == 0;
                    if (mediaController1.isBound() && !songsAreEmpty) {
                        controllerAudio.postDelayed(runnablePrev, 500);
                    } else {
                        StoreUserData storeUserData = StoreUserData.getInstance();
                        List<RadioStation> songs = storeUserData.getStationsList();
                        RadioStation radioStation = storeUserData.getLastStation();
                        if(songs == null || radioStation == null) {
                            Log.d("pcradio", "NULLLL");
                            return;
                        }
                        int currentSong = songs.indexOf(radioStation);
                        if(currentSong == -1) {
                            currentSong = 0;
                        }
                        mediaController1.attachContext(context);
                        mediaController1.startMusicServiceBroadcast(context);
                        mediaController1.startMusicServiceFromBroadcast(peekService(context));
                        mediaController1.setIndex(currentSong);
                        mediaController1.setSongs(songs, type);
                        controllerAudio.postDelayed(runnablePrev, 500);
                    }
                    break;

            }
        }
        // Reached after every case except the early returns when stored data is missing. The base
        // class routes standard widget broadcasts, such as updates, to onUpdate.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every id gets the same layout. The icon, title and artist are read from the singleton
        // controller on each pass through the loop.
        final int N = appWidgetIds.length;
        MediaController mediaController = MediaController.getInstance();
        Log.e("pcradio", "UPDATE WIDGET");
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget);
            updateViews.setImageViewResource(R.id.prev_widget,
                    R.drawable.skip_previous);
            updateViews.setImageViewResource(R.id.next_widget,
                    R.drawable.skip_next);
            updateViews.setImageViewResource(R.id.play_widget,
                    getProperImageResource(mediaController));
            updateViews.setTextViewText(R.id.title_widget,
                    getProperTitle(mediaController));
            updateViews.setTextViewText(R.id.artist_widget,
                    getProperArtist(mediaController));

            Intent intent_play = new Intent(context, AppWidget.class);
            intent_play.setAction("widget_play");
            intent_play.putExtra("appWidgetIds", appWidgetIds);
            // All three PendingIntents share request code 0 and FLAG_UPDATE_CURRENT. They stay
            // separate because their actions differ, and filterEquals compares actions. Each pass
            // only refreshes the extras with the same id array.
            PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(
                    context, 0, intent_play,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.play_widget,
                    pendingIntentPlay);

            Intent intent_prev = new Intent(context, AppWidget.class);
            intent_prev.setAction("widget_prev");
            intent_prev.putExtra("appWidgetIds", appWidgetIds);
            PendingIntent pendingIntentPrev = PendingIntent.getBroadcast(
                    context, 0, intent_prev,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.prev_widget,
                    pendingIntentPrev);

            Intent intent_next = new Intent(context, AppWidget.class);
            intent_next.setAction("widget_next");
            intent_next.putExtra("appWidgetIds", appWidgetIds);
            PendingIntent pendingIntentNext = PendingIntent.getBroadcast(
                    context, 0, intent_next,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.next_widget,
                    pendingIntentNext);

            // Replaces this id's whole previous layout with the freshly built views.
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }
    }
}
