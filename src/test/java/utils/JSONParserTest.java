package utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import data_base.models.RadioStation;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.AppRun;

/**
 * The records cache file: entries written through the job queue come back whole, are stored
 * encoded, a clash of names gets the smallest free "(n)", and a file that can't be read is not
 * overwritten. A failed request gives no earlier answer.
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
        File cache = new File(StoreUserData.getInstance().getCacheFileDir((short) 13));
        String file = new String(Files.readAllBytes(cache.toPath()), "UTF-8");
        assertFalse(file, file.contains("Rock") || file.contains("records"));

        // A file cut short (a write that never ended): adding or removing a record leaves it as it is.
        byte[] cut = Arrays.copyOf(file.getBytes("UTF-8"), file.length() / 2);
        Files.write(cache.toPath(), cut);
        parser.writeToCacheJSONFile((short) 13, "", "Поп", "Pop", "Поп", "Pop", "", "", "/records/Pop", "http://logo/2.png");
        parser.removeFromCacheJSONFile((short) 13, "/records/Rock");
        assertFalse(AppRun.idleUntil(() -> !Arrays.equals(cut, read(cache)), 5000));
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void failedRequestGivesNull() {
        JSONParser parser = JSONParser.getInstance();
        assertEquals("ok", parser.getJSONFromUrl("http://127.0.0.1:8765/health", null));
        assertNull(parser.getJSONFromUrl("http://127.0.0.1:1/health", null));
    }
}
