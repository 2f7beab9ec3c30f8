/*
 * Runs the full-screen player for the station held by the shared MediaController and routes each
 * control back to that controller or its helpers. onCreate binds the views, fetches singletons and
 * registers this activity for destroy, metadata, media-state and download-error callbacks. It then
 * builds the volume bar, the artist and title switchers and a right-side sliding menu. Track text
 * enters through updateMetadata, is kept in MetadataInfo and is drawn by the changeMetadata
 * Handler in Russian or English according to LocationData. Favourites go through JSONParser and
 * the database helper, and recording, equalizer and quality changes need a subscription from
 * StoreUserData.
 */
package activities.players;

import activities.AlarmActivity;
import activities.EqualizerActivity;
import activities.SendMailActivity;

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
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import data_base.DataBaseHelperStable;
import data_base.models.RadioStation;
import data_base.models.orm.FavouritesModel;

import interfaces.callbacks.DestroyPlayerActivityCallback;
import interfaces.callbacks.DialogOpenedCallback;
import interfaces.callbacks.DownloadManagerErrorCallback;
import interfaces.callbacks.MetadataChangedCallback;
import interfaces.callbacks.UpdateRadioStationsCallback;
import interfaces.constants.Constants;

import java.sql.SQLException;

import jp.wasabeef.glide.transformations.BlurTransformation;

import media.DownloadManager;
import media.EqualizerWrapper;
import media.MediaController;
import media.StreamPlayer;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.JSONParser;
import utils.LocationData;
import utils.StoreUserData;

import views.ScrollingTextView;

public class StreamPlayerActivity extends AppCompatActivity implements View.OnClickListener, MetadataChangedCallback,
        SeekBar.OnSeekBarChangeListener, UpdateRadioStationsCallback, DestroyPlayerActivityCallback, DownloadManagerErrorCallback, DialogOpenedCallback {
    /**
     * Search prefixes for the menu: onClick appends the current getMetadata text, URL-encoded, to
     * form the query.
     */
    private static final String YOUTUBE_URL = "https://www.youtube.com/results?search_query=";
    private static final String GOOGLE_URL = "http://www.google.com/#q=";
    private static final String TYPE_TEXT = "text/plain";
    private static final String NAME_SHARE = "Share";
    private StoreUserData storeUserData;
    private AudioManager audioManager;
    /**
     * The station shown here is taken from MediaController in initObjects and replaced on every
     * updateMedia. It can be null, so most actions check it before use.
     */
    private RadioStation currRadioStation;
    /**
     * Favourite state from JSONParser's model, re-read immediately before each use by
     * setUpStarState and changeStarByUserClick.
     */
    private boolean isFavouritesExist;
    /**
     * Music-stream volume, written both by onProgressChanged and by
     * SettingsContentObserver.onChange, which compares it with its own previousVolume.
     */
    private int currVolume;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private ClipboardManager clipboard;
    private AppUtils appUtils;
    private LocationData locationData;
    private MediaController mediaController;
    /**
     * False while a recording is running, as set by setUpDownloadingStatus and
     * checkDownloadingStatus. It becomes true when recording stops or DownloadManager reports an
     * error.
     */
    private boolean stopAnimation;
    private JSONParser jsonParser;
    private DownloadManager downloadManager;
    /**
     * Filled by the generated ViewBinder during ButterKnife.bind in onCreate, so none of these may
     * be used before that call.
     */
    @Bind(R.id.status_bar) ImageView statusBar;
    @Bind(R.id.player_main_background) ImageView mainBackground;
    @Bind(R.id.main_logo_image) ImageView mainLogoImage;
    @Bind(R.id.radio_station_name) TextView radioStationNameText;
    @Bind(R.id.artist_info_switcher) TextSwitcher artistInfoSwitcher;
    @Bind(R.id.name_info_switcher) TextSwitcher nameInfoSwitcher;
    @Bind(R.id.change_volume) SeekBar changeVolume;
    @Bind(R.id.star_in_player) ImageView star;
    @Bind(R.id.play_in_player) ImageView play;
    @Bind(R.id.sliding_menu_layout) SlidingMenu slidingMenu;

    /**
     * Menu rows and quality check marks, found inside the sliding menu's inflated layout in initUI
     * rather than by ButterKnife. Every row's clicks go to onClick.
     */
    private RelativeLayout shareContent;
    private RelativeLayout alarmContent;
    private RelativeLayout badWorkContent;
    private RelativeLayout descrContent;
    private RelativeLayout equalizerContent;
    private RelativeLayout googleSearchContent;
    private RelativeLayout youtubeSearchContent;
    private RelativeLayout copyContent;
    /**
     * Latest artist and title in both languages, seeded from MediaController in initUI and
     * replaced by updateMetadata. The shown text, share text, searches, clipboard copy and
     * recording names are all read from it.
     */
    private MetadataInfo metadataInfo;
    private SettingsContentObserver mSettingsContentObserver;
    private RelativeLayout highQualityContent;
    private RelativeLayout mediumQualityContent;
    private RelativeLayout lowQualityContent;
    private ImageView highQualityCheck;
    private ImageView mediumQualityCheck;
    private ImageView lowQualityCheck;
    private boolean isDialogOpened;


    /**
     * The Handler is built while the activity is constructed on the main thread, so its messages
     * run there and the switchers are only touched on that thread. It reads metadataInfo when the
     * message is handled, so two quick updates can both display the later values.
     */
    private Handler changeMetadata = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (metadataInfo != null) {
                // The language is re-read on every message, so a language change shows up with the
                // next track update.
                if(locationData.getLanguage().equalsIgnoreCase("ru")) {
                    Log.d("pcradio", "first len = " + metadataInfo.getArtist_ru().length());
                    Log.d("pcradio", "second len = " + metadataInfo.getName_ru().length());
                    artistInfoSwitcher.setText(metadataInfo.getArtist_ru().trim());
                    nameInfoSwitcher.setText(metadataInfo.getName_ru().trim());
                } else {
                    Log.d("pcradio", "first len = " + metadataInfo.getArtist_en().length());
                    Log.d("pcradio", "second len = " + metadataInfo.getName_en().length());
                    artistInfoSwitcher.setText(metadataInfo.getArtist_en().trim());
                    nameInfoSwitcher.setText(metadataInfo.getName_en().trim());
                }
            }
        }
    };

    /**
     * Handles the five views above the menu, which the ViewBinder wires with debouncing listeners.
     */
    @OnClick({R.id.arrow_back_content, R.id.open_menu_content, R.id.play_in_player, R.id.star_in_player, R.id.record_in_player})
    void onClickViewAbove(View view) {
        switch (view.getId()) {
            // Recording needs a subscription. Without one, AppUtils shows the subscription dialog
            // instead and nothing is recorded.
            case R.id.record_in_player:
                if(storeUserData.isSubscriptionsExist()) {
                    checkDownloadingStatus();
                } else {
                    if(appUtils == null) {
                        appUtils = AppUtils.getInstance();
                    }
                    appUtils.showDialogSubscriptions(this);
                }
                break;
            case R.id.arrow_back_content:
                onBackPressed();
                break;
            // isMenuShowing reflects the state before the toggle. The menu is made visible before
            // it opens and set to GONE as it closes.
            case R.id.open_menu_content:
                if (slidingMenu.isMenuShowing()) {
                    slidingMenu.getMenu().setVisibility(View.GONE);
                } else {
                    slidingMenu.getMenu().setVisibility(View.VISIBLE);
                }
                slidingMenu.toggle(true);
                break;
            case R.id.star_in_player:
                if(currRadioStation == null) {
                    return;
                }
                // This reads the saved state before the click. True means the station was already
                // a favourite, and removeFromFavourites removes it; false goes to addToFavourites,
                // which adds it. The star is drawn in the new state first.
                changeStarByUserClick();
                if (isFavouritesExist) {
                    removeFromFavourites(currRadioStation);
                } else {
                    addToFavourites(currRadioStation);
                }
                break;
            // Play and pause both go through detectMediaState with the current station. This
            // method does not change the button image; updateMedia does that when the controller
            // reports a state.
            case R.id.play_in_player:
                if(currRadioStation != null) {
                    mediaController.detectMediaState(currRadioStation, (short) 101);
                }
                break;
        }
    }

    /**
     * Order matters. bind must come before initUI, which uses the bound views, and initObjects
     * must come before registerObservers, initUI and startLoadLogoImage, which need
     * mediaController, appUtils, metadataInfo and currRadioStation. Any Throwable from initBanner
     * is swallowed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_player);
        ButterKnife.bind(this);
        Log.d("pcradio", "on create");
        initObjects();
        registerObservers();
        initStatusBar();
        initUI();
        startLoadLogoImage();
        try {
            initBanner();
        } catch (Throwable e) {

        }
    }

    private void initBanner() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("pcradio", "on Destroy Player");
        // Clears the player flag set in initObjects and stops observing system settings, pairing
        // with the registration in initUI.
        mediaController.setOnPlayer(false);
        getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
    }

    /**
     * Registers this activity with the shared MediaController. The metadata and media-update
     * callbacks are keyed by Constants.MAIN_PLAYER.
     */
    private void registerObservers() {

        mediaController.registerDestroyPlayerCallback(this);
        mediaController.registerMetadataChangedCallback(Constants.MAIN_PLAYER, this);
        mediaController.registerObserverForMediaUpdate(Constants.MAIN_PLAYER, this);
        mediaController.registerDownloadMangerCallback(this);
    }

    /**
     * Everything here is a shared singleton except metadataInfo and the clipboard service.
     * setOnPlayer(true) is undone in onDestroy.
     */
    private void initObjects() {

        isDialogOpened = true;

        metadataInfo = new MetadataInfo();

        locationData = LocationData.getInstance();

        appUtils = AppUtils.getInstance();

        downloadManager = DownloadManager.getDownloadManager();

        mediaController = MediaController.getInstance();

        mediaController.setOnPlayer(true);

        storeUserData = StoreUserData.getInstance();

        jsonParser = JSONParser.getInstance();

        currRadioStation = mediaController.getCurrRadioStation();

        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

    }

    private void initStatusBar() {
        // The status bar strip gets a darkened shade of the black color resource through AppUtils.
        appUtils.setStatusBarColor(this, statusBar, appUtils.getDarkerColorFromResource(this, R.color.black));
    }


    private void initUI() {

        // With no current station, the name view keeps whatever the layout gives it.
        if (currRadioStation != null) {
            radioStationNameText.setText(currRadioStation.getName());
        }

        // The Handler is created on the main thread, so onChange runs there after initUI returns.
        // By then audioManager, which onChange reads, has been assigned. onDestroy unregisters it.
        mSettingsContentObserver = new SettingsContentObserver(this,
                new Handler());
        this.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);


        // The seek bar mirrors the music stream, taking its max from getStreamMaxVolume and its
        // progress from the current volume, for example 7 of 15. The listener is attached after
        // setProgress, so this initial value is not written back to the stream.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        changeVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        changeVolume.setProgress(currVolume);
        changeVolume.setOnSeekBarChangeListener(this);

        // A TextSwitcher needs its factory before setText, which swaps between the two child views
        // created through createTextView.
        artistInfoSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            public View makeView() {
                return createTextView();
            }
        });

        // Each switcher gets its own animation instances; on every setText the pair animates the
        // old text out and the new text in.
        Animation in = AnimationUtils.loadAnimation(this, R.anim.push_in);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.push_out);
        artistInfoSwitcher.setInAnimation(in);
        artistInfoSwitcher.setOutAnimation(out);


        // The initial text comes straight from MediaController. metadataInfo is filled with the
        // same four values so that getMetadata and recording names work before the first update
        // arrives.
        if(LocationData.getInstance().getLanguage().equalsIgnoreCase("ru")) {
            artistInfoSwitcher.setText(mediaController.getArtistInfo());
        } else {
            artistInfoSwitcher.setText(mediaController.getArtistInfoEn());
        }

        metadataInfo.setArtist_ru(mediaController.getArtistInfo());
        metadataInfo.setName_ru(mediaController.getNameInfo());
        metadataInfo.setArtist_en(mediaController.getArtistInfoEn());
        metadataInfo.setName_en(mediaController.getNameInfoEn());

        nameInfoSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            public View makeView() {
                return createTextView();
            }
        });

        Animation in2 = AnimationUtils.loadAnimation(this, R.anim.push_in);
        Animation out2 = AnimationUtils.loadAnimation(this, R.anim.push_out);
        nameInfoSwitcher.setInAnimation(in2);
        nameInfoSwitcher.setOutAnimation(out2);


        if (LocationData.getInstance().getLanguage().equalsIgnoreCase("ru")) {
            nameInfoSwitcher.setText(mediaController.getNameInfo());
        } else {
            nameInfoSwitcher.setText(mediaController.getNameInfoEn());
        }


        // The menu opens from the right and only through toggle, because sliding by touch is
        // disabled. No scroll scaling or fade is applied behind it.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setSlidingEnabled(false);
        slidingMenu.setBehindScrollScale(0.0f);
        slidingMenu.setFadeEnabled(false);
        // setMenu inflates the menu layout, which is what lets the findViewById calls below reach
        // its rows through slidingMenu.
        slidingMenu.setMenu(R.layout.menu_from_player);

        slidingMenu.setBehindWidth(appUtils.getDimenFromResource(this, R.dimen.sliding_menu_width));

        shareContent = (RelativeLayout) slidingMenu.findViewById(R.id.share_menu_player);
        equalizerContent = (RelativeLayout) slidingMenu.findViewById(R.id.eqv_menu_player);
        alarmContent = (RelativeLayout) slidingMenu.findViewById(R.id.alarm_menu_player);
        badWorkContent = (RelativeLayout) slidingMenu.findViewById(R.id.bad_work_menu_player);
        descrContent = (RelativeLayout) slidingMenu.findViewById(R.id.descr);
        googleSearchContent = (RelativeLayout) slidingMenu.findViewById(R.id.search_google_menu_player);
        youtubeSearchContent = (RelativeLayout) slidingMenu.findViewById(R.id.search_youtube_menu_player);
        copyContent = (RelativeLayout) slidingMenu.findViewById(R.id.copy);
        highQualityContent = (RelativeLayout) slidingMenu.findViewById(R.id.quality_high);
        mediumQualityContent = (RelativeLayout) slidingMenu.findViewById(R.id.quality_medium);
        lowQualityContent = (RelativeLayout) slidingMenu.findViewById(R.id.quality_low);
        highQualityCheck = (ImageView) slidingMenu.findViewById(R.id.check_high_quality_menu_player);
        mediumQualityCheck = (ImageView) slidingMenu.findViewById(R.id.check_medium_quality_menu_player);
        lowQualityCheck = (ImageView) slidingMenu.findViewById(R.id.check_low_quality_menu_player);

        descrContent.setOnClickListener(this);
        shareContent.setOnClickListener(this);
        equalizerContent.setOnClickListener(this);
        alarmContent.setOnClickListener(this);
        badWorkContent.setOnClickListener(this);
        googleSearchContent.setOnClickListener(this);
        youtubeSearchContent.setOnClickListener(this);
        copyContent.setOnClickListener(this);
        highQualityContent.setOnClickListener(this);
        mediumQualityContent.setOnClickListener(this);
        lowQualityContent.setOnClickListener(this);


        // These calls read DownloadManager, MediaController, JSONParser and StoreUserData state.
        // setUpQuality needs the check-mark views found above.
        setUpDownloadingStatus();
        setUpStates();
        setUpQuality();
    }

    /**
     * Restores the recording flag when the player opens while DownloadManager is already
     * recording. The fade animations are only loaded in that case.
     */
    private void setUpDownloadingStatus() {

        Log.d("pcradio", "isDonwloading = " + downloadManager.isDownloadingNow());
        if(downloadManager.isDownloadingNow()) {
            fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.record_fade_in);
            fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.record_fade_out);
            fadeInAnimation.setAnimationListener(animationFadeInListener);
            fadeOutAnimation.setAnimationListener(animationFadeOutListener);

            stopAnimation = false;
        } else {
            stopAnimation = true;
        }
    }

    Animation.AnimationListener animationFadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };


    Animation.AnimationListener animationFadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };


    /**
     * Handles taps on the sliding menu rows registered in initUI, switching on the row's id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Sharing needs a station. The text is station, metadata and a localized listening
            // phrase joined by dashes, followed by a store link on a new line. With empty
            // metadata, the localized unknown artist and unknown composition strings take its
            // place.
            case R.id.share_menu_player:
                if (currRadioStation == null) {
                    return;
                }
                if (metadataInfo == null) {
                    metadataInfo = new MetadataInfo();
                }
                String shareString = getMetadata();
                String resultString;
                if (shareString.length() > 0) {
                    resultString = currRadioStation.getName() + " - " + getMetadata() + " - " + appUtils.getStringFromResource(StreamPlayerActivity.this, R.string.I_listen) + "\n" +
                            "https://play.google.com/store/apps/details?id=com.maxxt.pcradio&hl=ru";
                } else {
                    resultString = currRadioStation.getName() + " - " + appUtils.getStringFromResource(StreamPlayerActivity.this, R.string.unknown_artist) + " - " + appUtils.getStringFromResource(StreamPlayerActivity.this, R.string.unknown_composition) + " - " +
                            appUtils.getStringFromResource(StreamPlayerActivity.this, R.string.I_listen) +
                            "\n" +
                            "https://play.google.com/store/apps/details?id=com.maxxt.pcradio&hl=ru";
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, resultString);
                sendIntent.setType(TYPE_TEXT);
                startActivity(Intent.createChooser(sendIntent, NAME_SHARE));
                break;
            // The mail subject is the station name joined to a fixed app label, or the label alone
            // when there is no station.
            case R.id.bad_work_menu_player:
                String nameForSend;
                if (currRadioStation == null) {
                    nameForSend = "PCRADIO Android";
                } else {
                    nameForSend = currRadioStation.getName() + " | " + "PCRADIO Android";
                }
                Intent intent = new Intent(StreamPlayerActivity.this, SendMailActivity.class);
                intent.putExtra("subject", nameForSend);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_out_left);
                break;
            // setCancelable(false) stops the back key and outside taps from closing the
            // description dialog.
            case R.id.descr:

                if(currRadioStation != null) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(StreamPlayerActivity.this, SweetAlertDialog.NORMAL_TYPE);
                    pDialog.setTitleText(appUtils.getStringFromResource(StreamPlayerActivity.this, R.string.info_about));
                    pDialog.setContentText(currRadioStation.getDescription());
                    pDialog.setCancelable(false);
                    pDialog.show();
                }

                break;
            // Uri.encode escapes the metadata for the query. When getMetadata returns an empty
            // string, only the prefix is opened.
            case R.id.search_google_menu_player:
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_URL + Uri.encode(getMetadata())));
                startActivity(i);
                break;
            case R.id.search_youtube_menu_player:
                Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_URL + Uri.encode(getMetadata())));
                startActivity(i2);
                break;
            // Alarm needs a station. It is saved to StoreUserData, then AlarmActivity opens with
            // its English name and stream.
            case R.id.alarm_menu_player:
                if (currRadioStation == null) {
                    return;
                }
                if (storeUserData != null && currRadioStation != null) {
                    storeUserData.saveChanelRadio(currRadioStation);
                }

                Intent intent2 = new Intent(StreamPlayerActivity.this, AlarmActivity.class);
                intent2.putExtra("name", currRadioStation.getName_en());
                intent2.putExtra("stream", currRadioStation.getStream());
                startActivity(intent2);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_out_left);
                break;
            // The existing clip is only logged. The new clip holds the getMetadata text, which may
            // be empty, and the toast is shown either way.
            case R.id.copy:
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null) {
                    ClipData.Item item = clip.getItemAt(0);
                    Log.d("pcradio", "Text = " + item.getText());
                }
                ClipData clip2 = ClipData.newPlainText("metadata", getMetadata());
                clipboard.setPrimaryClip(clip2);
                Toast.makeText(StreamPlayerActivity.this, appUtils.getStringFromResource(StreamPlayerActivity.this, R.string.text_copied), Toast.LENGTH_SHORT).show();
                break;
            // Equalizer needs a subscription. An equalizer is created on the player's audio
            // session before the screen opens. Any Throwable there shows the not-supported dialog
            // instead, and EqualizerActivity is not started.
            case R.id.eqv_menu_player:

                if(storeUserData.isSubscriptionsExist()) {
                    try {
                        EqualizerWrapper.getInstance().createEqualizerInstance(StreamPlayer.getInstance().getAudioSessionid());
                        Intent eqvIntent = new Intent(StreamPlayerActivity.this, EqualizerActivity.class);
                        startActivity(eqvIntent);
                        overridePendingTransition(R.anim.slide_right, R.anim.slide_out_left);
                    } catch (Throwable e) {
                        SweetAlertDialog dialog = new SweetAlertDialog(StreamPlayerActivity.this, SweetAlertDialog.NORMAL_TYPE);
                        dialog.setTitleText(appUtils.getStringFromResource(StreamPlayerActivity.this, R.string.equalizer));
                        dialog.setContentText(appUtils.getStringFromResource(StreamPlayerActivity.this, R.string.equalizer_support));
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } else {
                    if(appUtils == null) {
                        appUtils = AppUtils.getInstance();
                    }
                    appUtils.showDialogSubscriptions(this);
                }
                break;
            // These three codes are the values StoreUserData saves and setUpQuality matches.
            case R.id.quality_high:
                changeQuality("-hi");
                break;
            case R.id.quality_medium:
                changeQuality("-med");
                break;
            case R.id.quality_low:
                changeQuality("-low");
                break;
        }
    }

    /**
     * Non-subscribers get the subscription dialog. Choosing the saved quality again, compared
     * case-insensitively, does nothing. Otherwise the code is saved, the check marks are redrawn,
     * and replay restarts the stream if there is a station. Example: with -med saved, tapping high
     * saves -hi, shows the high check and calls replay.
     */
    private void changeQuality(String quality) {
        if(storeUserData.isSubscriptionsExist()) {
            storeUserData = StoreUserData.getInstance();
            String oldQuality = storeUserData.getQuality();
            if (oldQuality.equalsIgnoreCase(quality)) {
                return;
            }
            storeUserData.saveQuality(quality);
            setUpQuality();
            if (currRadioStation == null) {
                return;
            }
            mediaController.replay();
        } else {
            if(appUtils == null) {
                appUtils = AppUtils.getInstance();
            }
            appUtils.showDialogSubscriptions(this);
        }
    }

    /**
     * Shows exactly one check mark for a saved -hi, -med or -low. Any other value leaves all three
     * marks as they were.
     */
    private void setUpQuality() {
        String quality = storeUserData.getQuality();
        switch (quality) {
            case "-hi":
                highQualityCheck.setVisibility(View.VISIBLE);
                lowQualityCheck.setVisibility(View.GONE);
                mediumQualityCheck.setVisibility(View.GONE);
                break;
            case "-med":
                highQualityCheck.setVisibility(View.GONE);
                lowQualityCheck.setVisibility(View.GONE);
                mediumQualityCheck.setVisibility(View.VISIBLE);
                break;
            case "-low":
                highQualityCheck.setVisibility(View.GONE);
                lowQualityCheck.setVisibility(View.VISIBLE);
                mediumQualityCheck.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns artist and title joined by a dash in the display language, or an empty string.
     * Usability is judged only on the Russian fields, which must both be non-empty and not -1.
     * Example: artist A and title B with language ru gives A - B, while an artist of -1 gives an
     * empty string.
     */
    private String getMetadata() {
        if (metadataInfo == null) {
            metadataInfo = new MetadataInfo();
        }

        String finalText;
        if (!metadataInfo.getArtist_ru().equalsIgnoreCase("") && !metadataInfo.getArtist_ru().equalsIgnoreCase("-1")
                && !metadataInfo.getName_ru().equalsIgnoreCase("-1") && !metadataInfo.getName_ru().equalsIgnoreCase("")
                ) {
            if(locationData.getLanguage().equalsIgnoreCase("ru")) {
                finalText = metadataInfo.getArtist_ru() + " - " + metadataInfo.getName_ru();
            } else {
                finalText = metadataInfo.getArtist_en() + " - " + metadataInfo.getName_en();
            }
        } else {
            finalText = "";
        }
        Log.d("pcradio", "eng = " + metadataInfo.getName_en());
        Log.d("pcradio", "ru = " + metadataInfo.getName_ru());

        return finalText;
    }

    /**
     * Stores all four values, then posts to changeMetadata instead of touching views, so the
     * switchers are updated on the main thread whichever thread calls this. Updates are dropped
     * while the switcher field is still null.
     */
    @Override
    public void updateMetadata(String artistRu, String titleRu, String artistEn, String titleEn) {
        Log.e("pcradio", "UPDATE IN PLAYEEEEEEEEEER -----");
        if (artistInfoSwitcher != null) {
            if (metadataInfo == null) {
                metadataInfo = new MetadataInfo();
            }
            metadataInfo.setArtist_ru(artistRu);
            metadataInfo.setName_ru(titleRu);
            metadataInfo.setArtist_en(artistEn);
            metadataInfo.setName_en(titleEn);
            changeMetadata.sendEmptyMessage(0);
        }
    }

    @Override
    public void updateMetadata(String artistRu, String titleRu, String artistEn, String titleEn, String logoUrl, String streamUrl, String nameRu, String nameEn, String genresRu, String genresEn) {

    }

    /**
     * The exit transition is set after super.onBackPressed, and finish runs on both paths, so an
     * IllegalStateException from super still closes the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_left, R.anim.slide_out_right);
            finish();
        } catch (java.lang.IllegalStateException e) {
            finish();
        }
    }

    /**
     * Draws the active or plain star from JSONParser's model state. Nothing changes when there is
     * no station.
     */
    private void setUpStarState() {
        if (currRadioStation != null) {
            isFavouritesExist = jsonParser.isFavouritesModelExist(currRadioStation);
            if (isFavouritesExist) {
                star.setBackgroundResource(R.drawable.star_active_player);
            } else {
                star.setBackgroundResource(R.drawable.star_in_player);
            }
        }
    }

    private void setUpStates() {
        if (mediaController.getState() == MediaController.State.PLAY) {
            play.setBackgroundResource(R.drawable.pause_big);
        } else {
            play.setBackgroundResource(R.drawable.play_big);
        }
        setUpStarState();
    }

    /**
     * Same lookup as setUpStarState, but with the two drawables swapped.
     */
    private void changeStarByUserClick() {
        isFavouritesExist = jsonParser.isFavouritesModelExist(currRadioStation);
        if (isFavouritesExist) {
            star.setBackgroundResource(R.drawable.star_in_player);
        } else {
            star.setBackgroundResource(R.drawable.star_active_player);
        }
    }

    /**
     * Puts bmp on the background and status bar, and the logo on the logo view, falling back to
     * bmp when the logo is null. One fade animation that keeps its end state is started on all
     * three views, but only when needToAnimate is set.
     */
    private void startFadeAnimation(Bitmap bmp, Bitmap logo, boolean needToAnimate) {
        Animation fade_in =  AnimationUtils.loadAnimation(this, R.anim.fade_in_image);
        fade_in.setFillAfter(true);
        mainBackground.setImageBitmap(bmp);
        statusBar.setImageBitmap(bmp);
        if (logo != null) {
            mainLogoImage.setImageBitmap(logo);
        } else {
            mainLogoImage.setImageBitmap(bmp);
        }
        if (needToAnimate) {
            mainLogoImage.startAnimation(fade_in);
            mainBackground.startAnimation(fade_in);
            statusBar.startAnimation(fade_in);
        }
    }


    /**
     * The station is replaced on every call, whatever the state. In play state the pause image and
     * station name are shown, and the logo and background are reloaded only when key is 1994 or
     * -1994. Any other state shows the play image. radioStation must be non-null in play state.
     */
    @Override
    public void updateMedia(RadioStation radioStation, short state, short key) {
        currRadioStation = radioStation;
        if (state == MediaController.State.PLAY) {
            play.setBackgroundResource(R.drawable.pause_big);
            radioStationNameText.setText(radioStation.getName());
            if (key == 1994 || key == -1994) {
                startLoadLogoImage();
            }
        } else {
            play.setBackgroundResource(R.drawable.play_big);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only user drags change the volume, because setProgress from code reports false. Progress
     * maps one-to-one to stream volume since the max is the stream maximum. Flag 0 sets the volume
     * without showing the system volume panel.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (b == true) {
            currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
        }
    }

    /**
     * Loads the station logo twice with Glide: blurred with radius 10 into the background, and
     * plain into the logo view, both fading in. The loads use the application context rather than
     * this activity.
     */
    private void startLoadLogoImage() {

        if(currRadioStation == null) {
            return;
        }

         Glide.with(getApplicationContext()).load(currRadioStation.getLogo())
                 .bitmapTransform(new BlurTransformation(getApplicationContext(), 10))
                 .animate(R.anim.fade_in_image)
                 .into(mainBackground);

        Glide.with(getApplicationContext()).load(currRadioStation.getLogo())
                .animate(R.anim.fade_in_image)
                .into(mainLogoImage);
    }

    /**
     * Artist and title in Russian and English for the current track.
     */
    static class MetadataInfo {
        private String name_ru;
        private String artist_ru;
        private String name_en;
        private String artist_en;


        /**
         * All four fields start as empty strings, so reads before the first update see empty text
         * rather than null.
         */
        public MetadataInfo() {
            name_ru = "";
            artist_ru = "";
            name_en = "";
            artist_en = "";
        }

        public String getName_ru() {
            return name_ru;
        }

        public String getArtist_ru() {
            return artist_ru;
        }

        public String getName_en() {
            return name_en;
        }

        public String getArtist_en() {
            return artist_en;
        }

        public void setName_ru(String name_ru) {
            this.name_ru = name_ru;
        }

        public void setArtist_ru(String artist_ru) {
            this.artist_ru = artist_ru;
        }

        public void setName_en(String name_en) {
            this.name_en = name_en;
        }

        public void setArtist_en(String artist_en) {
            this.artist_en = artist_en;
        }
    }

    /**
     * Registered in initUI for all system settings with descendants included. It moves the seek
     * bar when the music volume differs from the last value it saw, and previousVolume starts at
     * the volume when it is constructed.
     */
    public class SettingsContentObserver extends ContentObserver {
        int previousVolume;
        Context context;

        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            context = c;

            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        /**
         * Every settings change lands here, not only volume ones. When the volume is unchanged,
         * delta is 0 and nothing happens.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

                currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                Log.d("pcradio", "vol = " + (changeVolume == null));

                // Example: previousVolume 5 and current 3 give delta 2, so the bar moves to 3 and
                // 3 becomes the new previous value. A rise is handled the same way with a negative
                // delta. onProgressChanged ignores these code-driven updates.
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

    /**
     * Callback registered with MediaController in registerObservers; it simply closes the player.
     */
    @Override
    public void finishedActivity() {
            finish();
    }

    /**
     * Posting to the main looper lets this be called from any thread, because the flag change and
     * the toast then run on the main thread.
     */
    @Override
    public void downloadManagerError() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                stopAnimation = true;
                Toast.makeText(StreamPlayerActivity.this, appUtils.getStringFromResource(StreamPlayerActivity.this, R.string.error_request), Toast.LENGTH_SHORT).show();
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * The record button toggles. While DownloadManager is recording, the recording is stopped;
     * otherwise a recording of the station stream starts. Nothing happens without a station.
     */
    private void checkDownloadingStatus() {
        if(currRadioStation == null) {
            return;
        }
        Log.d("pcradio", "isDonwloading = " + downloadManager.isDownloadingNow());
        if(downloadManager.isDownloadingNow()) {
            stopAnimation = true;
            downloadManager.stopDownloadingIfNeeded();
        } else {


            fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.record_fade_in);
            fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.record_fade_out);
            fadeInAnimation.setAnimationListener(animationFadeInListener);
            fadeOutAnimation.setAnimationListener(animationFadeOutListener);

            stopAnimation = false;

            // By default the recording is named after the station in each language.
            String ru_name = currRadioStation.getName_ru();
            String en_name = currRadioStation.getName_en();

            if(storeUserData == null) {
                storeUserData = StoreUserData.getInstance();
            }

            // with sound state on, the record is named after the current track instead of the station
            if(storeUserData.loadSoundState()) {
                // Either Russian field being non-empty is enough to use track names, and the
                // separator appears only when both are filled. An English placeholder in the
                // Russian text is swapped for its Russian counterpart, and the reverse is done for
                // the English text. Example: artist A with an empty title gives A.
                if (metadataInfo.getArtist_ru().length() > 0 || metadataInfo.getName_ru().length() > 0) {
                    String ru_concatination = "";
                    if (metadataInfo.getArtist_ru().length() > 0 && metadataInfo.getName_ru().length() > 0) {
                        ru_concatination = " - ";
                    }
                    String artst_ru = metadataInfo.getArtist_ru();
                    String song_ru = metadataInfo.getName_ru();

                    String artst_name_ru;
                    if (artst_ru.contains("Unknown artist")) {
                        artst_name_ru = "Неизвестный исполнитель";
                    } else {
                        artst_name_ru = artst_ru;
                    }

                    String song_name_ru;
                    if (song_ru.contains("Unknown song")) {
                        song_name_ru = "Неизвестная композиция";
                    } else {
                        song_name_ru = song_ru;
                    }

                    ru_name = artst_name_ru + ru_concatination + song_name_ru;

                    String en_concatination = "";
                    if (metadataInfo.getArtist_en().length() > 0 && metadataInfo.getName_en().length() > 0) {
                        en_concatination = " - ";
                    }
                    String artst_en = metadataInfo.getArtist_en();
                    String song_en = metadataInfo.getName_en();


                    String artst_name_en;
                    if (artst_en.contains("Неизвестный исполнитель")) {
                        artst_name_en = "Unknown artist";
                    } else {
                        artst_name_en = artst_en;
                    }

                    String song_name_en;
                    if (song_en.contains("Неизвестная композиция")) {
                        song_name_en = "Unknown song";
                    } else {
                        song_name_en = song_en;
                    }


                    en_name = artst_name_en + en_concatination + song_name_en;

                } else {
                    // With no Russian track text at all, both names fall back to the unknown
                    // artist and song placeholders.
                    en_name = "Unknown artist - Unknown song";
                    ru_name = "Неизвестный исполнитель - Неизвестная композиция";
                }
            }

            // The genre arguments come after the logo, English first and then Russian.
            downloadManager.startDownloading(currRadioStation.getStream(), ru_name, en_name, currRadioStation.getLogo(), currRadioStation.getGenres_en(), currRadioStation.getGenres_ru());
        }
    }


    private void addToFavourites(RadioStation currRadioStation) {
        // Adds the station to the favourites model, notifies the controller and writes its fields
        // to the cache file and its id to the favourites table.
        jsonParser.addToFavouritesModel((short) -1, currRadioStation);
        String id = currRadioStation.getTextId();
        String ru_name = currRadioStation.getName_ru();
        String en_name = currRadioStation.getName_en();
        String ru_descr = currRadioStation.getDescr_ru();
        String en_descr = currRadioStation.getDescr_en();
        String stream = currRadioStation.getStream();
        String logo = currRadioStation.getLogo();
        String category_ru = currRadioStation.getGenres_ru();
        String category_en = currRadioStation.getGenres_en();
        mediaController.updateFavourites(Constants.ADD_TO_FAVOURITES, currRadioStation);
        jsonParser.writeToCacheJSONFile(Constants.FAVOURITES_JSON, id, category_ru, category_en, ru_name, en_name, ru_descr, en_descr, stream, logo);
        try {
            // A database failure only prints the stack trace, so the model, controller and cache
            // updates made above stay in place. The text id has to parse as an integer.
            new DataBaseHelperStable(this).getFavoritesDao().createOrUpdate(new FavouritesModel(Integer.parseInt(id)));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void removeFromFavourites(RadioStation currRadioStation) {
        // Removes the station from the favourites model and the favourites table and notifies the
        // controller.
        jsonParser.removeFromFavouritesModel((short) -1, currRadioStation);
        mediaController.updateFavourites(Constants.REMOVE_FROM_FAVOURITES, currRadioStation);
        try {
            // The row is deleted by the integer form of the text id. A SQLException is printed,
            // and the model and controller changes already made stay in place.
            new DataBaseHelperStable(this).getFavoritesDao().deleteById(Integer.parseInt(currRadioStation.getTextId()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the favourites JSON cache by stream URL, which is a different source from the model
     * lookup used for the star.
     */
    private boolean isFavouritesExist(RadioStation rs) {
        return jsonParser.isJSONObjectExist(Constants.FAVOURITES_JSON, rs.getStream());
    }

    /**
     * Builds one switcher child: a centered, white, 15sp ScrollingTextView with wrap-content
     * FrameLayout parameters and AppUtils' text movement setup. Each factory calls this twice,
     * once per child of its switcher.
     */
    private TextView createTextView() {
        TextView textView = new ScrollingTextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(Color.WHITE);

        appUtils.setUpMoveText(textView);

        return textView;
    }

    /**
     * DialogOpenedCallback hook; it only sets the flag that initObjects also sets.
     */
    @Override
    public void dialogOpened() {
        isDialogOpened = true;
    }
}
