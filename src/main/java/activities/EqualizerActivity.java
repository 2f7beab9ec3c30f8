/*
 * Shows a five-band equalizer screen and writes the chosen levels into the Equalizer effect
 * obtained from MediaController. onCreate binds views, builds one vertical SeekBar column per
 * band, restores the bar positions from stored state or centres them, shows the on/off image for
 * the stored flag, and then registers for new effect instances. Bars carry ids 0 to 4, so every
 * later step finds them with findViewById, and a bar's progress becomes a band level by
 * subtracting 1500. Bar positions are saved on stop and on destroy. The effect is written only
 * while isEqualizerEnabled is true, except that switching off flattens it.
 */
package activities;

import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import interfaces.callbacks.EqualizerSessionIdChanged;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import media.MediaController;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.StoreUserData;

import views.VerticalSeekBar;

public class EqualizerActivity extends AppCompatActivity implements EqualizerSessionIdChanged {

    /**
     * Null until MediaController supplies an effect, and replaced by equalizerChanged. Every
     * method that writes to it checks for null first.
     */
    private Equalizer mEqualizer;

    /**
     * Dividing by 1000 gives the Hz label, for example 230000 gives "230 Hz". Only the first three
     * entries are read; bands 3 and 4 use fixed kHz text.
     */
    private static final int[] CENTER_FREQS = new int[] {
            60000,
            230000,
            910000,
            3600000,
            14000000
    };


    /**
     * Bar progress values in band order, read from the Paper key "eq_states" and refilled by
     * saveCurrentState. It is null when nothing was stored.
     */
    private List<Integer> eqStates;


    private static final short NUMBER_OF_BANDS = 5;
    /**
     * Bounds in the millibel units that Equalizer.setBandLevel takes. A bar therefore spans 3000
     * steps, and its centre, 1500, maps to level 0.
     */
    private static final short LOWER_EQUALIZER_BAND_LEVEL = -1500;
    private static final short UPPER_EQUALIZER_BAND_LEVEL = 1500;

    @Bind(R.id.status_bar)
    View statusBar;

    @Bind(R.id.tool_bar)
    Toolbar toolbar;

    @Bind(R.id.toggle_on_image)
    ImageView toggleOnImage;

    @Bind(R.id.toggle_off_image)
    ImageView toggleOffImage;

    private LinearLayout mLinearLayout;

    private AppUtils appUtils;
    private MediaController mediaController;
    private StoreUserData storeUserData;

    //state of equalizer, on or off
    private boolean isEqualizerEnabled;

    /**
     * Centres every bar at 3000 / 2 = 1500, which is level 0. The bar listeners pass the change to
     * the effect only when it is enabled. The bars must already exist, because findViewById(i) is
     * cast without a null check.
     */
    private void equalizeSound() {
        for (short i = 0; i < NUMBER_OF_BANDS; i++) {
            SeekBar bar = (SeekBar) findViewById(i);
            bar.setProgress(bar.getMax() / 2);
        }
    }


    private void initObjects() {
        appUtils = AppUtils.getInstance();
        storeUserData = StoreUserData.getInstance();
        mediaController = MediaController.getInstance();
    }



    private void initStatusBar() {
        appUtils.setStatusBarColor(EqualizerActivity.this, statusBar, appUtils.getDarkerColorFromResource(EqualizerActivity.this, R.color.green));
    }


    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(appUtils.getStringFromResource(this, R.string.equalizer));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initStatusBar();
    }


    /**
     * Reset only moves the bars. The toggle passes true, so the stored flag is flipped and saved.
     */
    @OnClick({R.id.reset_button, R.id.toggle_equalizer})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset_button:
                equalizeSound();
                break;
            case R.id.toggle_equalizer:
                toggleEqvState(true);
                break;
        }
    }


    /**
     * initEq builds and positions the bars first. toggleEqvState(false) then only shows the image
     * for the stored flag, changing neither the flag nor the effect.
     */
    private void initUI() {
        initEq();
        toggleEqvState(false);
    }





    private void registerObservers() {
        mediaController.registerEqualizerChangedCallback(this);
    }


    private void setupEqualizerFxAndUI() {

        // Container for the band columns
        mLinearLayout = (LinearLayout) findViewById(R.id.linearLayoutEqual);
        // Loop through the 5 bands and add one SeekBar for each
        for (short i = 0; i < NUMBER_OF_BANDS; i++) {

            // Set the id of the band in short so it
            // doesn't have to be cast later
            final short j = i;

            // The TextView to display the frequency
            TextView freqTextView = new TextView(this);
            freqTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            freqTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if(i == 3) {
                freqTextView.setText("3.6 Khz");
            }

            if(i == 4) {
                freqTextView.setText("14.0 Khz");
            }

            if(i != 3 && i != 4) {
                freqTextView.setText((CENTER_FREQS[i]/1000) + " Hz");
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout linLayout = new LinearLayout(EqualizerActivity.this);
            linLayout.setOrientation(LinearLayout.VERTICAL);
            linLayout.setLayoutParams(layoutParams);

            // 15 dp converted to pixels with rounding: at density 2.0, 15 × 2 + 0.5 = 30.5, which
            // gives 30. Only the columns after the first get this left gap.
            int dp15 = (int) ((15 * getResources().getDisplayMetrics().density) + 0.5f);
            if(i != 0)
                linLayout.setPadding(dp15, 0, 0, 0);

            // Bar height follows screen height; a 1920 px tall display gives 1920 / 2.2 = 872 px.
            Display display = getWindowManager().getDefaultDisplay();
            android.graphics.Point size = new android.graphics.Point();
            display.getSize(size);
            int height = size.y;

            // SeekBar settings
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, (int) (height / 2.2));

            // Center the SeekBar
            params.gravity = Gravity.CENTER;
            params.setMargins(0, 0, 0, 0);

            VerticalSeekBar bar = (VerticalSeekBar) getLayoutInflater().inflate(
                    R.layout.seek_bar, null);
            bar.setLayoutParams(params);
            // Set the id so the SeekBar can be used as a reference
            bar.setId(i);

            // Set the max and progress levels
            // All bands have the same range of values, from 0 to
            // UPPER_EQUALIZER_BAND_LEVEL - LOWER_EQUALIZER_BAND_LEVEL
            // Progress is set in the center, this is the same as 0dB
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // Progress p becomes level p - 1500, so 2000 gives 500. j is the band index
                    // captured for this bar. While the equalizer is disabled, moving a bar changes
                    // only what gets saved.
                    if(isEqualizerEnabled && mEqualizer != null)
                        mEqualizer.setBandLevel(j, (short) (progress + LOWER_EQUALIZER_BAND_LEVEL));

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Max is set before progress because SeekBar's default max of 100 would clamp 1500.
            // The listener is already attached, so this centring also sends level 0 to the effect
            // when it is enabled.
            bar.setMax(UPPER_EQUALIZER_BAND_LEVEL - LOWER_EQUALIZER_BAND_LEVEL);
            bar.setProgress(bar.getMax() / 2);

            linLayout.addView(bar);
            linLayout.addView(freqTextView);
            mLinearLayout.addView(linLayout);

        }
    }


    /**
     * Reads the stored flag and then does one of two things. Without user action it only mirrors
     * the flag in the two images. With user action it flips the flag and applies the change:
     * switching off flattens the effect through defaultState and leaves the bars where they are,
     * while switching on pushes the bars' current levels. Only a user toggle writes the flag back.
     */
    private void toggleEqvState(boolean fromUserActuation) {

        isEqualizerEnabled = storeUserData.isEqualizerEnabled();
        if(isEqualizerEnabled) {
            if (fromUserActuation) {
                isEqualizerEnabled = false;
                toggleOffImage.setVisibility(View.VISIBLE);
                toggleOnImage.setVisibility(View.GONE);
                defaultState(UPPER_EQUALIZER_BAND_LEVEL - LOWER_EQUALIZER_BAND_LEVEL);
            } else {
                toggleOffImage.setVisibility(View.GONE);
                toggleOnImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (fromUserActuation) {
                isEqualizerEnabled = true;
                toggleOffImage.setVisibility(View.GONE);
                toggleOnImage.setVisibility(View.VISIBLE);
                // isEqualizerEnabled is already true here, so resetState pushes the bar positions
                // to the effect.
                resetState();
            } else {
                toggleOffImage.setVisibility(View.VISIBLE);
                toggleOnImage.setVisibility(View.GONE);
            }
        }
        if(fromUserActuation)
            storeUserData.setEqualizerEnabled(isEqualizerEnabled);
    }

    /**
     * Writes upper / 2 + LOWER to every band whatever isEqualizerEnabled is. With the full range,
     * 3000 / 2 - 1500 gives 0 for all bands. The bars are not moved.
     */
    public void defaultState(int upper){
        if(mEqualizer == null)
            return;
        for (short i = 0; i < NUMBER_OF_BANDS; i++) {
            mEqualizer.setBandLevel(i, (short) ((upper / 2) + LOWER_EQUALIZER_BAND_LEVEL));
        }
    }


    @Override
    public void equalizerChanged(Equalizer equalizer){
        Log.d("pcradio", "eq changed");
        mEqualizer = equalizer;
        resetState();
    }

    /**
     * Requires the bars from setupEqualizerFxAndUI. Either branch moves the bars, and their
     * listeners forward the levels to the effect when it is enabled.
     */
    void initBands(){
        eqStates = Paper.book().read("eq_states");
        if(eqStates == null) {
            equalizeSound();
        } else {
            setCurrentState();
        }
    }


    /**
     * The flag and the effect are set before the bars are built and moved. This way the listeners
     * fired by initBands already see both.
     */
    void initEq(){
        isEqualizerEnabled = storeUserData.isEqualizerEnabled();
        Log.d("pcradio", "isEqEn = " + isEqualizerEnabled);
        mEqualizer = mediaController.getEqualizer().getEqualizerInstance();
        setupEqualizerFxAndUI();
        initBands();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left, R.anim.slide_out_right);
        finish();
    }


    /**
     * Views are bound before the toolbar and UI use them, and initObjects runs before anything
     * touches the singletons. The observer is registered last, once mEqualizer and the bars exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ButterKnife.bind(this);
        initObjects();
        initToolbar();
        initUI();
        registerObservers();
    }


    /**
     * Bar positions are saved before unbinding; this still works because they are found by id, not
     * through bound fields. The callback registered in onCreate is then removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveCurrentState();
        ButterKnife.unbind(this);
        mediaController.removeEqualizerChangedCallback();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }


    /**
     * Saving here as well keeps the positions when the screen only goes to the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        saveCurrentState();
    }


    /**
     * Writes each bar's level to the effect as onProgressChanged does, leaving the bars where they
     * are. Nothing is written while disabled or before an equalizer exists.
     */
    public void resetState(){
        for (short i = 0; i < NUMBER_OF_BANDS; i++) {
            SeekBar bar = (SeekBar)findViewById(i);
            if(isEqualizerEnabled && mEqualizer != null)
                mEqualizer.setBandLevel(i, (short) (bar.getProgress() + LOWER_EQUALIZER_BAND_LEVEL));
        }

    }


    /**
     * Reuses eqStates by clearing it, then appends each bar's progress (0 to 3000) in band order.
     * The list is passed to storeUserData and reused by later saves.
     */
    public void saveCurrentState(){
        Log.d("pcradio", "number of bounds = "+NUMBER_OF_BANDS);
        if(eqStates == null){
            eqStates = new ArrayList<>(NUMBER_OF_BANDS);
        } else {
            eqStates.clear();
        }
        for (short i = 0; i < NUMBER_OF_BANDS; i++) {
            SeekBar bar = (SeekBar)findViewById(i);
            Log.d("radio", "curr= " + String.valueOf(bar.getProgress()));
            eqStates.add(bar.getProgress());
        }
        storeUserData.saveEqualizerState(eqStates);
    }


    /**
     * Precondition: eqStates holds at least five entries, indexed by band. Each setProgress can
     * fire the bar listener.
     */
    public void setCurrentState(){
        for (short i = 0; i < NUMBER_OF_BANDS; i++) {
            SeekBar bar = (SeekBar)findViewById(i);
            bar.setProgress(eqStates.get(i));
        }

    }
}
