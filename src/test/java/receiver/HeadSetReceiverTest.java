/*
 * Drives the headset media buttons end to end: it records every URL the app opens, starts the main
 * screen and plays the first station of the New page from its pause button. Then it sends
 * MEDIA_BUTTON broadcasts and checks the result through the mini-player's button drawable and the
 * stream requests. Request recording must begin before startMain, so the first stream connection
 * is caught. Each step waits with idleUntil because playback and reconnection finish on other
 * threads.
 */
package receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.MainActivity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.talrario.pcradio.R;

import support.AppRun;

/**
 * The headset's media buttons reach HeadSetReceiver and play, pause and step stations.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadSetReceiverTest {

    /**
     * Prefix of every stream URL; a station's stream is this plus its id, such as alpharock-med.
     */
    private static final String STREAM = "http://127.0.0.1:8765/stream/";

    /**
     * A button press: key down, then key up, each one MEDIA_BUTTON broadcast.
     */
    private static void press(int keyCode) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
    }

    @Test
    public void headsetButtonsPauseResumeAndStep() throws Exception {
        final List<String> requests = AppRun.recordRequests();
        final MainActivity main = AppRun.startMain();
        AppRun.tap(AppRun.newPage(main), 0, R.id.background_pause);
        // The first request for alpharock-med shows that row 0 began to play.
        assertTrue(AppRun.idleUntil(() -> requests.contains(STREAM + "alpharock-med"), 10000));
        final View miniPlay = main.findViewById(R.id.mini_player_play);

        // One press toggles once: pause, then play again on a new connection.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(AppRun.idleUntil(() -> shadowOf(miniPlay.getBackground()).getCreatedFromResId() == R.drawable.play_big, 5000));
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        // A resume opens the same stream again, so its count reaches 2 only after the reconnect.
        assertTrue(AppRun.idleUntil(() -> shadowOf(miniPlay.getBackground()).getCreatedFromResId() == R.drawable.pause_big
                && Collections.frequency(requests, STREAM + "alpharock-med") == 2, 10000));

        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(AppRun.idleUntil(() -> requests.contains(STREAM + "nevahard-med"), 10000));
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // Previous from the second station goes back to the first, which makes the third
        // alpharock-med request.
        assertTrue(AppRun.idleUntil(() -> Collections.frequency(requests, STREAM + "alpharock-med") == 3, 10000));
    }
}
