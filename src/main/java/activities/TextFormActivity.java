package activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ru.talrario.pcradio.R;

/**
 * The activity_text_form screens: one text field and one button. Blank text shows a toast and
 * keeps the screen open; other text goes to submit, then the screen closes.
 */
public abstract class TextFormActivity extends SecondaryActivity implements View.OnClickListener {

    protected EditText text;

    protected abstract void submit(String typed);

    protected void setUpForm(int title, int hint, int button) {
        setUp(R.layout.activity_text_form, title);
        text = (EditText) findViewById(R.id.form_text);
        text.setHint(hint);
        Button formButton = (Button) findViewById(R.id.form_button);
        formButton.setText(button);
        formButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String typed = text.getText().toString();
        if (typed.trim().length() == 0) {
            Toast.makeText(this, appUtils.getStringFromResource(this, R.string.empty_field), Toast.LENGTH_SHORT).show();
            return;
        }
        submit(typed);
        onBackPressed();
    }
}
