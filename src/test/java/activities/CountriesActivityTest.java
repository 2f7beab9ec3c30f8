/*
 * Drives MainActivity's drawer pickers end to end and checks what the New page lists after each
 * choice. Rows 2 and 3 of the drawer hold the country and the city choice; pick clicks one, reads
 * the started intent from Robolectric's shadow instead of letting it run, builds the picker from
 * that intent, filters its list and taps the single match. stations and drawer read the resulting
 * state back, and the test then restarts the app to check the choice persists before resetting it
 * with "All".
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import fragments.pages.NewPageFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.talrario.pcradio.R;

import support.AppRun;

/**
 * Filtering the New page by country and city through the drawer's pickers, on a Russian device
 * (where the pickers' "All" entry is spelt "Все").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class CountriesActivityTest {

    /**
     * Keeps only the station name from each row: the text is split at " | " and the first part
     * trimmed, so a row "Alpha Rock | Rock" gives "Alpha Rock".
     */
    private static List<String> stations(MainActivity main) {
        ListView list = AppRun.pageList(main, NewPageFragment.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < AppRun.rows(list); i++) {
            names.add(AppRun.rowText(list, i).split(" \\| ")[0].trim());
        }
        return names;
    }

    /**
     * Returns [country, city] in that order. The drawer shows the titles upper-cased ("ВСЕ",
     * "РОССИЯ") while the picker rows read "Все" and "Россия".
     */
    private static List<String> drawer(MainActivity main) {
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        return Arrays.asList(text(drawer, 2, R.id.drawer_title), text(drawer, 3, R.id.drawer_title));
    }

    /**
     * With a null convertView the adapter builds a new row view, so this works for rows not
     * currently laid out.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Taps the drawer row, opens the picker it starts, types the query into its search box, taps
     * the one row left and waits for the New page to show the given stations.
     */
    private static void pick(final MainActivity main, int drawerRow, Class<? extends Activity> picker, String query,
                             String expectedRow, final List<String> expected) throws Exception {
        ListView drawerList = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // The click goes to a freshly built row view, and the picker launch is only queued on the
        // shadow, read on the next line.
        drawerList.getAdapter().getView(drawerRow, null, drawerList).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(picker.getName(), intent.getComponent().getClassName());
        // setup() takes the picker through create, start and resume, with the extras the drawer
        // put in the intent.
        final Activity screen = Robolectric.buildActivity(picker, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.search_list);
        // More than one row means the picker's list has loaded before the search narrows it.
        assertTrue(AppRun.idleUntil(() -> AppRun.rows(list) > 1, 20000));

        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.menu_search).getActionView();
        // false filters without submitting the query.
        search.setQuery(query, false);
        // Waits until every adapter row has a laid-out child, so the filter has been applied
        // before the rows are counted.
        assertTrue(AppRun.idleUntil(() -> list.getChildCount() == AppRun.rows(list), 5000));
        assertEquals(1, AppRun.rows(list));
        assertEquals(expectedRow, text(list, 0, R.id.location_name));
        shadowOf(list).performItemClick(0);
        // Tapping the match closes the picker; the New page then reloads with the new filter.
        assertTrue(screen.isFinishing());
        assertTrue(AppRun.idleUntil(() -> stations(main).equals(expected), 20000));
    }

    @Test
    public void countryAndCityNarrowTheNewPageAndAllRestoresIt() throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.newPage(main);
        // Both choices start unset.
        assertEquals(Arrays.asList("ВСЕ", "ВСЕ"), drawer(main));

        // "ро" leaves only Russia among the countries, which cuts the seven stations to three.
        pick(main, 2, CountriesActivity.class, "ро", "Россия", Arrays.asList("Альфа Рок", "Нева Хард", "Столичный Дэнс"));
        assertEquals(Arrays.asList("РОССИЯ", "ВСЕ"), drawer(main));
        // "мо" leaves only Moscow, dropping "Нева Хард".
        pick(main, 3, CitiesActivity.class, "мо", "Москва", Arrays.asList("Альфа Рок", "Столичный Дэнс"));
        assertEquals(Arrays.asList("РОССИЯ", "МОСКВА"), drawer(main));

        // A restart keeps the choice.
        main = AppRun.restart();
        // The lambda needs an effectively final variable, so the restarted activity is copied into
        // one.
        final MainActivity second = main;
        assertTrue(AppRun.idleUntil(() -> stations(second).equals(Arrays.asList("Альфа Рок", "Столичный Дэнс")), 30000));
        assertEquals(Arrays.asList("РОССИЯ", "МОСКВА"), drawer(main));

        // Choosing "Все" for the country also clears the city, as the drawer check below shows,
        // and all seven stations return.
        pick(main, 2, CountriesActivity.class, "вс", "Все", Arrays.asList("Альфа Рок", "Нева Хард", "Столичный Дэнс",
                "Шпрее Поп", "Портовый Разговор", "Либерти Микс", "Озёрные Биты"));
        assertEquals(Arrays.asList("ВСЕ", "ВСЕ"), drawer(main));
    }
}
