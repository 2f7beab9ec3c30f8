package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.MainActivity;

import android.app.Application;
import android.app.Instrumentation;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import fragments.pages.NewPageFragment;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import ru.talrario.pcradio.R;

import services.MusicService;
import services.NotificationService;

import support.AppRun;

/**
 * The home-screen widget shows what plays; its buttons play, pause and step stations, also after
 * the app's screen is gone, from the station list the app saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {

    private static final String STREAM = "http://127.0.0.1:8765/stream/";
    private static final String TITLE = "Song (\\d) - Artist \\1";

    private int widget;

    private View shown() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widget);
    }

    private String text(int id) {
        return ((TextView) shown().findViewById(id)).getText().toString();
    }

    private int playIcon() {
        return shadowOf(((ImageView) shown().findViewById(R.id.play_widget)).getDrawable()).getCreatedFromResId();
    }

    private void press(int button) {
        shown().findViewById(button).performClick();
    }

    /**
     * A widget button's broadcast as the system hands it to a new provider instance.
     */
    private static void tapAsDelivered(String action) {
        Application app = RuntimeEnvironment.getApplication();
        Context restricted = ReflectionHelpers.callInstanceMethod(app.getBaseContext(), "getReceiverRestrictedContext");
        new AppWidget().onReceive(restricted, new Intent(app, AppWidget.class).setAction(action));
    }

    @Test
    public void widgetShowsPlaybackAndControlsItAlsoWithTheAppGone() throws Exception {
        final List<String> requests = AppRun.recordRequests();
        final MainActivity main = AppRun.startMain();
        AppRun.newPage(main);
        Application app = RuntimeEnvironment.getApplication();
        widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidget.class, R.layout.widget);
        AppRun.tap(AppRun.pageList(main, NewPageFragment.class), 1, R.id.background_pause);
        assertTrue(AppRun.idleUntil(() -> text(R.id.artist_widget).matches(TITLE), 15000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // titles on their way arrive
        // Another station shows no title, here and on the mini-player, until its own arrives (the
        // stream's titles reach the screens 750 ms after they come).
        AppRun.tap(AppRun.pageList(main, NewPageFragment.class), 0, R.id.background_pause);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Alpha Rock", text(R.id.title_widget));
        assertEquals("", text(R.id.artist_widget));
        assertEquals("", ((TextView) main.findViewById(R.id.mini_player_metadata)).getText().toString());
        assertTrue(AppRun.idleUntil(() -> playIcon() == R.drawable.pause_big && text(R.id.artist_widget).matches(TITLE)
                && ((TextView) main.findViewById(R.id.mini_player_metadata)).getText().toString().matches("Artist (\\d) - Song \\1"), 15000));

        press(R.id.play_widget);
        assertTrue(AppRun.idleUntil(() -> playIcon() == R.drawable.play_big, 5000));
        press(R.id.play_widget);
        assertTrue(AppRun.idleUntil(() -> playIcon() == R.drawable.pause_big, 5000));
        press(R.id.next_widget);
        assertTrue(AppRun.idleUntil(() -> text(R.id.title_widget).equals("Neva Hard") && requests.contains(STREAM + "nevahard-med"), 10000));
        press(R.id.prev_widget);
        assertTrue(AppRun.idleUntil(() -> text(R.id.title_widget).equals("Alpha Rock")
                && requests.lastIndexOf(STREAM + "alpharock-med") > requests.indexOf(STREAM + "nevahard-med"), 10000));

        // The user leaves with Exit: the screen pauses (saving the station list) and goes, the
        // notification closes, and then the process ends.
        NotificationService notification = Robolectric.buildService(NotificationService.class,
                AppRun.nextServiceStart("com.pcradio3and.action.startforeground")).create().startCommand(0, 1).get();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.exit_item));
        notification.onStartCommand(AppRun.nextServiceStart("com.pcradio3and.action.stopforeground"), 0, 2);
        instrumentation.callActivityOnDestroy(main);
        assertTrue(AppRun.idleUntil(() -> playIcon() == R.drawable.play_big && text(R.id.title_widget).equals("Alpha Rock"), 5000));
        AppRun.newProcess();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(null));
        final int before = requests.size();

        // On a device the widget's broadcasts reach the provider with a receiver-restricted
        // context. One tap plays the last station from the saved list once the service is bound.
        tapAsDelivered("widget_play");
        assertTrue(AppRun.idleUntil(() -> requests.subList(before, requests.size()).contains(STREAM + "alpharock-med")
                && text(R.id.title_widget).equals("Alpha Rock") && playIcon() == R.drawable.pause_big, 10000));
        tapAsDelivered("widget_next");
        assertTrue(AppRun.idleUntil(() -> requests.subList(before, requests.size()).contains(STREAM + "nevahard-med")
                && text(R.id.title_widget).equals("Neva Hard"), 10000));
    }
}
