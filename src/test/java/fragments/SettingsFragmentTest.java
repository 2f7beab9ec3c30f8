/*
 * Drives one run of the app through the settings screen and checks each choice where it takes
 * effect. A station is started from the new page first, so the network and recording steps have a
 * stream to act on. Settings are then changed through their rows and dialogs, and the screen is
 * opened again to read back toggles and buffer values. The app is restarted twice to check the
 * stored language, the remembered station and the buffer sizes. The helpers open the screen, read
 * a toggle's image and report network changes; they all act on shared app state, so the steps only
 * hold in the order written.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.MainActivity;
import activities.players.StreamPlayerActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import fragments.pages.NewPageFragment;

import java.io.File;
import java.util.List;

import media.StreamPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import ru.talrario.pcradio.R;

import support.AppRun;

import utils.LocationData;
import utils.StoreUserData;

/**
 * Each setting changed on the settings screen is stored and read back where the code reads it:
 * the screen and buffer dialog opened again, the network watch while a station plays, and the
 * language, the last station and the player's buffers on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Base of the local stream URLs; a request for a station is recognised by this prefix plus the
     * station's stream name, as in alpharock-med.
     */
    private static final String STREAM = "http://127.0.0.1:8765/stream/";

    /**
     * Idling the main looper after the menu click lets the fragment transaction run, so the
     * settings fragment is in its container before its view is read; each call returns the view of
     * whatever fragment is there at that point.
     */
    private static View openSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.settings_item);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.settings_container).getView();
    }

    /**
     * Gives the drawable resource the image was created from, so a toggle can be compared with
     * on_toggle or off_toggle rather than by its pixels.
     */
    private static int image(View settings, int id) {
        return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The network goes or comes back, as the connectivity service tells its callbacks.
     */
    private static void network(boolean connected) throws InterruptedException {
        // The active network info is set before the callbacks run, so code that reads the
        // connectivity state inside a callback sees the same state as the event.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(manager);
        shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Every callback the app has registered is told, with a network of id 1 each time; if none
        // is registered, only the active info changes.
        for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) {
            if (connected) callback.onAvailable(ShadowNetwork.newInstance(1));
            else callback.onLost(ShadowNetwork.newInstance(1));
        }
        // The condition is never true, so the call serves only as a pause for the app to react,
        // and its result is ignored.
        AppRun.idleUntil(() -> false, 1000);
    }

    @Test
    public void settingsAreStoredAndTakeEffectWhereRead() throws Exception {
        // A station must be playing before the settings change, because the network steps check
        // whether it keeps playing or stops.
        final MainActivity main = AppRun.startMain();
        AppRun.tapRow(AppRun.newPage(main), 0);
        assertTrue(AppRun.idleUntil(AppRun::playing, 30000));
        View settings = openSettings(main);

        // The language is only stored here: the locale becomes ru at once, but the language in use
        // stays en until the restart checked further down.
        settings.findViewById(R.id.interface_text).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("ru", StoreUserData.getInstance().getLocale());
        assertEquals("en", LocationData.getInstance().getLanguage());

        // Buffer values 800 and 300 are confirmed with the choose button; they are read back from
        // the reopened dialog before the audio value is changed to 500.
        settings.findViewById(R.id.settings_buffer_text).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBarAudio)).setProgress(800);
        ((SeekBar) dialog.findViewById(R.id.seekBarDecoder)).setProgress(300);
        dialog.findViewById(R.id.btnChoose).performClick();

        // Always connect off: losing the network leaves the station as it is.
        settings.findViewById(R.id.always_connect_text).performClick();
        network(false);
        assertTrue(AppRun.playing());
        network(true);

        // The divide-track row turns on the toggle that is read back as sound_image, and the
        // remember-station row turns that setting on.
        settings.findViewById(R.id.divide_track_text).performClick();
        settings.findViewById(R.id.remember_station_item).performClick();

        // Opened again, the screen must show from storage what was chosen: Russian active,
        // always-connect off, and the divide-track and remember-station toggles on.
        settings = openSettings(main);
        assertEquals(R.drawable.rus_active, image(settings, R.id.interface_image));
        assertEquals(R.drawable.off_toggle, image(settings, R.id.always_connect_image));
        assertEquals(R.drawable.on_toggle, image(settings, R.id.sound_image));
        assertEquals(R.drawable.on_toggle, image(settings, R.id.remember_station_image));
        settings.findViewById(R.id.settings_buffer_text).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(800, ((SeekBar) dialog.findViewById(R.id.seekBarAudio)).getProgress());
        assertEquals(300, ((SeekBar) dialog.findViewById(R.id.seekBarDecoder)).getProgress());
        ((SeekBar) dialog.findViewById(R.id.seekBarAudio)).setProgress(500);
        dialog.findViewById(R.id.btnChoose).performClick();
        // Only the audio seek bar was moved, so the decoder value stays at the 300 confirmed
        // before.
        assertEquals(500, StoreUserData.getInstance().loadAudioBufValue());
        assertEquals(300, StoreUserData.getInstance().loadDecoderValue());

        // Divide tracks on: the recording is named after the track and starts anew with each one.
        StreamPlayerActivity player = AppRun.player(main);
        player.findViewById(R.id.record_in_player).performClick();
        // Waits for at least two files whose names begin with the track's artist, which shows that
        // a new file was begun when the track changed; clicking record again ends the recording.
        final File records = new File(StoreUserData.getInstance().getRecordsDir());
        assertTrue(AppRun.idleUntil(() -> {
            String[] names = records.list();
            return names != null && names.length >= 2 && names[0].startsWith("Artist ") && names[1].startsWith("Artist ");
        }, 30000));
        player.findViewById(R.id.record_in_player).performClick();

        // Always connect on: losing the network stops the station.
        settings.findViewById(R.id.always_connect_text).performClick();
        // Waits for playback again before the network drops, so the stop seen after it comes from
        // the always-connect setting.
        assertTrue(AppRun.idleUntil(AppRun::playing, 30000));
        network(false);
        assertTrue(AppRun.idleUntil(() -> !AppRun.playing(), 10000));
        network(true);

        // Requests are recorded from before the restart, so the URL the new start asks for the
        // remembered station is captured.
        final List<String> requests = AppRun.recordRequests();
        final MainActivity next = AppRun.restart();
        assertEquals("ru", LocationData.getInstance().getLanguage());
        // Seven rows with the Russian name first show that the stored language is in use in the
        // lists after the restart.
        assertTrue(AppRun.idleUntil(() -> AppRun.rows(AppRun.pageList(next, NewPageFragment.class)) == 7
                && AppRun.rowText(AppRun.pageList(next, NewPageFragment.class), 0).startsWith("Альфа Рок"), 30000));
        // Remember the last station on: the start plays it, through a player with the chosen buffers.
        assertTrue(AppRun.idleUntil(() -> requests.contains(STREAM + "alpharock-med") && AppRun.playing(), 30000));
        // The first player object inside the stream player is read by reflection, to check that
        // the 500 and 300 ms buffers reached the player built on this start.
        Object multiPlayer = ((List<?>) ReflectionHelpers.getField(StreamPlayer.getInstance(), "arrayWithPlayerObjects")).get(0);
        assertEquals(500, (int) ReflectionHelpers.getField(multiPlayer, "audioBufferCapacityMs"));
        assertEquals(300, (int) ReflectionHelpers.getField(multiPlayer, "decodeBufferCapacityMs"));

        // Off: the next start plays nothing.
        openSettings(next).findViewById(R.id.remember_station_item).performClick();
        // Cleared so that only requests from the next start count; after the two-second pause none
        // of them may contain the stream prefix.
        requests.clear();
        AppRun.newPage(AppRun.restart());
        AppRun.idleUntil(() -> false, 2000);
        assertFalse(requests.toString().contains(STREAM));
    }
}
