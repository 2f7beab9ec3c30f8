/*
 * Plays a station from the New page, then fakes the network going and coming back through
 * Robolectric's ConnectivityManager shadow. With the starting setting, playback goes to PAUSE and
 * then back to PLAY with a second request for the stream. After the settings toggle is clicked, a
 * loss only changes NetworkConnection's state and playback stays at PLAY.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.MainActivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collections;
import java.util.List;

import media.MediaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.talrario.pcradio.R;

import support.AppRun;

/**
 * With "always connect" on, losing the network stops the stream and getting it back plays it
 * again; with the setting off, a lost network is left alone.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectionTest {

    private static final String STREAM = "http://127.0.0.1:8765/stream/alpharock-med";

    /**
     * What the system does when the network goes or comes: the active network changes and the
     * registered callbacks hear of it.
     */
    private static void network(Context context, boolean connected) {
        // The active NetworkInfo and the registered callbacks are both updated, so code that reads
        // the current network and code that listens for changes see the same state.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Each callback registered with the shadow manager gets onAvailable or onLost, all with
        // the same fake network of id 1.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            if (connected) callback.onAvailable(ShadowNetwork.newInstance(1));
            else callback.onLost(ShadowNetwork.newInstance(1));
        }
    }

    @Test
    public void lostNetworkStopsAndReturningNetworkResumesWhenAlwaysConnectIsOn() throws Exception {
        // Recording starts before startMain, so the first request for the stream is caught.
        final List<String> requests = AppRun.recordRequests();
        final MainActivity main = AppRun.startMain();
        AppRun.tap(AppRun.newPage(main), 0, R.id.background_pause);
        assertTrue(AppRun.idleUntil(() -> requests.contains(STREAM), 10000));
        final MediaController controller = MediaController.getInstance();

        network(main, false);
        assertTrue(AppRun.idleUntil(() -> controller.getState() == MediaController.State.PAUSE, 5000));
        network(main, true);
        // Counting exactly two requests for STREAM shows that the returning network opened the
        // stream again instead of only changing the state.
        assertTrue(AppRun.idleUntil(() -> controller.getState() == MediaController.State.PLAY
                && Collections.frequency(requests, STREAM) == 2, 10000));

        // Settings: "always connect" off.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.settings_item));
        // The result of this wait is not asserted; if the view never appears, the click below
        // fails with a NullPointerException.
        AppRun.idleUntil(() -> main.findViewById(R.id.always_connect_text) != null, 5000);
        main.findViewById(R.id.always_connect_text).performClick();
        network(main, false);
        // Waiting for the DISCONNECTED state first shows the loss was seen, so the PLAY check
        // cannot pass just because the loss had not arrived yet.
        assertTrue(AppRun.idleUntil(() -> NetworkConnection.getInstance().getNetworkState() == NetworkInfo.State.DISCONNECTED, 5000));
        assertEquals(MediaController.State.PLAY, controller.getState());
    }
}
