package activities;

import adapters.DynamicPageAdapter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import interfaces.constants.Constants;
import interfaces.models.Model;

import java.util.List;

import media.MediaController;

import ru.talrario.pcradio.R;

/**
 * One page of stations per genre from the "models_array" extra, opened at "model_position".
 * StationsBySubgenreActivity reuses this screen for subgenres.
 */
public class StationsByGenreActivity extends SecondaryActivity {

    /**
     * Decides whether the pages query by genre or by subgenre.
     */
    protected boolean isGenres() {
        return true;
    }

    /**
     * Only the first page loads by itself. Every other page loads when it is selected, which
     * needs selectedPage set and the page's observer key (DYNAMIC_STATIONS + position) notified.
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
                MediaController.getInstance().notifyPageSelected((short) (Constants.DYNAMIC_STATIONS + p));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(R.layout.activity_stations_pager, R.string.genres);
        initPager();
    }
}
