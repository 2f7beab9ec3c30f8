package activities;

import adapters.GenresSubgenresAdapter;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import data_base.models.Subgenre;

import interfaces.constants.Constants;

import java.util.List;

import media.MediaController;

import ru.talrario.pcradio.R;

/**
 * Lists the subgenres passed in the "model" extra. Picking one passes it to MediaController and
 * closes the screen, as GenresActivity does for genres.
 */
public class SubgenresActivity extends SecondaryActivity implements AdapterView.OnItemClickListener {

    private List<Subgenre> modelList;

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(R.layout.activity_genres_subgenres, R.string.subgenre);
        modelList = getIntent().getParcelableArrayListExtra("model");
        initUI();
    }

    /**
     * SELECTED_SUBGENRE with the model reaches AddToMyChannelsActivity.dataSelectedWithGenre, which keeps
     * the Subgenre and shows its name.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Subgenre subgenre = modelList.get(position);
        MediaController.getInstance().notifyMyChannelsDataChanged(Constants.SELECTED_SUBGENRE, subgenre.getProperName(), null, null, subgenre);
        onBackPressed();
    }
}
