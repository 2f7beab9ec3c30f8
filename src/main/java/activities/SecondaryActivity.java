/*
 * Base for the secondary screens. A subclass calls setUp from onCreate to load its layout and
 * style the toolbar and status bar. Leaving by the Back key or by the toolbar's home button
 * finishes the screen with a slide transition.
 */
package activities;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import ru.talrario.pcradio.R;

import utils.AppUtils;

/**
 * The part the added screens share, in GenresActivity's pattern: green toolbar whose home button
 * goes back, status bar colour, and the transition when the screen closes.
 */
public abstract class SecondaryActivity extends AppCompatActivity {

    protected AppUtils appUtils;

    /**
     * Call from onCreate, after super.onCreate.
     */
    protected void setUp(int layout, int title) {
        // The layout is set first, because the toolbar and status bar views are looked up in it.
        setContentView(layout);
        appUtils = AppUtils.getInstance();
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(appUtils.getColorFromResource(this, R.color.green)));
        getSupportActionBar().setTitle(appUtils.getStringFromResource(this, title));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appUtils.setStatusBarColor(this, findViewById(R.id.status_bar), appUtils.getDarkerColorFromResource(this, R.color.green));
    }

    protected void overrideBackTransition() {
        overridePendingTransition(R.anim.slide_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back transition replaces the default animation for this screen's closing.
        overrideBackTransition();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through onBackPressed, so both ways out share the same transition.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
