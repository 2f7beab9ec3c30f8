/*
 * Runs the alarm feature end to end, with the default time zone moved so that the device clock
 * reads 06:00 on a chosen weekday. The alarm page is reached from the main screen's menu and set
 * through its volume, station, repeat and time dialogs. The scheduled alarm is then taken from the
 * shadow alarm manager and fired by hand, with the zone switched to Sunday or Saturday to decide
 * which day the receiver sees. A service start is detected and run by draining the application's
 * started-service queue, since Robolectric only records such starts. Later steps reuse the page,
 * the scheduled alarm and the stored alarm state left by earlier ones, so their order matters.
 */
package fragments.alarm_pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.AlarmActivity;
import activities.MainActivity;
import activities.SelectRadioStationForAlarm;

import alarm.AlarmService;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import fragments.alarm_pages.page_for_select.AllForSelectPageFragment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import media.MediaController;
import media.StreamPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import ru.talrario.pcradio.R;

import support.AppRun;

import utils.StoreUserData;

/**
 * The alarm tab from the main screen's menu: volume, station (from a picker that lists and filters
 * the stations), repeat days (before any time) and time are shown and schedule the alarm; fired on a
 * day not chosen it plays nothing, on the chosen day it plays the station at the chosen volume;
 * switched off it is cancelled; a one-time alarm goes off once, and set again on the page left open
 * it is on again.
 */
@RunWith(RobolectricTestRunner.class)
public class PageAlarmFragmentTest {

    /**
     * A fixed zone in which this moment is 06:00 of the given weekday, so java.util.Calendar tells
     * that day.
     */
    private static TimeZone zoneAt(DayOfWeek day) {
        // Example: on a Wednesday this goes back to Saturday 06:00 UTC. The offset is that moment
        // minus now, so the local clock at this instant reads Saturday 06:00. The offset is
        // negative by up to about seven days, which still fits an int of milliseconds.
        long sixAm = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(day)).atTime(6, 0).toEpochSecond(ZoneOffset.UTC) * 1000;
        return new SimpleTimeZone((int) (sixAm - System.currentTimeMillis()), day.name());
    }

    /**
     * Returns the view of the first attached fragment of the type, or null while the pages are not
     * yet added, which is why callers poll it.
     */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        return null;
    }

    /**
     * The click only records the picker's intent; building the activity from it with setup takes
     * it through create, start and resume so that its pages load.
     */
    private static ActivityController<SelectRadioStationForAlarm> select(ActivityController<AlarmActivity> alarmScreen, View page) {
        page.findViewById(R.id.channel_text).performClick();
        return Robolectric.buildActivity(SelectRadioStationForAlarm.class, shadowOf(alarmScreen.get()).getNextStartedActivity()).setup();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric records service starts without running them, so the queue is drained until an
     * AlarmService intent turns up; that service is then created and given one start command so it
     * acts. Other intents taken off the queue are dropped. False means the alarm did not start the
     * service.
     */
    private static boolean alarmServiceStarted(ShadowApplication app) {
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(AlarmService.class.getName())) {
                Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
                return true;
            }
        }
        return false;
    }

    /**
     * The alarm page of an alarm screen opened anew from the main screen's menu.
     */
    private static View reopened(MainActivity main) throws InterruptedException {
        // A new alarm screen is built from the next started intent, so its page shows what is
        // stored rather than what the open page holds.
        shadowOf(main).clickMenuItem(R.id.alarm_item);
        ActivityController<AlarmActivity> again = Robolectric.buildActivity(AlarmActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertTrue(AppRun.idleUntil(() -> page(again.get(), PageAlarmFragment.class) != null, 5000));
        return page(again.get(), PageAlarmFragment.class);
    }

    /**
     * Drawable resource of the switch, compared with on_toggle and off_toggle.
     */
    private static int toggle(View page) {
        return shadowOf(((ImageView) page.findViewById(R.id.alarm_switch)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void alarmIsShownScheduledFiresOnChosenDayOnlyAndTurnsOff() throws Exception {
        // Saturday 06:00 local time, so a 07:00 alarm on Saturday falls later the same day.
        TimeZone.setDefault(zoneAt(DayOfWeek.SATURDAY));
        final MainActivity main = AppRun.startMain();
        AppRun.newPage(main);

        shadowOf(main).clickMenuItem(R.id.alarm_item);
        ActivityController<AlarmActivity> alarmScreen = Robolectric.buildActivity(AlarmActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertTrue(AppRun.idleUntil(() -> page(alarmScreen.get(), PageAlarmFragment.class) != null, 5000));
        View page = page(alarmScreen.get(), PageAlarmFragment.class);

        // Volume 5, chosen here, is checked against the music stream after the alarm fires.
        page.findViewById(R.id.volume_text).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBarVolume)).setProgress(5);
        dialog.findViewById(R.id.btnChoose).performClick();

        // The station picker: its list shows and filters, and closing it leaves the keyboard down.
        ActivityController<SelectRadioStationForAlarm> picker = select(alarmScreen, page);
        final SelectRadioStationForAlarm select = picker.get();
        // Seven stations are listed, and the text L leaves two rows.
        assertTrue(AppRun.idleUntil(() -> AppRun.rows(AppRun.pageList(select, AllForSelectPageFragment.class)) == 7, 30000));
        View all = page(select, AllForSelectPageFragment.class);
        assertEquals(View.VISIBLE, all.findViewById(R.id.header_for_refresh_list_view).getVisibility());
        ((TextView) all.findViewById(R.id.editext)).setText("L");
        assertEquals(2, AppRun.rows(AppRun.pageList(select, AllForSelectPageFragment.class)));
        // Close comes before the tap; choosing the first row finishes the picker, and after it is
        // destroyed the keyboard must be down.
        all.findViewById(R.id.close).performClick();
        AppRun.tapRow(AppRun.pageList(select, AllForSelectPageFragment.class), 0);
        assertTrue(select.isFinishing());
        picker.pause().stop().destroy();
        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // Closed at once, before its pages have read their lists: nothing runs on the gone views.
        select(alarmScreen, page).pause().stop().destroy();
        AppRun.idleUntil(() -> false, 1500);
        alarmScreen.pause().resume();

        // Days before any time: only stored, nothing to schedule yet.
        page.findViewById(R.id.repeat_text).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 5 is Saturday, as the repeat value Sa shows; no time is set yet, so nothing can be
        // scheduled at this step.
        shadowOf(dialog).clickOnItem(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        page.findViewById(R.id.time_text).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 07:00 with Saturday chosen gives a trigger later that same Saturday, which is checked
        // below in the default zone.
        timePicker.updateTime(7, 0);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("07:00", text(page, R.id.time_value));
        assertEquals("Alpha Rock", text(page, R.id.channel_value));
        assertEquals("Sa ", text(page, R.id.repeat_value));
        assertEquals("5", text(page, R.id.volume_value));
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.triggerAtTime);
        assertEquals(Calendar.SATURDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Started services are cleared so that only those started by the firing count.
        app.clearStartedServices();
        // Fired while the clock says Sunday, the alarm must re-arm without starting the service,
        // because Sunday is not chosen.
        TimeZone.setDefault(zoneAt(DayOfWeek.SUNDAY));
        alarms.fireAlarm(scheduled);
        // The receiver cancels the alarm and re-arms it a second later.
        assertTrue(AppRun.idleUntil(() -> alarms.peekNextScheduledAlarm() != null, 10000));
        assertFalse(alarmServiceStarted(app));

        TimeZone.setDefault(zoneAt(DayOfWeek.SATURDAY));
        // Volume is set to the maximum first, so reading 5 afterwards shows that the alarm applied
        // its own volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertTrue(AppRun.idleUntil(() -> alarms.peekNextScheduledAlarm() != null, 10000));
        assertTrue(alarmServiceStarted(app));
        final MediaController mediaController = MediaController.getInstance();
        assertTrue(AppRun.idleUntil(() -> StreamPlayer.getInstance().isStreamPlay() && mediaController.getCurrRadioStation() != null, 30000));
        assertEquals("Alpha Rock", mediaController.getCurrRadioStation().getName());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Switching the alarm off removes the scheduled alarm and stores the state as off.
        page.findViewById(R.id.alarm_text).performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(StoreUserData.getInstance().loadAlarmState());

        // With no repeat day it is on again and goes off once; then it is not set and shows as off.
        shadowOf(Looper.getMainLooper()).idle();
        // Item 5 again clears Saturday, so no day is chosen and the text shows Turned off; the
        // alarm is scheduled again here, since one is fired next.
        page.findViewById(R.id.repeat_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Turned off ", text(page, R.id.repeat_value));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // With no repeat day the receiver does not re-arm, so no alarm appears within three
        // seconds, yet the service starts once; a freshly opened page then shows the switch off.
        assertFalse(AppRun.idleUntil(() -> alarms.peekNextScheduledAlarm() != null, 3000));
        assertTrue(alarmServiceStarted(app));
        assertEquals(R.drawable.off_toggle, toggle(reopened(main)));

        // Set again on the page that stayed open, it is on: set, stored and shown, until switched off.
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the time dialog unchanged schedules the alarm again and stores it as on.
        page.findViewById(R.id.time_text).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(alarms.peekNextScheduledAlarm());
        assertTrue(StoreUserData.getInstance().loadAlarmState());
        View reopened = reopened(main);
        assertEquals(R.drawable.on_toggle, toggle(reopened));
        // The switch on the reopened page turns it off: no alarm is scheduled and off is stored.
        reopened.findViewById(R.id.alarm_text).performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(StoreUserData.getInstance().loadAlarmState());
    }
}
