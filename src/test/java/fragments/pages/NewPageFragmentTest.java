package fragments.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import activities.MainActivity;

import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import ru.talrario.pcradio.R;

import support.AppRun;

/**
 * Leaving the main screen just after selecting the New page is safe. The New page re-reads the
 * catalogue on pull-to-refresh, and after the language is switched in the settings and the app
 * restarted, the other language's catalogue loads over the first.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPageFragmentTest {

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < AppRun.rows(list); i++) {
            rows.add(AppRun.rowText(list, i).trim());
        }
        return rows;
    }

    @Test
    public void pullToRefreshRereadsAndSecondLanguageLoadsOverFirst() throws Exception {
        // On Genres during the first download, the New page is read off screen; it is selected and
        // the screen is left with back within the second before its fill.
        ActivityController<MainActivity> first = AppRun.mainController();
        ViewPager pager = (ViewPager) first.get().findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        ExpandableListView genres = (ExpandableListView) first.get().findViewById(R.id.expandable_list_view);
        assertTrue(AppRun.idleUntil(() -> genres.getExpandableListAdapter() != null, 60000));
        pager.setCurrentItem(0);
        AppRun.leave(first);

        final MainActivity activity = AppRun.startMain();
        ListView list = AppRun.newPage(activity);
        assertEquals("Alpha Rock | Rock", rows(list).get(0));

        // The library calls its handler's onRefreshBegin once the list is pulled down far enough.
        final ListAdapter before = list.getAdapter();
        PtrFrameLayout frame = (PtrFrameLayout) activity.findViewById(R.id.header_for_refresh_list_view);
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(frame)).onRefreshBegin(frame);
        assertTrue(AppRun.idleUntil(() -> list.getAdapter() != before && AppRun.rows(list) == 7, 20000));

        // Settings, then the language row: the choice applies after a restart.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings_item));
        assertTrue(AppRun.idleUntil(() -> activity.findViewById(R.id.interface_text) != null, 5000));
        activity.findViewById(R.id.interface_text).performClick();
        final MainActivity second = AppRun.restart();
        assertTrue(AppRun.idleUntil(() -> AppRun.rows(AppRun.pageList(second, NewPageFragment.class)) == 7
                && AppRun.rowText(AppRun.pageList(second, NewPageFragment.class), 0).startsWith("Альфа"), 30000));
        assertEquals(Arrays.asList("Альфа Рок | Рок", "Нева Хард | Рок", "Столичный Дэнс | Поп", "Шпрее Поп | Поп",
                "Портовый Разговор | Новости", "Либерти Микс | Рок, Новости", "Озёрные Биты | Поп"),
                rows(AppRun.pageList(second, NewPageFragment.class)));
    }
}
