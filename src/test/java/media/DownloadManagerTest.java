package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.MainActivity;
import activities.players.RecordsPlayerActivity;
import activities.players.StreamPlayerActivity;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import ru.talrario.pcradio.R;

import support.AppRun;

import utils.StoreUserData;

/**
 * Records a playing station from its player screen, lists the records from the drawer, plays
 * them in the records player and deletes them through the row menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * The silent MP3 frame the stand-in's plain stream repeats.
     */
    private static final byte[] FRAME = Arrays.copyOf(new byte[]{(byte) 0xff, (byte) 0xfb, (byte) 0x90}, 417);

    @Test
    public void recordListPlayAndDelete() throws Exception {
        final MainActivity main = AppRun.startMain();
        AppRun.tapRow(AppRun.newPage(main), 0);
        StreamPlayerActivity player = AppRun.player(main);
        assertTrue(AppRun.idleUntil(() -> StreamPlayer.getInstance().isStreamPlay(), 20000));

        // The records list stays open under the player and shows each record once it is stored.
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.getAdapter().getView(1, null, drawer).performClick();
        final ListView list = (ListView) main.findViewById(R.id.main_list);
        final File dir = new File(Environment.getExternalStorageDirectory(), "PCRadio/Records");
        record(player, new File(dir, "Alpha Rock"), list, 1);
        record(player, new File(dir, "Alpha Rock(1)"), list, 2);
        // Divide tracks: the next title change closes the file and opens one named after the new title.
        StoreUserData.getInstance().saveSoundState(true);
        // The list reloads on AsyncTask's serial executor, so it catches up once the recording stops.
        player.findViewById(R.id.record_in_player).performClick();
        assertTrue(AppRun.idleUntil(() -> dir.list().length == 4, 20000));
        player.findViewById(R.id.record_in_player).performClick();
        StoreUserData.getInstance().saveSoundState(false);
        assertTrue(AppRun.idleUntil(() -> AppRun.rows(list) == 4, 20000));
        List<String> names = names(list);
        assertEquals(Arrays.asList("Alpha Rock | Rock", "Alpha Rock(1) | Rock"), names.subList(0, 2));
        assertTrue(names.get(2), names.get(2).matches("Artist (\\d) - Song \\1 \\| Rock"));
        assertTrue(names.get(3), names.get(3).matches("Artist (\\d) - Song \\1 \\| Rock") && !names.get(3).equals(names.get(2)));
        for (String name : dir.list()) {
            File file = new File(dir, name);
            assertStandInBytes(file);
            ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                    name.equals("Alpha Rock(1)") ? "1000" : "60000");
        }

        // The records player plays row 0, its "next" button (drawn as next, wired to prev_in_player)
        // steps to row 1, and the end of row 1 (1 s by its duration) moves on to row 2.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_body).performClick();
        ActivityController<RecordsPlayerActivity> recordsScreen = Robolectric.buildActivity(RecordsPlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        final RecordsPlayerActivity records = recordsScreen.get();
        assertTrue(AppRun.idleUntil(() -> playing(records, "Alpha Rock"), 20000));
        records.findViewById(R.id.prev_in_player).performClick();
        assertTrue(AppRun.idleUntil(() -> playing(records, "Alpha Rock(1)"), 20000));
        final String third = names.get(2).split(" \\| ")[0];
        assertTrue(AppRun.idleUntil(() -> playing(records, third), 30000));
        records.finish();
        // Closed, the records player no longer watches the volume setting; the stream player does.
        recordsScreen.pause().stop().destroy();
        assertEquals(1, shadowOf(main.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());

        // menu1 drops the entry only, menu2 the entry and its file.
        chooseFromRowMenu(list, 0, R.string.remove_from_list);
        assertTrue(AppRun.idleUntil(() -> AppRun.rows(list) == 3 && names(list).get(0).startsWith("Alpha Rock(1) "), 20000));
        assertTrue(new File(dir, "Alpha Rock").exists());
        chooseFromRowMenu(list, 0, R.string.delete_file);
        assertTrue(AppRun.idleUntil(() -> AppRun.rows(list) == 2 && !new File(dir, "Alpha Rock(1)").exists(), 20000));
        assertEquals(names.subList(2, 4), names(list));
    }

    /**
     * Records for about two seconds under the given file.
     */
    private static void record(StreamPlayerActivity player, final File file, final ListView list, final int rows) throws Exception {
        player.findViewById(R.id.record_in_player).performClick();
        assertTrue(AppRun.idleUntil(() -> file.length() > 32000, 20000));
        player.findViewById(R.id.record_in_player).performClick();
        assertTrue(AppRun.idleUntil(() -> AppRun.rows(list) == rows, 20000));
    }

    private static boolean playing(RecordsPlayerActivity records, String name) {
        return StreamPlayer.getInstance().isStreamPlay() && name.equals(MediaController.getInstance().getCurrRadioStation().getName())
                && name.equals(((TextView) records.findViewById(R.id.radio_station_name)).getText().toString());
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < AppRun.rows(list); i++) {
            names.add(AppRun.rowText(list, i).trim());
        }
        return names;
    }

    /**
     * The whole file is the stand-in's stream from its start: one silent MP3 frame over and over.
     */
    private static void assertStandInBytes(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertTrue(file.getName(), bytes.length > 0);
        for (int i = 0; i < bytes.length; i++) {
            assertEquals(file.getName() + " byte " + i, FRAME[i % FRAME.length], bytes[i]);
        }
    }

    /**
     * Opens the row's menu and taps the item with the given title in the popup's list.
     */
    private static void chooseFromRowMenu(ListView list, int row, int title) throws Exception {
        list.getChildAt(row).findViewById(R.id.delete_my_records_container).performClick();
        AppRun.idleUntil(() -> true, 100);
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (list.getContext().getString(title).contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + list.getContext().getString(title));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
