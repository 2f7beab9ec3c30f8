package activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import media.MediaController;

import ru.talrario.pcradio.R;

import utils.AppUtils;

/**
 * Asks for the address of a logo image and passes it to MediaController, then closes.
 * AddToMyChannelsActivity loads it with Glide and saves it as the channel's logo, like the logo
 * addresses of catalogue stations.
 */
public class SelectLogoActivity extends AppCompatActivity implements View.OnClickListener {

    private AppUtils appUtils;
    private EditText logoUrl;

    private void initStatusBar() {
        appUtils.setStatusBarColor(this, findViewById(R.id.status_bar), appUtils.getDarkerColorFromResource(this, R.color.green));
    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(appUtils.getColorFromResource(this, R.color.green)));
        getSupportActionBar().setTitle(appUtils.getStringFromResource(this, R.string.add_logo));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initStatusBar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        finish();
    }

    /**
     * An address without a scheme gets "http://", as the stream address does when a channel is
     * saved.
     */
    @Override
    public void onClick(View view) {
        String url = logoUrl.getText().toString().trim();
        if (url.length() == 0) {
            Toast.makeText(this, appUtils.getStringFromResource(this, R.string.empty_field), Toast.LENGTH_SHORT).show();
            return;
        }
        MediaController.getInstance().notifyImageFetched(url.startsWith("http") ? url : "http://" + url);
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_form);
        appUtils = AppUtils.getInstance();
        initToolbar();
        logoUrl = (EditText) findViewById(R.id.form_text);
        logoUrl.setHint(R.string.logo_url_hint);
        logoUrl.setSingleLine();
        Button button = (Button) findViewById(R.id.form_button);
        button.setText(R.string.add);
        button.setOnClickListener(this);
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
