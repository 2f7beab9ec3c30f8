package support;

import static org.robolectric.Shadows.shadowOf;

import activities.MainActivity;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.talrario.pcradio.R;

import services.MusicService;

/**
 * Shared steps for tests that run the app from its launcher screen on the stand-in server.
 */
public final class AppRun {

    private AppRun() {
    }

    /**
     * Grants the storage permission, lets MainActivity bind a real MusicService and starts it.
     */
    public static MainActivity startMain() {
        return startMainController().get();
    }

    /**
     * As startMain, but hands back the controller, so a test can destroy the screen (a restart).
     */
    public static ActivityController<MainActivity> startMainController() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * A restart: lets the pages' delayed first reads run, destroys the screen and starts MainActivity
     * again in the same process (Paper and the database keep their contents).
     */
    public static ActivityController<MainActivity> restartMain(ActivityController<MainActivity> controller) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop().destroy();
        return startMainController();
    }

    /**
     * Runs the main looper (and its clock) in small steps until the condition holds or the
     * timeout passes; background threads keep running meanwhile.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The station list of the first page fragment of the given class, or null before it exists.
     */
    public static ListView pageList(MainActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) {
                return (ListView) fragment.getView().findViewById(R.id.list_view);
            }
        }
        return null;
    }

    /**
     * Number of stations the list shows, 0 without an adapter.
     */
    public static int rows(ListView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * What row i shows: "station name | genres".
     */
    public static String rowText(ListView list, int i) {
        android.view.View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.title)).getText() + " | " + ((TextView) row.findViewById(R.id.type)).getText();
    }
}
