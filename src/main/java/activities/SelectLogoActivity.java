package activities;

import android.os.Bundle;

import media.MediaController;

import ru.talrario.pcradio.R;

/**
 * Asks for the address of a logo image and passes it to MediaController, then closes.
 * AddToMyChannelsActivity loads it with Glide and saves it as the channel's logo, like the logo
 * addresses of catalogue stations.
 */
public class SelectLogoActivity extends TextFormActivity {

    @Override
    protected void overrideBackTransition() {
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * An address without a scheme gets "http://", as the stream address does when a channel is
     * saved.
     */
    @Override
    protected void submit(String typed) {
        String url = typed.trim();
        MediaController.getInstance().notifyImageFetched(url.startsWith("http") ? url : "http://" + url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpForm(R.string.add_logo, R.string.logo_url_hint, R.string.add);
        text.setSingleLine();
    }
}
