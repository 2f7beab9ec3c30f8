package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.talrario.pcradio.R;

import support.AppRun;

/**
 * The toolbar search lists the stations whose name holds the typed text, a tap plays the tapped
 * one, and closing it brings the pages back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySearchTest {

    private static final String STREAM = "http://127.0.0.1:8765/stream/";

    @Test
    public void typedTextListsMatchingStationsAndClosingRestoresPages() throws Exception {
        final List<String> requests = AppRun.recordRequests();
        MainActivity main = AppRun.startMain();
        AppRun.newPage(main);
        View pager = main.findViewById(R.id.view_pager);
        ListView results = (ListView) main.findViewById(R.id.main_list);
        EditText field = (EditText) main.findViewById(R.id.search_field);

        shadowOf(main).clickMenuItem(R.id.search_item);
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(Arrays.asList("Alpha Rock", "Neva Hard", "Harbour Talk"), search(field, results, "hA", 3));
        // A tap plays the tapped result, also in a later search's list.
        AppRun.tap(results, 2, R.id.background_pause);
        assertTrue(AppRun.idleUntil(() -> requests.contains(STREAM + "harbourtalk-med"), 10000));
        assertEquals(Arrays.asList("Spree Pop"), search(field, results, "SPREE", 1));
        AppRun.tap(results, 0, R.id.background_pause);
        assertTrue(AppRun.idleUntil(() -> requests.contains(STREAM + "spreepop-med"), 10000));
        assertEquals(new ArrayList<String>(), search(field, results, "zzz", 0));

        // Clearing the text brings the pages back; so does the back key.
        field.setText("");
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(Arrays.asList("Liberty Mix"), search(field, results, "mix", 1));
        main.onBackPressed();
        assertEquals(View.GONE, field.getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }

    /**
     * Types the text, waits for the result list to show the given number of rows, and returns their
     * station names.
     */
    private static List<String> search(EditText field, ListView results, String text, int count) throws Exception {
        field.setText(text);
        assertTrue(AppRun.idleUntil(() -> results.getVisibility() == View.VISIBLE && AppRun.rows(results) == count
                && (count > 0 || results.getAdapter() != null), 30000));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < AppRun.rows(results); i++) {
            names.add(AppRun.rowText(results, i).split(" \\| ")[0].trim());
        }
        return names;
    }
}
