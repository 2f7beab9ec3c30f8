package utils;

import static org.junit.Assert.assertTrue;

import activities.MainActivity;

import fragments.pages.NewPageFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppRun;

/**
 * A primary catalogue host that answers 404 falls back to the backup host.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONManagerTest {

    /**
     * Runs before the application (and so JSONManager) is loaded in this class's JVM.
     */
    @BeforeClass
    public static void primaryHostAnswers404() {
        System.setProperty("pcradio.primary_host", "http://127.0.0.1:8765/gone");
    }

    @Test
    public void primary404LoadsFromBackup() throws Exception {
        final MainActivity activity = AppRun.startMain();
        assertTrue(AppRun.idleUntil(() -> AppRun.rows(AppRun.pageList(activity, NewPageFragment.class)) == 7, 30000));
    }
}
