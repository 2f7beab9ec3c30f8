package ru.talrario.pcradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import activities.MainActivity;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppRun;

/**
 * The language chosen in the settings applies to the screens' own texts from the next start, and
 * choosing English again brings English back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void chosenLanguageShowsOnTheScreensAfterRestart() throws Exception {
        MainActivity main = AppRun.startMain();
        assertTexts(main, "New", "Choose a station first", "Settings");
        main.findViewById(R.id.interface_text).performClick();

        main = AppRun.restart();
        assertTexts(main, "Новые", "Сначала выберите станцию", "Настройки");
        main.findViewById(R.id.interface_text).performClick();

        assertTexts(AppRun.restart(), "New", "Choose a station first", "Settings");
    }

    /**
     * The first tab, the mini-player and the toolbar once the settings are open (left open).
     */
    private static void assertTexts(MainActivity main, String tab, String miniPlayer, String toolbar) throws Exception {
        AppRun.newPage(main);
        assertEquals(tab, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getPageTitle(0).toString());
        assertEquals(miniPlayer, ((TextView) main.findViewById(R.id.mini_player_name)).getText().toString());
        shadowOf(main).clickMenuItem(R.id.settings_item);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toolbar, main.getSupportActionBar().getTitle().toString());
    }
}
