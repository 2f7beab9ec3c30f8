package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.MainActivity;
import activities.players.StreamPlayerActivity;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import fragments.pages.NewPageFragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
        return mainController().get();
    }

    /**
     * As startMain, keeping the screen's controller for leave.
     */
    public static ActivityController<MainActivity> mainController() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * The user leaves the main screen with back: it finishes and is destroyed. Then two seconds
     * pass, so what its pages posted or asked for runs.
     */
    public static void leave(ActivityController<MainActivity> main) throws InterruptedException {
        main.get().onBackPressed();
        main.pause().stop().destroy();
        idleUntil(() -> false, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Starts the app again in a new process, from MainActivity. The old screens are left as they
     * are.
     */
    public static MainActivity restart() throws Exception {
        newProcess();
        return startMain();
    }

    /**
     * A new process of the app: its singletons are made afresh (the lazy ones dropped first, the
     * others then built in an order that lets each find the new ones it takes) and the application
     * starts again, while its files, Paper book and databases stay.
     */
    public static void newProcess() throws Exception {
        Class<?>[] lazy = {media.MediaController.class, media.EqualizerWrapper.class, media.DownloadManager.class,
                utils.JSONManager.class};
        Class<?>[] eager = {utils.AppUtils.class, utils.StoreUserData.class, utils.LocationData.class,
                utils.AppStatistic.class, utils.JSONParser.class, requests.DataBaseClient.class,
                billing.helper.BillingHelper.class, alarm.AlarmObject.class, media.StreamPlayer.class,
                utils.NetworkConnection.class};
        for (Class<?> c : lazy) {
            singleton(c).set(null, null);
        }
        for (Class<?> c : eager) {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            singleton(c).set(null, constructor.newInstance());
        }
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static Field singleton(Class<?> c) {
        for (Field f : c.getDeclaredFields()) {
            if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                return f;
            }
        }
        throw new IllegalArgumentException(c.getName());
    }

    /**
     * Records every URL the app connects to from now on (each connection asks the JVM's proxy
     * selector), so a test sees which stream the player opens.
     */
    public static List<String> recordRequests() {
        final List<String> requests = new CopyOnWriteArrayList<>();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                requests.add(uri.toString());
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return requests;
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
    public static ListView pageList(FragmentActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) {
                return (ListView) fragment.getView().findViewById(R.id.list_view);
            }
        }
        return null;
    }

    /**
     * Taps a view of row i as the user would: R.id.item_body plays and opens the player,
     * R.id.background_pause only plays or pauses.
     */
    public static void tap(ListView list, int i, int viewId) {
        list.getAdapter().getView(i, null, list).findViewById(viewId).performClick();
    }

    /**
     * The oldest start request for the service that carries the given action; requests before it
     * are dropped.
     */
    public static Intent nextServiceStart(String action) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !action.equals(intent.getAction()));
        return intent;
    }

    /**
     * Waits until the New page lists the stand-in catalogue's 7 stations and returns its list.
     */
    public static ListView newPage(MainActivity main) throws InterruptedException {
        assertTrue(idleUntil(() -> rows(pageList(main, NewPageFragment.class)) == 7, 60000));
        return pageList(main, NewPageFragment.class);
    }

    /**
     * Builds the player screen the main screen started last.
     */
    public static StreamPlayerActivity player(MainActivity main) {
        return Robolectric.buildActivity(StreamPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * The stream plays and MediaController reports PLAY.
     */
    public static boolean playing() {
        return media.StreamPlayer.getInstance().isStreamPlay() && media.MediaController.getInstance().getState() == media.MediaController.State.PLAY;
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

    /**
     * Taps the body of row i, as a finger on the station name does.
     */
    public static void tapRow(ListView list, int i) {
        tap(list, i, R.id.item_body);
    }
}
