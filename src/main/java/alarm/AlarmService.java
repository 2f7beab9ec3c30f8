package alarm;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import data_base.models.RadioStation;

import interfaces.constants.Constants;

import java.util.ArrayList;
import java.util.List;

import media.MediaController;

import services.MusicService;

import utils.StoreUserData;

/**
 * Started by AlarmReceiver with the action "start_alarm": plays the station saved on the alarm
 * screen through MediaController and MusicService, as the widget does, then stops itself.
 */
public class AlarmService extends Service {

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            play(service);
            unbindService(this);
            stopSelf();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && Constants.START_ALARM.equals(intent.getAction())
                && StoreUserData.getInstance().loadChanelRadio() != null) {
            MediaController mediaController = MediaController.getInstance();
            mediaController.attachContext(getApplicationContext());
            // Started as well as bound, so the music service outlives this one.
            mediaController.startMusicServiceBroadcast(getApplicationContext());
            if (bindService(new Intent(this, MusicService.class), connection, BIND_AUTO_CREATE)) {
                return START_NOT_STICKY;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Plays the saved station as a one-station list. Key REMEMBER_STATION makes MediaController
     * start it even when that stream is already loaded, so the alarm never pauses it.
     */
    private void play(IBinder service) {
        RadioStation station = StoreUserData.getInstance().loadChanelRadio();
        if (station == null) {
            return;
        }
        MediaController mediaController = MediaController.getInstance();
        mediaController.startMusicServiceFromBroadcast(service);
        List<RadioStation> songs = new ArrayList<>();
        station.setPosition(0);
        songs.add(station);
        mediaController.refreshSongsByType(songs, 0, Constants.REMEMBER_STATION);
        mediaController.detectMediaState(station, songs, false, Constants.REMEMBER_STATION);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
