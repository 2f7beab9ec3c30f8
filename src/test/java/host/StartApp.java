/*
 * Launches the app's main screen, waits up to 30 seconds for rows on the New page, and prints what
 * it shows: the toolbar title, every page title with the current page in brackets, each New row
 * and the mini-player's text. It then draws the window's decor view into a bitmap and writes it as
 * a PNG. Native graphics mode and the fixed screen qualifiers make the picture a real drawing with
 * a set size.
 */
package host;

import activities.MainActivity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fragments.pages.NewPageFragment;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.talrario.pcradio.R;

import support.AppRun;

/**
 * The README's start command: launches the app's main screen on the stand-in server, prints what it
 * shows and saves a picture of it to target/main-screen.png. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        final MainActivity activity = AppRun.startMain();
        // The result is ignored, so after the limit whatever rows exist are printed.
        AppRun.idleUntil(() -> AppRun.rows(AppRun.pageList(activity, NewPageFragment.class)) > 0, 30000);

        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Only the selected page's title is wrapped in brackets, each title followed by a
            // space.
            titles.append(i == pager.getCurrentItem() ? "[" + pager.getAdapter().getPageTitle(i) + "] " : pager.getAdapter().getPageTitle(i) + " ");
        }
        System.out.println("Pages: " + titles);
        ListView list = AppRun.pageList(activity, NewPageFragment.class);
        for (int i = 0; i < AppRun.rows(list); i++) {
            System.out.println("  " + AppRun.rowText(list, i));
        }
        System.out.println("Mini-player: " + ((TextView) activity.findViewById(R.id.mini_player_name)).getText()
                + " " + ((TextView) activity.findViewById(R.id.mini_player_metadata)).getText());

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at xhdpi, which is 2 pixels per dp, a
        // full-screen 360 × 640 dp decor view is 720 × 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws; the PNG format
        // ignores the quality value of 100.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }
}
