/*
 * Covers the genre path from MainActivity's Genres page to a playing station. The test switches
 * the pager to the Genres page, waits for its ExpandableListView to get an adapter, and checks the
 * group and child names. It then clicks a group and a child, each time building the activity that
 * the click queued on the shadow. Those screens host one DynamicRadioPageFragment per pager
 * position; pageList finds the fragment by its "model_position" argument, and names waits until
 * that page has loaded before it reads the station names. Playback is checked through the
 * MediaController singleton.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import fragments.dynamic_pages.DynamicRadioPageFragment;
import fragments.pages.GenresPageFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.MediaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.talrario.pcradio.R;

import support.AppRun;

/**
 * Genres page → a genre's tab, swiping to the next genre, a subgenre's tab, and a tap that plays.
 */
@RunWith(RobolectricTestRunner.class)
public class StationsByGenreActivityTest {

    @Test
    public void genresAndSubgenresOpenTheirStationsAndATapPlays() throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.newPage(main);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        final ExpandableListView genres = genreList(main);
        // The genre list is created before its data arrives, so the adapter is awaited, with up to
        // 30 s of looper time.
        assertTrue(AppRun.idleUntil(() -> genres.getExpandableListAdapter() != null, 30000));

        ExpandableListAdapter adapter = genres.getExpandableListAdapter();
        List<String> tree = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each group becomes one string such as "Pop: Dance, Europop": the group name, then ":
            // " before the first child and ", " before each later one.
            StringBuilder row = new StringBuilder(text(adapter.getGroupView(g, false, null, genres), R.id.genre_name));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                row.append(c == 0 ? ": " : ", ").append(text(adapter.getChildView(g, c, false, null, genres), R.id.subgenre_name));
            }
            tree.add(row.toString());
        }
        assertEquals(Arrays.asList("News: Talk, Business news", "Pop: Dance, Europop", "Rock: Classic rock, Hard rock"), tree);

        // Tap "Pop": its own tab, then swipe to "Rock".
        genres.performItemClick(adapter.getGroupView(1, false, null, genres), 1, 1);
        // The group click queues StationsByGenreActivity, which opens with one pager tab per
        // genre.
        StationsByGenreActivity byGenre = Robolectric.buildActivity(StationsByGenreActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) byGenre.findViewById(R.id.pager);
        // The pager opens on the tapped group's position, 1 for "Pop".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Pop", pager.getAdapter().getPageTitle(1));
        assertEquals(Arrays.asList("Capital Dance", "Spree Pop", "Lakeside Beats"), names(byGenre, 1, 3));
        // Moving to position 2 stands in for a swipe; that tab lists the "Rock" stations.
        pager.setCurrentItem(2);
        assertEquals(Arrays.asList("Alpha Rock", "Neva Hard", "Liberty Mix"), names(byGenre, 2, 3));

        // Expand "Rock" by its plus control and tap "Classic rock".
        adapter.getGroupView(2, false, null, genres).findViewById(R.id.show_children_layout).performClick();
        assertTrue(genres.isGroupExpanded(2));
        adapter.getChildView(2, 0, false, null, genres).findViewById(R.id.click_child).performClick();
        // StationsBySubgenreActivity is passed to names and pageList, which take a
        // StationsByGenreActivity, and shows the subgenre's stations at position 0.
        StationsBySubgenreActivity bySubgenre = Robolectric.buildActivity(StationsBySubgenreActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("Alpha Rock", "Liberty Mix"), names(bySubgenre, 0, 2));

        // Tap "Liberty Mix": it plays.
        ListView list = pageList(bySubgenre, 0);
        // Row 1 of that list is "Liberty Mix"; the click goes to the row's body view.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_body).performClick();
        final MediaController mediaController = MediaController.getInstance();
        // PLAY is reached only once playback has started, so this waits for the stream, not just
        // the tap.
        assertTrue(AppRun.idleUntil(() -> mediaController.getState() == MediaController.State.PLAY, 30000));
        assertEquals("Liberty Mix", mediaController.getCurrRadioStation().getName());
        // The song title comes from the stream's own metadata, so the player has connected.
        assertTrue(AppRun.idleUntil(() -> String.valueOf(mediaController.getArtistInfoEn()).startsWith("Artist"), 30000));
    }

    /**
     * Reads the text of the TextView with the given id inside a row view.
     */
    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Finds the Genres page among the activity's fragments and returns its expandable list, or
     * null when that fragment is absent.
     */
    private static ExpandableListView genreList(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GenresPageFragment) {
                return (ExpandableListView) fragment.getView().findViewById(R.id.expandable_list_view);
            }
        }
        return null;
    }

    /**
     * The pager can keep several page fragments alive, so the one wanted is picked by its
     * "model_position" argument and by having a view; the result is null until that page has been
     * created.
     */
    private static ListView pageList(StationsByGenreActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DynamicRadioPageFragment && fragment.getArguments().getInt("model_position") == position
                    && fragment.getView() != null) {
                return (ListView) fragment.getView().findViewById(R.id.list_view);
            }
        }
        return null;
    }

    /**
     * Waits for the page at the position to list the given number of stations, then their names.
     */
    private static List<String> names(StationsByGenreActivity activity, int position, int count) throws Exception {
        // pageList is called afresh on each check, so a page created while waiting is still found.
        assertTrue(AppRun.idleUntil(() -> AppRun.rows(pageList(activity, position)) == count, 30000));
        // Looked up again after the wait, because the page may not have existed before it.
        ListView list = pageList(activity, position);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < AppRun.rows(list); i++) {
            names.add(AppRun.rowText(list, i).split(" \\| ")[0].trim());
        }
        return names;
    }
}
