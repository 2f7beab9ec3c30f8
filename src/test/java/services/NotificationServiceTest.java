/*
 * Checks the player notification that NotificationService posts in the foreground. The service is
 * built by hand from the start request that the first play queued, and each check inflates the
 * notification's big view afresh. The test hands each button's PendingIntent start back to the
 * service through onStartCommand, because nothing delivers it here. The second test starts the
 * service with only a file path as its stream.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.MainActivity;
import activities.players.StreamPlayerActivity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import media.MediaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.talrario.pcradio.R;

import support.AppRun;

/**
 * The first play puts up the player notification: it shows station, title and state, its
 * buttons step, pause and close, and a tap on it opens the player.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private static final String STREAM = "http://127.0.0.1:8765/stream/";
    /**
     * Prefix of the service's actions; each button adds a suffix such as next, prev, play or stop.
     */
    private static final String ACTION = "com.pcradio3and.action.";

    private static View shown(Notification notification) {
        Application app = RuntimeEnvironment.getApplication();
        // Applies the big RemoteViews to a new view each call, so every check reads what the
        // notification holds at that moment.
        return notification.bigContentView.apply(app, new FrameLayout(app));
    }

    private static String text(Notification notification, int id) {
        return ((TextView) shown(notification).findViewById(id)).getText().toString();
    }

    private static int playIcon(Notification notification) {
        // Gives the resource the play button's drawable came from: R.drawable.pause while playing,
        // R.drawable.play when paused.
        return shadowOf(((ImageView) shown(notification).findViewById(R.id.status_bar_play)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Presses a button; its PendingIntent starts this service, which gets the start request.
     */
    private static void press(NotificationService service, Notification notification, int button, String action) {
        shown(notification).findViewById(button).performClick();
        // The click only queues a service start on the application, so the test takes that intent
        // and passes it to the service itself.
        service.onStartCommand(AppRun.nextServiceStart(ACTION + action), 0, 2);
    }

    @Test
    public void notificationShowsPlaybackAndItsButtonsControlIt() throws Exception {
        // Recording starts before any play, so every stream request checked below is caught.
        final List<String> requests = AppRun.recordRequests();
        final MainActivity main = AppRun.startMain();
        AppRun.tap(AppRun.newPage(main), 0, R.id.background_pause);

        // Built from the startforeground request the first play queued; create and then
        // startCommand put the notification up.
        final NotificationService service = Robolectric.buildService(NotificationService.class,
                AppRun.nextServiceStart(ACTION + "startforeground")).create().startCommand(0, 1).get();
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        // The cancel and the lookups below use this same id.
        assertEquals(1994, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Alpha Rock", text(notification, R.id.status_bar_track_name));
        assertEquals(R.drawable.pause, playIcon(notification));
        // Artist and title fill in later than the station name, so this waits up to 15 s.
        assertTrue(AppRun.idleUntil(() -> text(notification, R.id.status_bar_artist_name).matches("Artist \\d")
                && text(notification, R.id.status_bar_album_name).matches("Song \\d"), 15000));

        // Changes are posted again through the "refresh" queue.
        final NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1994);
        // After a manual cancel, the notification comes back only if the service posts it again.
        assertTrue(AppRun.idleUntil(() -> shadowOf(manager).getNotification(1994) != null, 10000));

        press(service, notification, R.id.status_bar_next, "next");
        assertTrue(AppRun.idleUntil(() -> requests.contains(STREAM + "nevahard-med")
                && text(notification, R.id.status_bar_track_name).equals("Neva Hard"), 10000));
        press(service, notification, R.id.status_bar_prev, "prev");
        // Holds only if an alpharock-med request came after the first nevahard-med one, so prev
        // opened the first station again.
        assertTrue(AppRun.idleUntil(() -> requests.lastIndexOf(STREAM + "alpharock-med") > requests.indexOf(STREAM + "nevahard-med")
                && text(notification, R.id.status_bar_track_name).equals("Alpha Rock"), 10000));
        press(service, notification, R.id.status_bar_play, "play");
        assertTrue(AppRun.idleUntil(() -> playIcon(notification) == R.drawable.play, 5000));
        // Play while playing pauses: the icon turns to play and the controller reports PAUSE; the
        // next press resumes.
        assertEquals(MediaController.State.PAUSE, MediaController.getInstance().getState());
        press(service, notification, R.id.status_bar_play, "play");
        assertTrue(AppRun.idleUntil(() -> playIcon(notification) == R.drawable.pause, 5000));

        // A tap on the notification opens the main screen, which opens the player.
        notification.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Only create runs, and that is enough for the main screen to start the player from the
        // notification's intent.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, open).create().get();
        assertEquals(StreamPlayerActivity.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());

        // Close stops playback and takes the notification down.
        press(service, notification, R.id.selector_close, "stop");
        assertEquals(MediaController.State.PAUSE, MediaController.getInstance().getState());
        // Stop leaves playback paused, ends the foreground, stops the service and removes
        // notification 1994.
        assertTrue(shadowOf(service).isForegroundStopped() && shadowOf(service).isStoppedBySelf());
        assertEquals(null, shadowOf(manager).getNotification(1994));

        // Exit takes it down as well, and the stop of playback that follows does not post it again.
        AppRun.tap(AppRun.newPage(main), 0, R.id.background_pause);
        // Plays again and puts the service back in the foreground with a new start id, as the
        // first play did.
        service.onStartCommand(AppRun.nextServiceStart(ACTION + "startforeground"), 0, 3);
        assertTrue(AppRun.idleUntil(AppRun::playing, 10000));
        shadowOf(main).clickMenuItem(R.id.exit_item);
        service.onStartCommand(AppRun.nextServiceStart(ACTION + "stopforeground"), 0, 4);
        // For three seconds after exit and stopforeground, notification 1994 must not be posted
        // again.
        assertFalse(AppRun.idleUntil(() -> shadowOf(manager).getNotification(1994) != null, 3000));
    }

    /**
     * A file played without a station name still gets its notification.
     */
    @Test
    public void fileWithoutNameIsShown() {
        // Only the stream extra is set, a path in the records folder, so there is no station name.
        Intent start = new Intent(ACTION + "startforeground").putExtra("com.pcradio3and.extras.stream", "/sdcard/PCRadio/Records/Song");
        NotificationService service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1).get();
        // A foreground notification id shows that the service still went foreground without a
        // name.
        assertEquals(1994, shadowOf(service).getLastForegroundNotificationId());
    }
}
