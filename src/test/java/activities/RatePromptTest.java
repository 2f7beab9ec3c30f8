/*
 * Checks when MainActivity shows the rate prompt: the first station tap opens none, the second
 * shows a dialog with the rate_app text, and dismissing it marks the prompt closed in
 * AppStatistic, which a later start honours.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import fragments.pages.NewPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.talrario.pcradio.R;

import support.AppRun;

import utils.AppStatistic;

/**
 * The rate-the-app prompt shows on the second station tap, and once closed not again on a later
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    @Test
    public void promptShowsOnSecondTapAndNotAfterClosed() throws Exception {
        final MainActivity main = AppRun.startMain();
        AppRun.tapRow(AppRun.newPage(main), 0);
        // No dialog has been created at all after one tap.
        assertNull(ShadowDialog.getLatestDialog());
        // The page list is fetched again, not reused, after the first tap has opened the player.
        AppRun.tapRow(AppRun.pageList(main, NewPageFragment.class), 1);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(main.getString(R.string.rate_app), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.dismiss();
        // Gives the looper half a second so the dismissal can be handled and the closed state
        // recorded.
        AppRun.idleUntil(() -> false, 500);
        assertTrue(AppStatistic.getInstance().isEstimateClosed());

        // The next start is a new process, which counts taps from 0 again.
        final MainActivity next = AppRun.restart();
        AppRun.tapRow(AppRun.newPage(next), 0);
        AppRun.tapRow(AppRun.pageList(next, NewPageFragment.class), 1);
        // The latest dialog is still the one dismissed earlier, so the second tap after the
        // restart created no new prompt.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertFalse(prompt.isShowing());
    }
}
