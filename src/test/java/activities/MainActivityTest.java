package activities;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.talrario.pcradio.R;

import support.AppRun;

/**
 * Starting the app on the stand-in server fills the New page from the downloaded catalogue, and a
 * restart from the stored one.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void newPageListsCatalogueAndDrawerHasFourRows() throws Exception {
        final MainActivity activity = AppRun.startMain();
        ListView list = AppRun.newPage(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < AppRun.rows(list); i++) {
            rows.add(AppRun.rowText(list, i).trim());
        }
        assertEquals(Arrays.asList("Alpha Rock | Rock", "Neva Hard | Rock", "Capital Dance | Pop", "Spree Pop | Pop",
                "Harbour Talk | News", "Liberty Mix | Rock, News", "Lakeside Beats | Pop"), rows);

        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        List<String> drawerRows = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            drawerRows.add(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.drawer_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Radio", "My records", "ALL", "ALL"), drawerRows);

        // A restart with the catalogue unchanged reads the genres from the database, all of them.
        assertEquals("Liberty Mix | Rock, News", AppRun.rowText(AppRun.newPage(AppRun.restart()), 5).trim());
    }
}
