package activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ru.talrario.pcradio.R;

import utils.AppUtils;

/**
 * Report form for a station that does not work. The typed text goes to the user's mail app with
 * the "subject" extra as subject. The recipient is left empty: the code names no address.
 */
public class SendMailActivity extends AppCompatActivity implements View.OnClickListener {

    private AppUtils appUtils;
    private EditText message;

    private void initStatusBar() {
        appUtils.setStatusBarColor(this, findViewById(R.id.status_bar), appUtils.getDarkerColorFromResource(this, R.color.green));
    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(appUtils.getColorFromResource(this, R.color.green)));
        getSupportActionBar().setTitle(appUtils.getStringFromResource(this, R.string.station_not_working));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initStatusBar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left, R.anim.slide_out_right);
        finish();
    }

    /**
     * Empty text shows a toast and keeps the screen open. Otherwise the mail app gets the text and
     * this screen closes.
     */
    @Override
    public void onClick(View view) {
        String text = message.getText().toString();
        if (text.trim().length() == 0) {
            Toast.makeText(this, appUtils.getStringFromResource(this, R.string.empty_field), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("subject"));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, appUtils.getStringFromResource(this, R.string.send)));
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_form);
        appUtils = AppUtils.getInstance();
        initToolbar();
        message = (EditText) findViewById(R.id.form_text);
        message.setHint(R.string.mail_text_hint);
        message.setMinLines(5);
        Button button = (Button) findViewById(R.id.form_button);
        button.setText(R.string.send);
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
