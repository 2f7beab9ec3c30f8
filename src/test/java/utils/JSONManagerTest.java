package utils;

import activities.MainActivity;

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
        AppRun.newPage(AppRun.startMain());
    }
}
