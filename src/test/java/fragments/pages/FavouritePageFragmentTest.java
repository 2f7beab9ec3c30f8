/*
 * Checks the Favourites page against stars set in the New list and on the player screen. The
 * helpers find the page's fragment by its pager tag. They turn its grouped expandable list or its
 * flat list into strings by building each row through the adapter, and they read a star's state
 * from the drawable its background was made from. The test sets stars, switches between grouped,
 * flat and sorted views, and changes the list while playing from it. It then restarts the app, and
 * finally leaves a fresh main screen right after paging across Favourites.
 */
package fragments.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.MainActivity;
import activities.players.StreamPlayerActivity;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import media.MediaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import ru.talrario.pcradio.R;

import support.AppRun;

/**
 * Stars set in the station rows and on the player screen fill the Favourites page, grouped by
 * genre or flat and sorted, and outlive a restart. Leaving the main screen just after selecting
 * Favourites and Genres is safe.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritePageFragmentTest {

    /**
     * The fragment is looked up by the tag built from the pager id and position 2; if that page's
     * fragment does not exist yet, findFragmentByTag gives null and the getView call throws.
     */
    private static View page(MainActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":2").getView().findViewById(id);
    }

    /**
     * "genre: station, station | genre: ..." as the grouped list draws it, "" without an adapter.
     */
    private static String grouped(MainActivity activity) {
        ExpandableListView list = (ExpandableListView) page(activity, R.id.list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        // The loop stops at once when there is no adapter or the list is hidden, so a page showing
        // the flat view yields "" and idleUntil keeps polling instead of failing.
        for (int g = 0; adapter != null && list.getVisibility() == View.VISIBLE && g < adapter.getGroupCount(); g++) {
            List<String> names = new ArrayList<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Each child view is built afresh from the adapter with no view to reuse, so the
                // text comes from the adapter's data, not from whatever rows happen to be on
                // screen.
                names.add(((TextView) adapter.getChildView(g, c, false, null, list).findViewById(R.id.title)).getText().toString());
            }
            groups.add(((TextView) adapter.getGroupView(g, false, null, list).findViewById(R.id.genre_name)).getText().toString().trim()
                    + ": " + String.join(", ", names));
        }
        return String.join(" | ", groups);
    }

    private static String flat(MainActivity activity) {
        ListView list = (ListView) page(activity, R.id.list_view_simple);
        List<String> names = new ArrayList<>();
        // As in grouped, a hidden flat list yields "" rather than stale rows.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < AppRun.rows(list); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return String.join(", ", names);
    }

    private static View star(ListView list, int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.add_to_favourites_container);
    }

    private static boolean starred(ListView list, int row) {
        View star = list.getAdapter().getView(row, null, list).findViewById(R.id.star);
        // A row counts as starred only when its star background was inflated from
        // star_green_active; any other drawable reads as not starred.
        return shadowOf(star.getBackground()).getCreatedFromResId() == R.drawable.star_green_active;
    }

    /**
     * Waits until the tasks queued so far on AsyncTask's serial executor have run.
     */
    private static void awaitTasks() throws InterruptedException {
        // The serial executor runs tasks one at a time in the order they were submitted, so this
        // latch task runs only after every task queued before it; the 10-second limit fails the
        // test if they hang.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void starsFillFavouritesGroupedFlatSortedAndOutliveRestart() throws Exception {
        final MainActivity activity = AppRun.startMain();
        ListView news = AppRun.newPage(activity);
        // Rows 2 and 1 are starred here and row 4 from the player, giving the three favourites in
        // three genres expected below.
        star(news, 2).performClick();
        star(news, 1).performClick();
        assertTrue(starred(news, 1) && starred(news, 2) && !starred(news, 4));
        news.getAdapter().getView(4, null, news).findViewById(R.id.item_body).performClick();
        StreamPlayerActivity player = AppRun.player(activity);
        player.findViewById(R.id.star_in_player).performClick();
        player.onBackPressed();

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        String expected = "News: Harbour Talk | Pop: Capital Dance | Rock: Neva Hard";
        assertTrue(AppRun.idleUntil(() -> grouped(activity).equals(expected), 10000));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.grouped_item));
        // The grouped item switches the page to the flat list, first unsorted; the sort item then
        // puts it in name order.
        assertTrue(AppRun.idleUntil(() -> flat(activity).equals("Neva Hard, Capital Dance, Harbour Talk"), 10000));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.sort_item));
        assertEquals("Capital Dance, Harbour Talk, Neva Hard", flat(activity));
        // Played from this list, the player follows each change of it.
        AppRun.tapRow((ListView) page(activity, R.id.list_view_simple), 0);
        star((ListView) page(activity, R.id.list_view_simple), 1).performClick();
        assertEquals("Capital Dance, Neva Hard", flat(activity));
        awaitTasks();
        // Sorting off and on again keeps that change and a star added meanwhile.
        star(news, 0).performClick();
        awaitTasks();
        // Stepping twice from Capital Dance can only reach Alpha Rock if the player's list both
        // lost Harbour Talk and took in Alpha Rock, the star just added on the New page.
        MediaController.getInstance().next(); // as the notification's next button does
        MediaController.getInstance().next();
        assertTrue(AppRun.idleUntil(() -> MediaController.getInstance().getCurrRadioStation().getName().equals("Alpha Rock"), 10000));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.sort_item));
        // Sorting off gives the unsorted order with the new star, Alpha Rock, last; on again gives
        // name order.
        assertEquals("Neva Hard, Capital Dance, Alpha Rock", flat(activity));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.sort_item));
        assertEquals("Alpha Rock, Capital Dance, Neva Hard", flat(activity));

        final MainActivity again = AppRun.restart();
        ListView newsAgain = AppRun.newPage(again);
        // After the restart, New rows 0 to 2 must be starred again; row 4, Harbour Talk, lost its
        // star on Favourites and must stay unstarred.
        assertTrue(AppRun.idleUntil(() -> starred(newsAgain, 0) && starred(newsAgain, 1) && starred(newsAgain, 2), 10000));
        assertTrue(!starred(newsAgain, 4));
        ((ViewPager) again.findViewById(R.id.view_pager)).setCurrentItem(2);
        // The sorted choice comes back after the restart as well.
        assertTrue(AppRun.idleUntil(() -> flat(again).equals("Alpha Rock, Capital Dance, Neva Hard"), 10000));

        // Opened again on History, whose read comes after those of Genres and Favourites; both,
        // read off screen, are selected and the screen is left with back within the second
        // before their fills.
        ActivityController<MainActivity> third = AppRun.mainController();
        ViewPager pager = (ViewPager) third.get().findViewById(R.id.view_pager);
        pager.setCurrentItem(3);
        // Waiting for History's rows makes sure its read, which comes last, has finished before
        // the other pages are selected.
        assertTrue(AppRun.idleUntil(() -> AppRun.rows(AppRun.pageList(third.get(), HistoryPageFragment.class)) > 0, 10000));
        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        AppRun.leave(third);
    }
}
