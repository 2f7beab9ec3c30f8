/*
 * Checks the History page, starting from a fresh install. It first waits on History until the JSON
 * manager's first fetch ends and the page shows its empty message without the progress bar. It
 * then plays New rows 0, 3, 5 and 0 again and stars row 3. History's rows are read as names marked
 * with a star, before and after a restart.
 */
package fragments.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.MainActivity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.talrario.pcradio.R;

import support.AppRun;

import utils.JSONManager;

/**
 * On History during the first download, the empty history shows without the download bar and
 * the New page, read meanwhile, fills when selected. Stations played from a list fill the History
 * page newest first, once each, and outlive a restart together with their stars.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryPageFragmentTest {

    /**
     * The rows as "name" or "name*" when starred.
     */
    private static String rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < AppRun.rows(list); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // As on the Favourites page, a row counts as starred only when its star background
            // came from star_green_active.
            boolean starred = shadowOf(row.findViewById(R.id.star).getBackground()).getCreatedFromResId() == R.drawable.star_green_active;
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + (starred ? "*" : ""));
        }
        return String.join(", ", rows);
    }

    private static String history(MainActivity activity) {
        return rows(AppRun.pageList(activity, HistoryPageFragment.class));
    }

    @Test
    public void playedStationsListNewestFirstOnceAndOutliveRestart() throws Exception {
        final MainActivity activity = AppRun.startMain();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(3);
        View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":3").getView();
        // Allows up to 60 seconds, because the first catalogue download happens during this wait.
        assertTrue(AppRun.idleUntil(() -> !JSONManager.getJsonManager().isFetchNow()
                && page.findViewById(R.id.empty_list).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.progress).getVisibility() == View.GONE, 60000));
        // INVISIBLE rather than GONE: the download bar keeps its place in the layout but is not
        // drawn.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.download_container).getVisibility());
        pager.setCurrentItem(0);
        ListView news = AppRun.newPage(activity);
        // Row 0 is played a second time here, yet History must list it only once.
        for (int row : new int[]{0, 3, 5, 0}) {
            news.getAdapter().getView(row, null, news).findViewById(R.id.item_body).performClick();
        }
        news.getAdapter().getView(3, null, news).findViewById(R.id.add_to_favourites_container).performClick();

        pager.setCurrentItem(3);
        // Rows 5, 3 and 0 are Liberty Mix, Spree Pop and Alpha Rock, newest first. Replaying Alpha
        // Rock neither repeats it nor moves it, and Spree Pop carries the star set on row 3.
        String expected = "Liberty Mix, Spree Pop*, Alpha Rock";
        assertTrue(AppRun.idleUntil(() -> history(activity).equals(expected), 10000));

        final MainActivity again = AppRun.restart();
        AppRun.newPage(again);
        ((ViewPager) again.findViewById(R.id.view_pager)).setCurrentItem(3);
        assertTrue(AppRun.idleUntil(() -> history(again).equals(expected), 10000));
    }
}
