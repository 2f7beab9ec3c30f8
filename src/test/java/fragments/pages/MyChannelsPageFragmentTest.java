/*
 * Drives the add-channel form from end to end. The helpers follow the intent each screen last
 * started, build that screen with Robolectric, and tap a named row in a picker once its list has
 * loaded. Another helper rebuilds the form from its saved state sent through a Parcel. The test
 * checks the fill-all-fields toast, adds a full channel, edits it through the row's menu, plays it
 * and checks the stream the bound MusicService chose. After a restart it adds a bare second
 * channel, opens its edit form and removes the first channel.
 */
package fragments.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.AddToMyChannelsActivity;
import activities.MainActivity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import media.MediaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.talrario.pcradio.R;

import services.MusicService;

import support.AppRun;

import utils.StoreUserData;

/**
 * A channel made on the real screens is listed on the My channels page, can be changed, played
 * and removed, and outlives a restart. Leaving the main screen before the channels are read is
 * safe.
 */
@RunWith(RobolectricTestRunner.class)
public class MyChannelsPageFragmentTest {

    private static final String STREAM = "http://127.0.0.1:8765/stream/alpharock-med";
    private static final String STREAM_HI = "http://127.0.0.1:8765/stream/alpharock-hi";

    /**
     * Builds the screen the given one started last.
     */
    private static Activity next(Activity from) throws Exception {
        // getNextStartedActivity takes the intent out of the shadow's queue, so each call sees the
        // next screen started; if nothing was started it returns null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * The screen made again from its saved state, parcelled as the system keeps it for a new
     * process.
     */
    private static Activity rebuilt(Activity form) {
        Bundle saved = new Bundle();
        // The state is saved as the instrumentation does on a real stop, then written to a Parcel
        // and read back with the form's class loader. Anything that does not survive parcelling is
        // lost here as it would be in a new process. The new form gets the old intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(form, saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(form.getClassLoader());
        parcel.recycle();
        return Robolectric.buildActivity(form.getClass(), form.getIntent()).setup(restored).get();
    }

    /**
     * Taps the row showing the given name once the picker's list has it.
     */
    private static void pick(Activity picker, String name) throws Exception {
        final ListView list = (ListView) picker.findViewById(R.id.search_list);
        // A one-element array lets the lambda report the row it found, since a captured local
        // cannot be reassigned.
        final int[] found = {-1};
        assertTrue(AppRun.idleUntil(() -> {
            // Polls until the adapter exists and some row's location_name matches; contentEquals
            // compares with the CharSequence as it is.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (name.contentEquals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.location_name)).getText())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000));
        list.performItemClick(list.getAdapter().getView(found[0], null, list), found[0], found[0]);
    }

    private static ListView list(MainActivity activity) {
        return AppRun.pageList(activity, MyChannelsPageFragment.class);
    }

    private static String channels(MainActivity activity) {
        ListAdapter adapter = list(activity).getAdapter();
        List<String> rows = new ArrayList<>();
        // The add button is a header row, so rows are counted on the wrapped adapter and read at i
        // + 1 to skip it. Any adapter that is not a HeaderViewListAdapter yields "".
        for (int i = 0; adapter instanceof HeaderViewListAdapter && i < ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount(); i++) {
            rows.add(AppRun.rowText(list(activity), i + 1).trim());
        }
        return String.join("; ", rows);
    }

    private static View row(MainActivity activity, int row, int id) {
        return list(activity).getAdapter().getView(row, null, list(activity)).findViewById(id);
    }

    /**
     * Opens the menu of the row (1 is the first, below the add button) and taps its item.
     */
    private static void menu(MainActivity activity, int row, int item) {
        row(activity, row, R.id.add_to_favourites_container).performClick();
        // The row's menu opens as a popup whose content is a ListView; the latest popup is taken
        // from the application's shadow.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void channelIsAddedListedChangedPlayedRemovedAndOutlivesRestart() throws Exception {
        final MainActivity activity = AppRun.startMain();
        AppRun.newPage(activity);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(4);
        activity.findViewById(R.id.add_channel).performClick();
        Activity form = next(activity);

        ((EditText) form.findViewById(R.id.add_chanel_radio_name)).setText("My Rock");
        form.findViewById(R.id.add_channel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A name without an address is rejected with the fill-all-fields toast.
        assertEquals(form.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.add_chanel_radio_name)).setText("");
        ((EditText) form.findViewById(R.id.add_ref_channel)).setText(STREAM);
        // Clears the earlier toast, so the next check cannot pass on the old one.
        ShadowToast.reset();
        form.findViewById(R.id.add_channel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An address without a name is rejected too.
        assertEquals(form.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.add_chanel_radio_name)).setText("My Rock");

        form.findViewById(R.id.sel_genre).performClick();
        // next(form) builds the genre picker that the tap just started.
        pick(next(form), "Rock");
        // Rebuilt from its saved state, the form keeps the name, the address and the genre.
        form = rebuilt(form);
        form.findViewById(R.id.sel_subgenre).performClick();
        pick(next(form), "Hard rock");
        form.findViewById(R.id.sel_country).performClick();
        pick(next(form), "Germany");
        form.findViewById(R.id.sel_city).performClick();
        pick(next(form), "Hamburg");
        form.findViewById(R.id.add_channel_icon).performClick();
        Activity logo = next(form);
        ((EditText) logo.findViewById(R.id.form_text)).setText("http://127.0.0.1:8765/logo/101.png");
        logo.findViewById(R.id.form_button).performClick();
        form.findViewById(R.id.add_channel_button).performClick();
        // With every field set, the form finishes itself.
        assertTrue(form.isFinishing());
        // A row reads as the name and the genre, here "My Rock | Rock".
        assertTrue(AppRun.idleUntil(() -> channels(activity).equals("My Rock | Rock"), 10000));

        // Item 1 of the first channel's menu opens the form again with its fields filled in.
        menu(activity, 1, 1);
        form = next(activity);
        // Every field comes back, including the subgenre, country and city picked after the form
        // was rebuilt.
        assertEquals("My Rock|" + STREAM + "|Rock|Hard rock|Germany|Hamburg", text(form, R.id.add_chanel_radio_name) + "|"
                + text(form, R.id.add_ref_channel) + "|" + text(form, R.id.sel_genre) + "|" + text(form, R.id.sel_subgenre)
                + "|" + text(form, R.id.sel_country) + "|" + text(form, R.id.sel_city));
        ((EditText) form.findViewById(R.id.add_chanel_radio_name)).setText("Our Rock");
        ((EditText) form.findViewById(R.id.add_ref_channel)).setText(STREAM_HI);
        form.findViewById(R.id.add_channel_button).performClick();
        assertTrue(AppRun.idleUntil(() -> channels(activity).equals("Our Rock | Rock"), 10000));

        row(activity, 1, R.id.item_body).performClick();
        final MusicService[] service = new MusicService[1];
        // With flags 0 the binding does not create the service; it connects only once playback has
        // started it, and only then is service[0] set.
        RuntimeEnvironment.getApplication().bindService(new Intent(RuntimeEnvironment.getApplication(), MusicService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((MusicService.Binder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        assertTrue(AppRun.idleUntil(() -> MediaController.getInstance().getState() == MediaController.State.PLAY, 20000));
        // The stream in use is the edited high address, so the edit reached playback.
        assertEquals(STREAM_HI, service[0].getProperStreamFormat());

        final MainActivity again = AppRun.restart();
        ((ViewPager) again.findViewById(R.id.view_pager)).setCurrentItem(4);
        assertTrue(AppRun.idleUntil(() -> channels(again).equals("Our Rock | Rock"), 30000));
        again.findViewById(R.id.add_channel).performClick();
        // The same intent is kept so that the form rebuilt below starts as the first one did.
        Intent blank = shadowOf(again).getNextStartedActivity();
        form = Robolectric.buildActivity(AddToMyChannelsActivity.class, blank).setup().get();
        ((EditText) form.findViewById(R.id.add_chanel_radio_name)).setText("Bare");
        ((EditText) form.findViewById(R.id.add_ref_channel)).setText("127.0.0.1:8765/stream/libertymix-med");
        // Turning the screen keeps what was typed.
        Bundle state = new Bundle();
        // Unlike rebuilt, this bundle is passed on directly, without a Parcel.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(form, state);
        form = Robolectric.buildActivity(AddToMyChannelsActivity.class, blank).setup(state).get();
        assertEquals("Bare|127.0.0.1:8765/stream/libertymix-med", text(form, R.id.add_chanel_radio_name) + "|" + text(form, R.id.add_ref_channel));
        // A city chosen before the country changes is not saved with the channel.
        form.findViewById(R.id.sel_country).performClick();
        pick(next(form), "Germany");
        form.findViewById(R.id.sel_city).performClick();
        pick(next(form), "Hamburg");
        form.findViewById(R.id.sel_country).performClick();
        pick(next(form), "Germany");
        // An address without a scheme is accepted.
        form.findViewById(R.id.add_channel_button).performClick();
        // Bare was saved with no genre, so its row ends in an empty genre.
        assertTrue(AppRun.idleUntil(() -> channels(again).equals("Our Rock | Rock; Bare |"), 10000));
        // Channel 1 is Bare; its city is empty even though Hamburg was picked, because the country
        // was chosen again afterwards.
        assertEquals("", StoreUserData.getInstance().loadChannels().get(1).getCitiesName());
        menu(again, 2, 1);
        // Item 1 of Bare's menu opens its form with its name.
        assertEquals("Bare", text(next(again), R.id.add_chanel_radio_name));
        // Item 2 of the first row's menu removes Our Rock, leaving only Bare.
        menu(again, 1, 2);
        assertTrue(AppRun.idleUntil(() -> channels(again).equals("Bare |"), 10000));

        // Opened again and left with back before the channels are read: the read ends unseen.
        AppRun.leave(AppRun.mainController());
    }
}
