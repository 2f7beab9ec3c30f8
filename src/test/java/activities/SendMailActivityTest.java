/*
 * Walks the report path from the player screen to the mail chooser. Each hop is read from
 * Robolectric's queue of started activities rather than run: the player's menu item yields the
 * form's intent, whose "subject" extra the form passes on, and the form's button either shows a
 * toast for an empty text or starts a chooser around an ACTION_SENDTO mail intent and finishes
 * itself.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.players.StreamPlayerActivity;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.talrario.pcradio.R;

import support.AppRun;

/**
 * The player's "bad work" item opens the report form, which hands the typed text to a mail app
 * with the station in the subject, and refuses an empty text.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMailActivityTest {

    @Test
    public void reportGoesToMailWithStationSubjectAndEmptyTextIsRefused() throws Exception {
        final MainActivity main = AppRun.startMain();
        AppRun.tapRow(AppRun.newPage(main), 0);
        StreamPlayerActivity player = AppRun.player(main);

        // The item is clicked directly, without opening the player's menu first.
        player.findViewById(R.id.bad_work_menu_player).performClick();
        Intent report = shadowOf(player).getNextStartedActivity();
        // The subject is the station name followed by " | PCRADIO Android".
        assertEquals("Alpha Rock | PCRADIO Android", report.getStringExtra("subject"));
        SendMailActivity form = Robolectric.buildActivity(SendMailActivity.class, report).setup().get();

        // With the text field still empty the form stays open and starts nothing.
        form.findViewById(R.id.form_button).performClick();
        assertEquals(form.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.form_text)).setText("No sound since morning");
        form.findViewById(R.id.form_button).performClick();
        // The mail intent is wrapped in a chooser, so the user picks the mail app.
        Intent chooser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The bare "mailto:" carries no recipient address.
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals("Alpha Rock | PCRADIO Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("No sound since morning", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The form closes once it has handed the report on.
        assertTrue(form.isFinishing());
    }
}
