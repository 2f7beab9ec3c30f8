package activities;

import adapters.GenresSubgenresAdapter;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import data_base.models.Subgenre;

import java.util.List;

import media.MediaController;

import ru.talrario.pcradio.R;

import utils.AppUtils;

/**
 * Lists the subgenres passed in the "model" extra. Picking one passes it to MediaController and
 * closes the screen, as GenresActivity does for genres.
 */
public class SubgenresActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private AppUtils appUtils;
    private List<Subgenre> modelList;

    private void initStatusBar() {
        appUtils.setStatusBarColor(this, findViewById(R.id.status_bar), appUtils.getDarkerColorFromResource(this, R.color.green));
    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(appUtils.getColorFromResource(this, R.color.green)));
        getSupportActionBar().setTitle(appUtils.getStringFromResource(this, R.string.subgenre));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initStatusBar();
    }

    /**
     * The list comes complete with the intent, so the spinner is hidden at once.
     */
    private void initUI() {
        ListView listView = (ListView) findViewById(R.id.search_list);
        TextView emptyList = (TextView) findViewById(R.id.empty_list);
        listView.setDivider(new ColorDrawable(appUtils.getColorFromResource(this, R.color.light_gray)));
        listView.setDividerHeight(1);
        listView.setAdapter(new GenresSubgenresAdapter(modelList, this));
        listView.setOnItemClickListener(this);
        emptyList.setText(appUtils.getStringFromResource(this, R.string.empty_list));
        emptyList.setVisibility(modelList == null || modelList.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.progress).setVisibility(View.GONE);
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
        setContentView(R.layout.activity_genres_subgenres);
        appUtils = AppUtils.getInstance();
        modelList = getIntent().getParcelableArrayListExtra("model");
        initToolbar();
        initUI();
    }

    /**
     * Type 4 with the model reaches AddToMyChannelsActivity.dataSelectedWithGenre, which keeps
     * the Subgenre and shows its name.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Subgenre subgenre = modelList.get(position);
        MediaController.getInstance().notifyMyChannelsDataChanged((short) 4, subgenre.getProperName(), null, null, subgenre);
        onBackPressed();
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
