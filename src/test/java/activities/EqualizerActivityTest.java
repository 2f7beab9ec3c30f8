package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.players.StreamPlayerActivity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import media.EqualizerWrapper;
import media.StreamPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.talrario.pcradio.R;

import support.AppRun;

import views.VerticalSeekBar;

/**
 * The player's menu opens the equalizer for the playing station; its bands, switch and reset
 * drive the Equalizer, and the saved bands are set on the next stream's Equalizer.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    @Test
    public void bandsSwitchResetAndNextStream() throws Exception {
        final MainActivity main = AppRun.startMain();
        ListView page = AppRun.newPage(main);
        AppRun.tapRow(page, 0);
        StreamPlayerActivity player = AppRun.player(main);
        assertTrue(AppRun.idleUntil(() -> StreamPlayer.getInstance().isStreamPlay()
                && EqualizerWrapper.getInstance().getEqualizerInstance() != null, 20000));

        player.findViewById(R.id.open_menu_content).performClick();
        player.findViewById(R.id.eqv_menu_player).performClick();
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class,
                shadowOf(player).getNextStartedActivity()).setup();
        EqualizerActivity screen = controller.get();
        // Typed Object: JUnit could not load a lambda that takes an Equalizer.
        final Object first = EqualizerWrapper.getInstance().getEqualizerInstance();
        for (int i = 0; i < 5; i++) {
            assertEquals(1500, ((VerticalSeekBar) screen.findViewById(i)).getProgress());
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.toggle_off_image).getVisibility());

        // While off, moving a band leaves the effect alone; switched on, the bars drive it.
        touch(screen, 1, 6);
        assertEquals(level(0), level(1));
        click(screen, R.id.toggle_equalizer);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.toggle_on_image).getVisibility());
        assertBarsDrive(screen);
        touch(screen, 3, 4);
        assertBarsDrive(screen);
        click(screen, R.id.toggle_equalizer);
        for (int i = 0; i < 5; i++) {
            assertEquals(0, level(i));
        }
        click(screen, R.id.toggle_equalizer);
        assertBarsDrive(screen);
        // Switching on twice left the untouched bar where it was.
        assertEquals(1500, ((VerticalSeekBar) screen.findViewById(0)).getProgress());
        assertThumbsAtLevels(screen);
        click(screen, R.id.reset_button);
        for (int i = 0; i < 5; i++) {
            assertEquals(1500, ((VerticalSeekBar) screen.findViewById(i)).getProgress());
            assertEquals(0, level(i));
        }
        assertThumbsAtLevels(screen);
        touch(screen, 4, 3);
        int saved = ((VerticalSeekBar) screen.findViewById(4)).getProgress();
        controller.pause().stop().destroy();

        // The next stream's Equalizer gets the saved bars as offsets over its lowest level (Robolectric
        // reports the level range 0..0).
        page.getAdapter().getView(1, null, page).findViewById(R.id.item_body).performClick();
        assertTrue(AppRun.idleUntil(() -> EqualizerWrapper.getInstance().getEqualizerInstance() != null
                && EqualizerWrapper.getInstance().getEqualizerInstance() != first, 20000));
        short lowest = EqualizerWrapper.getInstance().getEqualizerInstance().getBandLevelRange()[0];
        for (int i = 0; i < 4; i++) {
            assertEquals(1500 + lowest, level(i));
        }
        assertEquals(saved + lowest, level(4));
    }

    private static void click(EqualizerActivity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        AppRun.idleUntil(() -> true, 100); // ButterKnife takes the next click after a looper turn
    }

    /**
     * Touches the band's bar at 1/part of its height from the top.
     */
    private static void touch(EqualizerActivity screen, int band, int part) {
        VerticalSeekBar bar = (VerticalSeekBar) screen.findViewById(band);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, bar.getHeight() / part, 0));
        assertEquals(3000 - 3000 / part, bar.getProgress(), 20);
    }

    /**
     * Each band's level is its bar's progress less 1500 mB.
     */
    private static void assertBarsDrive(EqualizerActivity screen) {
        for (int i = 0; i < 5; i++) {
            assertEquals(((VerticalSeekBar) screen.findViewById(i)).getProgress() - 1500, level(i));
        }
    }

    /**
     * Each band's thumb stands where its progress puts it along the upright bar.
     */
    private static void assertThumbsAtLevels(EqualizerActivity screen) {
        for (int i = 0; i < 5; i++) {
            VerticalSeekBar bar = (VerticalSeekBar) screen.findViewById(i);
            int track = bar.getHeight() - bar.getPaddingLeft() - bar.getPaddingRight() - bar.getThumb().getIntrinsicWidth() + 2 * bar.getThumbOffset();
            assertEquals(track * bar.getProgress() / bar.getMax(), bar.getThumb().getBounds().left, 1);
        }
    }

    private static int level(int band) {
        return EqualizerWrapper.getInstance().getEqualizerInstance().getBandLevel((short) band);
    }
}
