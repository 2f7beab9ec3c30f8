package utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import data_base.models.RadioStation;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.AppRun;

/**
 * The records cache file: entries written through the job queue come back whole, are stored
 * encoded, and a clash of names gets the smallest free "(n)".
 */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    @Test
    public void recordsCacheRoundTripAndUniqueNames() throws Exception {
        StoreUserData.getInstance().createCache();
        JSONParser parser = JSONParser.getInstance();
        parser.initJobManager(RuntimeEnvironment.getApplication());
        final AtomicReference<List<RadioStation>> records = new AtomicReference<>();
        parser.registerMyRecordsChangedCallback((short) 14, records::set);

        // Stored as "Rock(1)" then "Rock": the name scan starts over after each clash.
        parser.writeToCacheJSONFile((short) 13, "", "Рок", "Rock", "Рок(1)", "Rock(1)", "", "", "/records/Rock(1)", "http://logo/1.png");
        assertTrue(AppRun.idleUntil(() -> records.get() != null && records.get().size() == 1, 20000));
        parser.writeToCacheJSONFile((short) 13, "", "Рок", "Rock", "Рок", "Rock", "", "", "/records/Rock", "http://logo/1.png");
        assertTrue(AppRun.idleUntil(() -> records.get().size() == 2, 20000));
        assertEquals(2, parser.findUniqueName((short) 13, "Rock"));
        assertEquals(0, parser.findUniqueName((short) 13, "Pop"));

        RadioStation first = records.get().get(0);
        assertArrayEquals(new String[]{"", "Рок(1)", "Rock(1)", "/records/Rock(1)", "http://logo/1.png", "Рок", "Rock"},
                new String[]{first.getTextId(), first.getName_ru(), first.getName_en(), first.getStream(), first.getLogo(),
                        first.getGenres_ru(), first.getGenres_en()});
        String file = new String(Files.readAllBytes(new File(StoreUserData.getInstance().getCacheFileDir((short) 13)).toPath()), "UTF-8");
        assertFalse(file, file.contains("Rock") || file.contains("records"));
    }
}
