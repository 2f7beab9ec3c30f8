/*
 * Starts the app with both catalogue host properties set to local addresses, then checks that the
 * New page shows the request-error string in its progress text, keeps its download container shown
 * and lists no rows.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import activities.MainActivity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import fragments.pages.NewPageFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.talrario.pcradio.R;

import support.AppRun;

/**
 * With no catalogue to be had on the first start, the New page says so instead of staying blank.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONManagerNoCatalogueTest {

    /**
     * Runs once before the test method, so both host properties are already set when
     * AppRun.startMain builds the app.
     */
    @BeforeClass
    public static void bothHostsAnswer404() {
        System.setProperty("pcradio.primary_host", "http://127.0.0.1:8765/gone");
        System.setProperty("pcradio.backup_host", "http://127.0.0.1:8765/gone-too");
    }

    @Test
    public void newPageShowsTheError() throws Exception {
        final MainActivity activity = AppRun.startMain();
        final View page = newPage(activity);
        final TextView text = (TextView) page.findViewById(R.id.text_progress);
        // Also requiring isFetchNow() to be false means the checks below run only once the fetch
        // is over.
        assertTrue(AppRun.idleUntil(() -> !JSONManager.getJsonManager().isFetchNow()
                && text.getText().toString().equals(activity.getString(R.string.error_request)), 30000));
        assertTrue(page.findViewById(R.id.download_container).isShown());
        assertEquals(0, AppRun.rows(AppRun.pageList(activity, NewPageFragment.class)));
    }

    /**
     * The first NewPageFragment found wins; a missing one fails the test here instead of giving a
     * null view.
     */
    private static View newPage(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewPageFragment) return fragment.getView();
        }
        throw new AssertionError("no New page");
    }
}
