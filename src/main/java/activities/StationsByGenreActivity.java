package activities;

import adapters.DynamicPageAdapter;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import interfaces.models.Model;

import java.util.List;

import media.MediaController;

import ru.talrario.pcradio.R;

import utils.AppUtils;

/**
 * One page of stations per genre from the "models_array" extra, opened at "model_position".
 * StationsBySubgenreActivity reuses this screen for subgenres.
 */
public class StationsByGenreActivity extends AppCompatActivity {

    private AppUtils appUtils;

    /**
     * Decides whether the pages query by genre or by subgenre.
     */
    protected boolean isGenres() {
        return true;
    }

    private void initStatusBar() {
        appUtils.setStatusBarColor(this, findViewById(R.id.status_bar), appUtils.getDarkerColorFromResource(this, R.color.green));
    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(appUtils.getColorFromResource(this, R.color.green)));
        getSupportActionBar().setTitle(appUtils.getStringFromResource(this, R.string.genres));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initStatusBar();
    }

    /**
     * Only the first page loads by itself. Every other page loads when it is selected, which
     * needs selectedPage set and the page's observer key (2400 + position) notified.
     */
    private void initPager() {
        List<? extends Model> models = getIntent().getParcelableArrayListExtra("models_array");
        int position = getIntent().getIntExtra("model_position", 0);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        appUtils.setSelectedPage(position);
        viewPager.setAdapter(new DynamicPageAdapter(isGenres(), position, models, getSupportFragmentManager(), this));
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int p) {
                appUtils.setSelectedPage(p);
                MediaController.getInstance().notifyPageSelected((short) (2400 + p));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stations_pager);
        appUtils = AppUtils.getInstance();
        initToolbar();
        initPager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
