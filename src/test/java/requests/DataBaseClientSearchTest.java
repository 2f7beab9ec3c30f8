package requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import activities.MainActivity;

import data_base.models.RadioStation;

import fragments.pages.NewPageFragment;

import interfaces.callbacks.data_base.ReadStationsDataBaseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import support.AppRun;

import utils.StoreUserData;

/**
 * The name search's own rules on the catalogue the app loads. SQLite's LIKE folds case only for
 * ASCII, so Cyrillic text must be found through its case forms and word variants.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class DataBaseClientSearchTest {

    @Test
    public void cyrillicCaseFormsWordVariantsAndBothLanguagesNames() throws Exception {
        MainActivity main = AppRun.startMain();
        AppRun.newPage(main);
        DataBaseClient db = DataBaseClient.get();

        assertEquals(Arrays.asList("Альфа Рок", "Нева Хард", "Шпрее Поп", "Портовый Разговор", "Либерти Микс", "Озёрные Биты"),
                search(db, "р"));
        assertEquals(Arrays.asList("Альфа Рок"), search(db, "альфа"));
        assertEquals(Arrays.asList("Нева Хард"), search(db, "нева ХАРД"));
        assertEquals(Arrays.asList("Озёрные Биты"), search(db, "озёрные биты"));
        assertEquals(new ArrayList<String>(), search(db, "alpha"));
        // A one-letter word keeps its place in the capitalised phrase.
        assertTrue(db.getProperRequestFromArray(new String[]{"радио", "с", "тобой"}).contains("'%Радио с Тобой%'"));

        // Genre and subgenre both given: the list (from the station cache) and its count agree.
        final String[] byGenre = {null};
        db.readRadioStationsByGenreSubgenre("", "", "20", "31", 0, new ReadStationsDataBaseCallback() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onResult(List<RadioStation> stations, List<RadioStation> sorted, int count, int page) {
                byGenre[0] = stations.size() + " " + count + " " + stations.get(0).getName();
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        assertTrue(AppRun.idleUntil(() -> byGenre[0] != null, 10000));
        assertEquals("1 1 Нева Хард", byGenre[0]);

        // A language update whose station entry lacks a field keeps the stored stations.
        try {
            db.updateStations(new JSONArray("[{\"name\": \"Alpha Rock\", \"descr\": \"\"}, {\"name\": \"Neva Hard\"}]"), "en");
        } catch (JSONException expected) {
        }
        assertEquals(Arrays.asList("Альфа Рок"), search(db, "альфа"));

        // The settings' language switch and a restart load the English names beside the Russian ones.
        StoreUserData.getInstance().saveLocaleChanged();
        StoreUserData.getInstance().saveLocale("en");
        MainActivity restarted = AppRun.restart();
        assertTrue(AppRun.idleUntil(() -> AppRun.rows(AppRun.pageList(restarted, NewPageFragment.class)) == 7
                && AppRun.rowText(AppRun.pageList(restarted, NewPageFragment.class), 0).startsWith("Alpha Rock"), 60000));
        db = DataBaseClient.get();
        assertEquals(Arrays.asList("Alpha Rock"), search(db, "alpha"));
        assertEquals(Arrays.asList("Alpha Rock"), search(db, "альфа"));
    }

    /**
     * Names of the first page of matches; the count the search reports must agree with them.
     */
    private static List<String> search(DataBaseClient db, String text) {
        List<String> names = new ArrayList<>();
        for (RadioStation station : db.getRadioStationsByNameSearch(text, 0)) {
            names.add(station.getName());
        }
        assertEquals(names.size(), db.getRadioStationsByNameCountSearch(text));
        return names;
    }
}
