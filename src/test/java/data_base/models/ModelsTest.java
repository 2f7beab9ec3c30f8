package data_base.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import requests.DataBaseClient;

import utils.AppUtils;
import utils.JSONManager;
import utils.StoreState;

/**
 * The rules of the models and the cache encoding that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /**
     * Lists mark the playing row by a probe that holds only the stream.
     */
    @Test
    public void stationIsFoundByItsStreamAlone() {
        RadioStation rock = new RadioStation("101", "Альфа Рок", "Alpha Rock", "", "", "http://h/stream/alpharock", "");
        RadioStation pop = new RadioStation("104", "Шпрее Поп", "Spree Pop", "", "", "http://h/stream/spreepop", "");
        List<RadioStation> list = Arrays.asList(rock, pop);
        RadioStation probe = new RadioStation();
        probe.setStream("http://h/stream/spreepop");
        assertEquals(1, list.indexOf(probe));
        assertTrue(new HashSet<>(list).contains(probe));
        probe.setStream("http://h/stream/other");
        assertEquals(-1, list.indexOf(probe));
        assertEquals(-1, list.indexOf(new RadioStation()));
    }

    /**
     * The genre and subgenre screens get their models through the Intent's parcel.
     */
    @Test
    public void genreWithItsSubgenresSurvivesAnIntent() {
        Genre rock = new Genre();
        rock.setId("20");
        rock.setNameEng("Rock");
        rock.setNameRus("Рок");
        Subgenre classic = new Subgenre();
        classic.setId("30");
        classic.setNameEng("Classic rock");
        classic.setNameRus("Классический рок");
        rock.setSubgenres(Collections.singletonList(classic));

        Intent intent = new Intent().putParcelableArrayListExtra("models_array", new ArrayList<>(Collections.singletonList(rock)));
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        received.setExtrasClassLoader(Genre.class.getClassLoader());

        Genre genre = received.<Genre>getParcelableArrayListExtra("models_array").get(0);
        assertEquals(Arrays.asList("20", "Rock", "Рок"), Arrays.asList(genre.getTextId(), genre.getNameEng(), genre.getNameRus()));
        Subgenre subgenre = genre.getSubgenres().get(0);
        assertEquals(1, genre.getSubgenres().size());
        assertEquals(Arrays.asList("30", "Classic rock", "Классический рок"),
                Arrays.asList(subgenre.getTextId(), subgenre.getNameEng(), subgenre.getNameRus()));
    }

    /**
     * The add-channel form's saved state holds no file descriptors, or the system refuses the
     * Bundle it is saved in; each instance has its own hash, so several are tried.
     */
    @Test
    public void savedFormStateHoldsNoFileDescriptors() {
        Bundle saved = new Bundle();
        for (int i = 0; i < 16; i++) {
            saved.putParcelable("save_data" + i, new StoreState());
        }
        assertFalse(saved.hasFileDescriptors());
    }

    /**
     * Stations keep "#12#5#" as the catalogue fill stores it; the by-country and by-genre tables
     * keep "12,5"; both give the bare ids.
     */
    @Test
    public void idListsGiveTheBareIds() {
        RadioStation station = new RadioStation();
        station.setCitiesIds(DataBaseClient.replacedStringBy("[10,11]"));
        station.setGenresIds("#20#");
        assertEquals("#10#11#", station.getCitiesIdsText());
        assertEquals(Arrays.asList("10", "11"), station.getCitiesIds());
        assertEquals(Collections.singletonList("20"), station.getGenresIds());
        assertTrue(station.getSubgenresIds().isEmpty());

        CitiesByCountry cities = new CitiesByCountry();
        assertNull(cities.getCitiesIds());
        cities.setCitiesIds(JSONManager.replacedString("[10,11,12]"));
        assertEquals(Arrays.asList("10", "11", "12"), cities.getCitiesIds());

        SubgenresByGenres subgenres = new SubgenresByGenres();
        assertTrue(subgenres.getSubgenresIds().isEmpty());
        subgenres.setSubgenresIds(JSONManager.replacedString("[30,31]"));
        assertEquals(Arrays.asList("30", "31"), subgenres.getSubgenresIds());
    }

    /**
     * The JSON cache files hold encoded fields; a name is looked up by encoding it again.
     */
    @Test
    public void cacheEncodingRoundTripsAndRepeats() throws Exception {
        AppUtils appUtils = AppUtils.getInstance();
        for (String text : new String[]{"Альфа Рок", "http://127.0.0.1:8765/stream/alpharock", ""}) {
            String encoded = appUtils.encode(text, 0);
            assertEquals(text, appUtils.decode(encoded, 0));
            assertEquals(encoded, appUtils.encode(text, 0));
            if (!text.isEmpty()) assertNotEquals(text, encoded);
        }
    }
}
