package activities.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.AddToMyChannelsActivity;
import activities.MainActivity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.pedant.SweetAlert.SweetAlertDialog;

import fragments.pages.HistoryPageFragment;
import fragments.pages.MyChannelsPageFragment;

import java.time.Duration;
import java.util.List;

import media.StreamPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.talrario.pcradio.R;

import support.AppRun;

/**
 * A tap on a station plays its stream from the stand-in server; the player screen shows the
 * station and what the stream says is playing, pauses, changes quality and hands the title on.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamPlayerActivityTest {

    private static final String STREAM = "http://127.0.0.1:8765/stream/";

    private static String shown(StreamPlayerActivity player, int switcher) {
        return ((TextView) ((TextSwitcher) player.findViewById(switcher)).getCurrentView()).getText().toString();
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static StreamPlayerActivity tapAndOpenPlayer(MainActivity main, ListView list, int row) {
        AppRun.tap(list, row, R.id.item_body);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StreamPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StreamPlayerActivity.class, intent).setup().get();
    }

    private static String menuIntentText(StreamPlayerActivity player, int item) {
        player.findViewById(item).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        return intent.getAction().equals(Intent.ACTION_CHOOSER)
                ? ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                : intent.getDataString();
    }

    @Test
    public void tapPlaysStationAndPlayerShowsAndControlsIt() throws Exception {
        final List<String> requests = AppRun.recordRequests();
        final MainActivity main = AppRun.startMain();
        ListView stations = AppRun.newPage(main);

        // The first tap plays (the service is bound at start-up) the medium-quality stream.
        final StreamPlayerActivity player = tapAndOpenPlayer(main, stations, 0);
        assertEquals("Alpha Rock", ((TextView) player.findViewById(R.id.radio_station_name)).getText().toString());
        assertTrue(AppRun.idleUntil(() -> requests.contains(STREAM + "alpharock-med"), 10000));
        assertTrue(AppRun.idleUntil(() -> shown(player, R.id.artist_info_switcher).matches("Artist \\d")
                && shown(player, R.id.name_info_switcher).matches("Song \\d"), 15000));

        // Pause and play again: the player button and the row's overlay follow, and play reconnects.
        View play = player.findViewById(R.id.play_in_player);
        play.performClick();
        assertEquals(R.drawable.play_big, background(play));
        assertEquals(View.GONE, stations.getAdapter().getView(0, null, stations).findViewById(R.id.icon_pause).getVisibility());
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes the next click after this frame
        play.performClick();
        assertEquals(R.drawable.pause_big, background(play));
        assertEquals(View.VISIBLE, stations.getAdapter().getView(0, null, stations).findViewById(R.id.icon_pause).getVisibility());
        assertTrue(AppRun.idleUntil(() -> requests.lastIndexOf(STREAM + "alpharock-med") > requests.indexOf(STREAM + "alpharock-med"), 10000));

        // The volume bar sets the music volume.
        SeekBar volume = (SeekBar) player.findViewById(R.id.change_volume);
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
        assertEquals(3, ((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        // High quality reconnects with the -hi suffix.
        player.findViewById(R.id.quality_high).performClick();
        assertTrue(AppRun.idleUntil(() -> requests.contains(STREAM + "alpharock-hi"), 10000));

        // The menu hands the current title on: share text, web and video search, clipboard.
        assertTrue(AppRun.idleUntil(() -> shown(player, R.id.artist_info_switcher).matches("Artist \\d"), 15000));
        assertTrue(menuIntentText(player, R.id.share_menu_player).matches("Alpha Rock - Artist (\\d) - Song \\1 - .+\n.+"));
        assertTrue(menuIntentText(player, R.id.search_google_menu_player).matches("http://www\\.google\\.com/#q=Artist%20(\\d)%20-%20Song%20\\1"));
        assertTrue(menuIntentText(player, R.id.search_youtube_menu_player).matches("https://www\\.youtube\\.com/results\\?search_query=Artist%20(\\d)%20-%20Song%20\\1"));
        player.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) player.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().matches("Artist (\\d) - Song \\1"));
        player.findViewById(R.id.descr).performClick();
        assertEquals("Classic rock all day", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());

        // Paused, so no title of this stream is still on its way when the next station starts.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The first play put the station on the History page.
        final ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        pager.setCurrentItem(3);
        assertTrue(AppRun.idleUntil(() -> AppRun.rows(AppRun.pageList(main, HistoryPageFragment.class)) == 1, 10000));
        assertEquals("Alpha Rock | Rock", AppRun.rowText(AppRun.pageList(main, HistoryPageFragment.class), 0).trim());

        // A user channel whose stream the server does not know (404): played without a quality
        // suffix, the player only marks the stream as failed and shows no title.
        pager.setCurrentItem(4);
        final ListView channels = AppRun.pageList(main, MyChannelsPageFragment.class);
        AppRun.tap(channels, 0, R.id.add_channel); // row 0 of this list is its "add" header
        AddToMyChannelsActivity add = Robolectric.buildActivity(AddToMyChannelsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.add_chanel_radio_name)).setText("Lost Wave");
        ((EditText) add.findViewById(R.id.add_ref_channel)).setText(STREAM + "lostwave");
        add.findViewById(R.id.add_channel_button).performClick();
        assertTrue(AppRun.idleUntil(() -> AppRun.rows(channels) == 2, 10000));
        final StreamPlayerActivity lost = tapAndOpenPlayer(main, channels, 1);
        assertTrue(AppRun.idleUntil(() -> requests.contains(STREAM + "lostwave") && StreamPlayer.getInstance().isStreamError(), 10000));
        assertEquals("Lost Wave", ((TextView) lost.findViewById(R.id.radio_station_name)).getText().toString());
        assertEquals("", shown(lost, R.id.artist_info_switcher));
        assertTrue(menuIntentText(lost, R.id.share_menu_player).startsWith("Lost Wave - Unknown artist - Unknown song - "));

        // Closed, the player screens no longer watch the volume setting.
        for (StreamPlayerActivity screen : new StreamPlayerActivity[]{player, lost}) {
            screen.finish();
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        }
        assertTrue(shadowOf(main.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }
}
