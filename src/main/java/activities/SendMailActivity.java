package activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ru.talrario.pcradio.R;

/**
 * Report form for a station that does not work. The typed text goes to the user's mail app with
 * the "subject" extra as subject. The recipient is left empty: the code names no address.
 */
public class SendMailActivity extends TextFormActivity {

    @Override
    protected void submit(String typed) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("subject"));
        intent.putExtra(Intent.EXTRA_TEXT, typed);
        startActivity(Intent.createChooser(intent, appUtils.getStringFromResource(this, R.string.send)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpForm(R.string.station_not_working, R.string.mail_text_hint, R.string.send);
        text.setMinLines(5);
    }
}
