/*
 * Full-screen player for the station MediaController reports as current. It shows the station name
 * plus a blurred and a plain copy of its logo, and drives play, next, previous, repeat and shuffle
 * through the MediaController singleton. onCreate binds the views and reads the current station,
 * then registers for media updates so updateMedia can switch the play icon, name and logo as
 * playback changes. A right-side sliding menu opens web searches or copies the station name.
 * Volume flows both ways: dragging the bar sets the music stream, and a settings observer moves
 * the bar when the volume changes elsewhere.
 */
package activities.players;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import data_base.models.RadioStation;

import interfaces.callbacks.DestroyPlayerActivityCallback;
import interfaces.callbacks.UpdateRadioStationsCallback;
import interfaces.constants.Constants;

import jp.wasabeef.glide.transformations.BlurTransformation;

import media.DownloadManager;
import media.MediaController;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.JSONParser;
import utils.StoreUserData;

import views.ScrollingTextView;

public class RecordsPlayerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, UpdateRadioStationsCallback, DestroyPlayerActivityCallback {

    /**
     * Search prefixes; onClick appends the URI-encoded station name, so a name of "Rock FM"
     * becomes the query Rock%20FM.
     */
    private static final String GOOGLE_URL = "http://www.google.com/#q=";
    private static final String YOUTUBE_URL = "https://www.youtube.com/results?search_query=";

    @Bind(R.id.status_bar)
    ImageView statusBar;
    @Bind(R.id.player_main_background)
    ImageView mainBackground;

    @Bind(R.id.next_in_player)
    ImageView nextPlay;
    @Bind(R.id.repeat_player)
    ImageView repeat;
    @Bind(R.id.shuffle_player)
    ImageView shuffle;
    @Bind(R.id.prev_in_player)
    ImageView prevPlay;

    @Bind(R.id.main_logo_image)
    ImageView mainLogoImage;
    @Bind(R.id.radio_station_name)
    TextView radioStationNameText;
    @Bind(R.id.change_volume)
    SeekBar changeVolume;
    @Bind(R.id.play_in_player)
    ImageView play;
    @Bind(R.id.sliding_menu_layout)
    SlidingMenu slidingMenu;

    private StoreUserData storeUserData;
    private MediaController mediaController;
    private DownloadManager downloadManager;
    private JSONParser jsonParser;
    private AppUtils appUtils;
    private ClipboardManager clipboard;
    private Animation fadeInAnimation, fadeOutAnimation;
    private RelativeLayout googleSearchContent, youtubeSearchContent, copyContent;

    /**
     * Saved under the key "bitmap" by onSaveInstanceState when non-null.
     */
    private Bitmap bitmap;
    private AudioManager audioManager;
    /**
     * Last music stream volume read; written by onCreate, onProgressChanged and the volume
     * observer.
     */
    private int currVolume;
    private boolean stopAnimation;
    private boolean isFavouritesExist;

    /**
     * Station the screen shows; it may be null, so getMetadata, the play button, initUI and
     * startLoadLogoImage all check it first.
     */
    private RadioStation currRadioStation;
    private SettingsContentObserver mSettingsContentObserver;

    /**
     * Single entry point for the seven bound buttons; the view id picks the action.
     */
    @OnClick({R.id.arrow_back_content, R.id.next_in_player, R.id.repeat_player, R.id.shuffle_player, R.id.prev_in_player, R.id.open_menu_content, R.id.play_in_player})
    void onClickViewAbove(View view) {
        switch (view.getId()) {
            case R.id.arrow_back_content:
                onBackPressed();
                break;
            case R.id.play_in_player:
                if (currRadioStation != null) {
                    // Skipped when no station is current, so a tap before any station is known
                    // does nothing.
                    mediaController.detectMediaState(currRadioStation, (short) 101);
                }
                break;
            // the next and prev buttons are mirrored: next_in_player plays the previous station
            case R.id.next_in_player:
                mediaController.prev();
                break;
            case R.id.repeat_player:
                // Flips the repeat flag and sets the icon to the new value; for example, tapping
                // while repeat is on shows repeat_svg and turns repeat off.
                if (mediaController.isEnabledRepeat()) {
                    repeat.setBackgroundResource(R.drawable.repeat_svg);
                    mediaController.setEnabledRepeat(false);
                } else {
                    repeat.setBackgroundResource(R.drawable.repeat_active_svg);
                    mediaController.setEnabledRepeat(true);
                }
                break;
            case R.id.shuffle_player:
                if (mediaController.isEnabledShuffle()) {
                    shuffle.setBackgroundResource(R.drawable.shuffle_svg);
                    mediaController.setEnabledShuffle(false);
                } else {
                    shuffle.setBackgroundResource(R.drawable.shuffle_active_svg);
                    mediaController.setEnabledShuffle(true);
                }
                break;
            case R.id.prev_in_player:
                mediaController.next();
                break;
            case R.id.open_menu_content:
                // The menu view is made visible before toggle opens it and hidden before toggle
                // closes it, so it is not shown while the menu is closed.
                if (slidingMenu.isMenuShowing()) {
                    slidingMenu.getMenu().setVisibility(View.GONE);
                } else {
                    slidingMenu.getMenu().setVisibility(View.VISIBLE);
                }
                slidingMenu.toggle(true);
                break;
        }
    }


    @Override
    public void finishedActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("pcradio", "on Destroy");
        // Undoes setOnPlayer(true) from initObjects and unregisters the volume observer added in
        // initUI, so it stops updating this activity's views.
        mediaController.setOnPlayer(false);
        getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records_player);
        // Views must be bound before the init steps, since initStatusBar and initUI use them;
        // registerObservers runs after initUI, so media updates arrive only once the icons and
        // name view are set up.
        ButterKnife.bind(this);
        initObjects();
        initStatusBar();
        initUI();
        registerObservers();
        startLoadLogoImage();

        // Any Throwable from initBanner is swallowed, so banner setup cannot stop the screen from
        // opening.
        try {
            initBanner();
        } catch (Throwable e) {

        }
    }

    private void initObjects() {
        appUtils = AppUtils.getInstance();
        mediaController = MediaController.getInstance();
        // Marks the player as on screen in MediaController; onDestroy sets it back to false.
        mediaController.setOnPlayer(true);
        storeUserData = StoreUserData.getInstance();
        jsonParser = JSONParser.getInstance();
        // Read once here; later station changes arrive through updateMedia.
        currRadioStation = mediaController.getCurrRadioStation();
        clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void registerObservers() {
        mediaController.registerDestroyPlayerCallback(this);
        mediaController.registerObserverForMediaUpdate(Constants.MAIN_PLAYER, this);
    }

    private void initStatusBar() {
        // Colors the status bar area with a darker shade of the black color resource.
        appUtils.setStatusBarColor(this, statusBar, appUtils.getDarkerColorFromResource(this, R.color.black));
    }


    private void initBanner() {

    }

    /**
     * Returns the station name, or an empty string when no station is current; search and copy use
     * this value as is.
     */
    private String getMetadata() {
        if (currRadioStation != null) {
            return currRadioStation.getName();
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_google_menu_player:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_URL + Uri.encode(getMetadata()))));
                break;
            case R.id.search_youtube_menu_player:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_URL + Uri.encode(getMetadata()))));
                break;
            case R.id.copy:
                ClipData text = clipboard.getPrimaryClip();
                if (text != null) {
                    Log.d("pcradio", "Clipboard has a primary clip");
                }
                // Replaces the clipboard with the station name under the label "metadata" and
                // confirms with a short toast.
                ClipData copied = ClipData.newPlainText("metadata", getMetadata());
                clipboard.setPrimaryClip(copied);
                Toast.makeText(this, appUtils.getStringFromResource(this, R.string.text_copied), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void initUI() {
        // Icons start from MediaController's current flags, so repeat and shuffle show their real
        // state when the screen reopens.
        if (mediaController.isEnabledRepeat()) {
            repeat.setBackgroundResource(R.drawable.repeat_active_svg);
        } else {
            repeat.setBackgroundResource(R.drawable.repeat_svg);
        }
        if (mediaController.isEnabledShuffle()) {
            shuffle.setBackgroundResource(R.drawable.shuffle_active_svg);
        } else {
            shuffle.setBackgroundResource(R.drawable.shuffle_svg);
        }
        appUtils.setUpMoveText(radioStationNameText);

        if (currRadioStation != null) {
            radioStationNameText.setText(currRadioStation.getName());
        }
        //Volume
        mSettingsContentObserver = new SettingsContentObserver(this, new Handler());
        // With notifyForDescendants true, the observer fires on any system setting change, not
        // only volume; onChange filters by comparing stream volumes. onDestroy unregisters it.
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The bar runs from 0 to the stream maximum and starts at the current stream volume, so
        // each progress step is one volume step.
        changeVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        changeVolume.setProgress(currVolume);
        changeVolume.setOnSeekBarChangeListener(this);

        // The menu comes from the right and cannot be dragged open because sliding is disabled;
        // only open_menu_content toggles it.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setFadeEnabled(false);
        slidingMenu.setSlidingEnabled(false);
        slidingMenu.setBehindScrollScale(0f);
        // The menu layout must be set before the findViewById calls below, which find its rows
        // through slidingMenu.
        slidingMenu.setMenu(R.layout.menu_from_records_player);
        slidingMenu.setBehindWidth(appUtils.getDimenFromResource(this, R.dimen.sliding_menu_width));

        // Icons are swapped to match the mirrored handlers: nextPlay shows the back icon and
        // prevPlay shows the next icon.
        nextPlay.setBackgroundResource(R.drawable.big_back);
        prevPlay.setBackgroundResource(R.drawable.big_next);

        googleSearchContent = (RelativeLayout) slidingMenu.findViewById(R.id.search_google_menu_player);
        youtubeSearchContent = (RelativeLayout) slidingMenu.findViewById(R.id.search_youtube_menu_player);
        copyContent = (RelativeLayout) slidingMenu.findViewById(R.id.copy);

        googleSearchContent.setOnClickListener(this);
        youtubeSearchContent.setOnClickListener(this);
        copyContent.setOnClickListener(this);

        setUpStates();
    }

    private void setUpStates() {
        // PLAY is the only state that shows the pause icon; updateMedia uses the same rule.
        if (mediaController.getState() == MediaController.State.PLAY) {
            play.setBackgroundResource(R.drawable.pause_big);
        } else {
            play.setBackgroundResource(R.drawable.play_big);
        }
    }

    /**
     * Builds a centered, white, 15sp scrolling text view with the same moving-text setup as the
     * station name.
     */
    private TextView createTextView() {
        ScrollingTextView textView = new ScrollingTextView(this);
        textView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        textView.setLayoutParams(params);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        textView.setTextColor(Color.WHITE);

        appUtils.setUpMoveText(textView);

        return textView;
    }

    /**
     * Shows image as the background and status bar, and as the logo mediumImage if given, else
     * image. With withAnimation, all three fade in and keep the final frame.
     */
    private void startFadeAnimation(Bitmap image, Bitmap mediumImage, boolean withAnimation) {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_image);
        fadeInAnimation.setFillAfter(true);
        mainBackground.setImageBitmap(image);
        statusBar.setImageBitmap(image);

        if (mediumImage != null) {
            mainLogoImage.setImageBitmap(mediumImage);

        } else {
            mainLogoImage.setImageBitmap(image);
        }

        if (withAnimation) {
            mainLogoImage.startAnimation(fadeInAnimation);
            mainBackground.startAnimation(fadeInAnimation);
            statusBar.startAnimation(fadeInAnimation);
        }
    }


    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_left, R.anim.slide_out_right);
            finish();
        } catch (IllegalStateException e) {
            finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // b is true only for user drags, so the observer's setProgress calls never feed back into
        // setStreamVolume; currVolume holds the volume from before this step, and flag 0 shows no
        // system volume UI.
        if (b) {
            currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("pcradio", "on save");
        // Stores bitmap only when non-null, before super saves the view state.
        if (bitmap != null) {
            outState.putParcelable("bitmap", bitmap);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void updateMedia(RadioStation radioStation, short state, short action) {
        // Stored even outside PLAY, so play, search and copy use the latest station.
        currRadioStation = radioStation;
        if (state == MediaController.State.PLAY) {
            play.setBackgroundResource(R.drawable.pause_big);
            // radioStation must be non-null whenever state is PLAY.
            radioStationNameText.setText(radioStation.getName());
            // The logo reloads only for action 1994 or -1994 with repeat off; with repeat on or
            // any other action, the current images stay.
            if ((action == 1994 || action == -1994) && !mediaController.isEnabledRepeat()) {
                startLoadLogoImage();
            }
        } else {
            play.setBackgroundResource(R.drawable.play_big);
        }
    }

    private void startLoadLogoImage() {
        if (currRadioStation == null) return;
        // Loads the same logo twice: blurred at radius 10 into the background, and as-is into
        // mainLogoImage, both fading in. The application context keeps the loads tied to the app
        // rather than to this activity.
        Glide.with(getApplicationContext())
                .load(currRadioStation.getLogo())
                .bitmapTransform(new BlurTransformation(getApplicationContext(), 10))
                .animate(R.anim.fade_in_image)
                .into(mainBackground);
        Glide.with(getApplicationContext())
                .load(currRadioStation.getLogo())
                .animate(R.anim.fade_in_image)
                .into(mainLogoImage);
    }

    /**
     * Watches all system settings and moves the volume bar only when the music stream volume
     * differs from the last value it saw.
     */
    public class SettingsContentObserver extends ContentObserver {
        int previousVolume;
        Context context;

        public SettingsContentObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Starts from the volume at creation, so the first unrelated settings change is not
            // taken as a volume change.
            previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Also updates the outer currVolume. Any nonzero delta updates previousVolume and
            // moves the bar: previous 5 and now 7 gives -2. A delta of 0 means some other setting
            // changed, and it is ignored.
            currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int delta = previousVolume - currVolume;
            if (delta > 0) {
                previousVolume = currVolume;
                changeVolume.setProgress(currVolume);
            } else if (delta < 0) {
                previousVolume = currVolume;
                changeVolume.setProgress(currVolume);
            }
        }
    }
}
