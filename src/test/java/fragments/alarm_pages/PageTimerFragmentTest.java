/*
 * Checks the timer page against a clock moved so that the picked time comes eight seconds after
 * the pick. A station plays from the new page, and the timer page is taken from the alarm screen.
 * The start button is then used three times. First it is started and stopped at once, to check
 * that the station outlives the picked time. Then it is started and left, to check that playback
 * pauses no earlier than that time and that the button and stored flag reset. Last, it is started
 * for 12:00 AM with the clock at 11:59:52 PM.
 */
package fragments.alarm_pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.AlarmActivity;
import activities.MainActivity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import fragments.pages.NewPageFragment;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import media.MediaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.talrario.pcradio.R;

import support.AppRun;

import utils.StoreUserData;

/**
 * The timer tab stops a playing station at the picked clock time, and not when it was stopped
 * before that time. The time is eight seconds ahead in a fixed zone: 12:01 PM, then midnight.
 */
@RunWith(RobolectricTestRunner.class)
public class PageTimerFragmentTest {

    /**
     * Makes this moment eight seconds before the given clock time in the default zone and sets the
     * pickers to it (hour 1 to 12, pm 0 or 1); returns when that is.
     */
    private static long pick(View page, int hour, int minute, int pm) {
        long now = System.currentTimeMillis();
        long day = 24 * 3600 * 1000;
        // hour % 12 + 12 * pm gives the 24-hour hour: 12 with pm 1 is 12, and 12 with pm 0 is 0.
        // Eight seconds are taken off that clock time on today's UTC date.
        long at = LocalDate.now(ZoneOffset.UTC).atTime(LocalTime.of(hour % 12 + 12 * pm, minute)).toEpochSecond(ZoneOffset.UTC) * 1000 - 8000;
        // The offset is at minus now, moved into the range -12 h to +12 h, so local time now reads
        // the picked time less eight seconds whatever the real time of day. Example: now 15:00:00
        // UTC and at 12:00:52 UTC give an offset of -2 h 59 min 8 s.
        TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(at - now + day / 2, day) - day / 2), "Picked"));
        ((NumberPicker) page.findViewById(R.id.amPicker)).setValue(pm);
        ((NumberPicker) page.findViewById(R.id.hourPicker)).setValue(hour);
        ((NumberPicker) page.findViewById(R.id.minPicker)).setValue(minute);
        // The instant at which the picked time arrives on that clock.
        return now + 8000;
    }

    @Test
    public void timerStopsStationAtItsTimeAndCanBeStoppedBefore() throws Exception {
        final MainActivity main = AppRun.startMain();
        AppRun.tapRow(AppRun.newPage(main), 0);
        assertTrue(AppRun.idleUntil(AppRun::playing, 30000));

        shadowOf(main).clickMenuItem(R.id.alarm_item);
        final AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View page = null;
        // Waiting for two fragments makes sure the timer page is added before it is looked up.
        assertTrue(AppRun.idleUntil(() -> alarm.getSupportFragmentManager().getFragments().size() == 2, 5000));
        for (Fragment fragment : alarm.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PageTimerFragment) page = fragment.getView();
        }
        Button button = (Button) page.findViewById(R.id.btnStart);

        final long stoppedTimerAt = pick(page, 12, 1, 1);
        button.performClick();
        assertTrue(StoreUserData.getInstance().isTimerEnabled());
        button.performClick();
        assertFalse(StoreUserData.getInstance().isTimerEnabled());
        // Waits until 1.5 s past the picked moment; the station must still play because the timer
        // was stopped.
        AppRun.idleUntil(() -> System.currentTimeMillis() > stoppedTimerAt + 1500, 30000);
        assertTrue(AppRun.playing());

        final long timerAt = pick(page, 12, 1, 1);
        button.performClick();
        assertEquals(alarm.getString(R.string.stop), button.getText().toString());
        assertTrue(AppRun.idleUntil(() -> !AppRun.playing(), 30000));
        // Playback must not stop before the picked moment. It ends paused, and the button reads
        // start again with the flag cleared.
        assertTrue(System.currentTimeMillis() >= timerAt);
        assertEquals(MediaController.State.PAUSE, MediaController.getInstance().getState());
        assertEquals(alarm.getString(R.string.start), button.getText().toString());
        assertFalse(StoreUserData.getInstance().isTimerEnabled());

        // A time already past today is that time tomorrow: 12:00 AM picked at 11:59:52 PM.
        AppRun.tapRow(AppRun.pageList(main, NewPageFragment.class), 1);
        assertTrue(AppRun.idleUntil(AppRun::playing, 30000));
        // Here at is yesterday 23:59:52 UTC, and the zone makes local now 11:59:52 PM. 12:00 AM
        // today is already past, so the timer must wait for the midnight eight seconds on.
        final long midnight = pick(page, 12, 0, 0);
        button.performClick();
        assertTrue(AppRun.idleUntil(() -> !AppRun.playing(), 30000));
        assertTrue(System.currentTimeMillis() >= midnight);
    }
}
