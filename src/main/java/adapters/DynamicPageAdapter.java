/*
 * Builds one radio station page per model in the supplied list, filling each page from the model's
 * text id and using its proper name as the tab title. The list is held by reference, so the count
 * and titles follow its current contents.
 */
package adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fragments.dynamic_pages.DynamicRadioPageFragment;

import interfaces.models.Model;

import java.util.List;

import utils.AppUtils;

public class DynamicPageAdapter extends FragmentPagerAdapter {

    private int currPagePosition;
    private AppUtils appUtils;
    private Activity activity;
    private List<? extends Model> models;
    private boolean isGenres;
    private boolean update;
    private boolean alreadyUpdate;

    public DynamicPageAdapter(boolean isGenres, int currPagePosition,
                              List<? extends Model> models, FragmentManager fm, Activity activity) {
        super(fm);
        this.activity = activity;
        this.models = models;
        this.isGenres = isGenres;
        this.currPagePosition = currPagePosition;
        appUtils = AppUtils.getInstance();
    }

    @Override
    public Fragment getItem(int position) {
        String stationsId = models.get(position).getTextId();
        // Only the first request for the starting position gets update true; alreadyUpdate then
        // stays set, so a later rebuild of that page, or any other page, gets false. Example: with
        // start 2, pages requested in the order 1, 2, 3 get false, true, false.
        if (!alreadyUpdate && position == currPagePosition) {
            update = true;
            alreadyUpdate = true;
        } else {
            update = false;
        }
        return DynamicRadioPageFragment.newInstance(stationsId, position, update, isGenres);
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return models.get(position).getProperName();
    }
}
