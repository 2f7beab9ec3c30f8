/*
 * Shows the settings screen and turns taps into saved preferences: interface language, remembering
 * the station, keeping the connection alive and splitting tracks. onCreateView binds the views,
 * then reads each stored value into both an icon and a local flag. It then attaches click
 * listeners that flip the flag, save it through StoreUserData and update the icon. Changing track
 * splitting while a download runs stops that download, and the handler restarts it one second
 * later with names built from the current station and track info. The activity set in onAttach
 * backs the dialogs and is cleared in onDetach.
 */
package fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import data_base.models.RadioStation;

import fragments.dialogs.DialogSettings;

import interfaces.callbacks.DialogOpenedCallback;

import media.DownloadManager;
import media.MediaController;
import media.StreamPlayer;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.LocationData;
import utils.NetworkConnection;
import utils.StoreUserData;

public class SettingsFragment extends Fragment implements DialogOpenedCallback {

    /**
     * The three is...Enabled flags hold the opposite of the stored setting: a stored true gives a
     * false flag. Each click saves the flag as the new setting and then inverts it.
     */
    private boolean isTrackDividedEnabled;
    private boolean isAlwaysConnectEnabled;
    private boolean isRememberStationEnabled;
    private StoreUserData storeUserData;
    private String locale;
    private AppUtils appUtils;
    private AppCompatActivity mActivity;
    private StreamPlayer streamPlayer;
    private View v;
    private boolean isDialogOpened;
    private DownloadManager downloadManager;
    private DialogSettings dialogSettings;
    @Bind(R.id.premium_settings_item)
    ImageButton premiumSettingsItem;
    @Bind(R.id.always_connect_image)
    ImageView alwaysConnectImage;
    @Bind(R.id.sound_image)
    ImageView soundImage;
    @Bind(R.id.interface_image)
    ImageView interfaceImage;
    @Bind(R.id.interface_locale_image)
    ImageView interfaceLocaleImage;
    @Bind(R.id.remember_station_image)
    ImageView rememberStationImage;
    @Bind(R.id.divide_track_text)
    TextView dividerTrackText;
    @Bind(R.id.settings_buffer_text)
    TextView bufferText;
    @Bind(R.id.always_connect_text)
    TextView alwaysConnectText;
    @Bind(R.id.remember_station_item)
    ImageButton rememberStationItem;
    @Bind(R.id.remember_station_text)
    TextView rememberStationText;
    @Bind(R.id.interface_text)
    TextView interfaceText;

    /**
     * The no-argument Handler is bound to the looper of the thread that creates this fragment; the
     * message's what value is never read.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            MediaController mediaController = MediaController.getInstance();
            if (mediaController == null) {
                return;
            }
            RadioStation station = mediaController.getCurrRadioStation();
            if (station == null) {
                return;
            }
            // The station's own names are kept when track splitting is off.
            String nameRu = station.getName_ru();
            String nameEn = station.getName_en();
            if (storeUserData.loadSoundState()) {
                // With splitting on, the names come from the current track, and the separator
                // appears only when both parts are non-empty. Artist "A" with an empty title gives
                // "A", and with title "T" gives "A - T"; the English names follow the same rule
                // using the En getters.
                if (mediaController.getArtistInfo().length() > 0 || mediaController.getNameInfo().length() > 0) {

                    String defaultDefisWithSpaces = "";
                    if (mediaController.getArtistInfo().length() > 0 && mediaController.getNameInfo().length() > 0) {
                        defaultDefisWithSpaces = " - ";
                    }

                    nameRu = mediaController.getArtistInfo() + defaultDefisWithSpaces + mediaController.getNameInfo();
                    String defaultDefisWithSpacesEn = "";
                    if (mediaController.getArtistInfoEn().length() > 0 && mediaController.getNameInfoEn().length() > 0) {
                        defaultDefisWithSpacesEn = " - ";
                    }
                    nameEn = mediaController.getArtistInfoEn() + defaultDefisWithSpacesEn + mediaController.getNameInfoEn();
                } else {
                    // Reached when both Russian track parts are empty; fixed placeholder titles
                    // then replace the names in both languages.
                    nameEn = "Unknown artist - Unknown song";
                    nameRu = "Неизвестный исполнитель - Неизвестная композиция";
                }
            }
            // Starts a new download of the station stream with the chosen titles plus the logo and
            // both genre lists.
            downloadManager.startDownloading(station.getStream(), nameRu, nameEn, station.getLogo(), station.getGenres_en(), station.getGenres_ru());
        }
    };

    /**
     * Returns the Russian image for null or for "ru" in any case; every other value, such as "de",
     * maps to the English image.
     */
    private int getImageByLocale(String locale) {
        if (locale == null) {
            return R.drawable.rus_active;
        }
        if (locale.equalsIgnoreCase("ru")) {
            return R.drawable.rus_active;
        } else {
            return R.drawable.eng_active;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_settings, null);
        // Binding must follow inflation, because the bound image views are used immediately below.
        ButterKnife.bind(this, v);

        // Default locale, replaced just below by either the saved choice or the device language.
        locale = "ru";
        isDialogOpened = true;
        downloadManager = DownloadManager.getDownloadManager();
        storeUserData = StoreUserData.getInstance();
        appUtils = AppUtils.getInstance();
        streamPlayer = StreamPlayer.getInstance();
        dialogSettings = new DialogSettings();

        interfaceLocaleImage.setImageResource(R.drawable.locale);
        // A locale the user picked earlier takes precedence; otherwise the language reported by
        // LocationData decides the icon.
        if (storeUserData.isLocaleChanged()) {
            locale = storeUserData.getLocale();
            interfaceImage.setImageResource(getImageByLocale(locale));
        } else {
            locale = LocationData.getInstance().getLanguage();
            interfaceImage.setImageResource(getImageByLocale(locale));
        }
        // A stored true shows the on toggle and leaves the flag false, following the inverted-flag
        // rule.
        if (storeUserData.loadRememberStation()) {
            rememberStationImage.setImageResource(R.drawable.on_toggle);
            isRememberStationEnabled = false;
        } else {
            rememberStationImage.setImageResource(R.drawable.off_toggle);
            isRememberStationEnabled = true;
        }

        if (storeUserData.loadAlwaysConnectState()) {
            alwaysConnectImage.setImageResource(R.drawable.on_toggle);
            isAlwaysConnectEnabled = false;
        } else {
            isAlwaysConnectEnabled = true;
            alwaysConnectImage.setImageResource(R.drawable.off_toggle);
        }

        if (storeUserData.loadSoundState()) {
            soundImage.setImageResource(R.drawable.on_toggle);
            isTrackDividedEnabled = false;
        } else {
            soundImage.setImageResource(R.drawable.off_toggle);
            isTrackDividedEnabled = true;
        }


        bufferText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the settings dialog against the currently attached activity.
                dialogSettings.alertDialogView(mActivity);
            }
        });

        interfaceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the locale as user-chosen, so the next onCreateView reads the saved value
                // instead of the device language.
                storeUserData.saveLocaleChanged();
                // Alternates between the two supported locales only; any value other than "ru",
                // such as "de", switches to "ru".
                if (locale.equalsIgnoreCase("ru")) {
                    locale = "en";
                    storeUserData.saveLocale("en");
                    interfaceImage.setImageResource(R.drawable.eng_active);
                } else {
                    locale = "ru";
                    storeUserData.saveLocale("ru");
                    interfaceImage.setImageResource(R.drawable.rus_active);
                }
                // Shows the locale and restart_app strings in a dialog; setCancelable(false) stops
                // the back key and outside taps from dismissing it.
                SweetAlertDialog pDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE);
                pDialog.setTitleText(appUtils.getStringFromResource(mActivity, R.string.locale));
                pDialog.setContentText(appUtils.getStringFromResource(mActivity, R.string.restart_app));
                pDialog.setCancelable(false);
                pDialog.show();
            }
        });

        alwaysConnectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkConnection networkInstance = NetworkConnection.getInstance();
                // A false flag means the setting is currently on: turn it off, save false and stop
                // connection checks.
                if (!isAlwaysConnectEnabled) {
                    alwaysConnectImage.setImageResource(R.drawable.off_toggle);
                    storeUserData.saveAlwaysConnectState(isAlwaysConnectEnabled);
                    isAlwaysConnectEnabled = true;
                    networkInstance.setCheckConnectionEnable(false);
                } else {
                    // Turning the setting on saves true before any playback restart below.
                    alwaysConnectImage.setImageResource(R.drawable.on_toggle);
                    storeUserData.saveAlwaysConnectState(isAlwaysConnectEnabled);
                    // Playback is restarted through playWhenWasDisconnected unless the controller
                    // reports PAUSE or IDLE. Connection checking is enabled after that call.
                    short playBackState = MediaController.getInstance().getState();
                    if (playBackState != MediaController.State.PAUSE && playBackState != MediaController.State.IDLE) {
                        networkInstance.playWhenWasDisconnected();
                    }
                    networkInstance.setCheckConnectionEnable(true);
                    isAlwaysConnectEnabled = false;
                }
                Log.d("pcradio", "started player = " + streamPlayer.isStreamStopped() + " connect = " + storeUserData.loadAlwaysConnectState());
            }
        });

        dividerTrackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same inverted-flag toggle as the others; either direction restarts an active
                // download so its titles follow the newly saved splitting setting.
                if (!isTrackDividedEnabled) {
                    soundImage.setImageResource(R.drawable.off_toggle);
                    storeUserData.saveSoundState(isTrackDividedEnabled);
                    isTrackDividedEnabled = true;
                    startDownloadAgainIfNeeded();
                } else {
                    soundImage.setImageResource(R.drawable.on_toggle);
                    storeUserData.saveSoundState(isTrackDividedEnabled);
                    isTrackDividedEnabled = false;
                    startDownloadAgainIfNeeded();
                }
            }
        });

        rememberStationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only saves the preference and swaps the icon; nothing else reacts to this toggle
                // here.
                if (!isRememberStationEnabled) {
                    rememberStationImage.setImageResource(R.drawable.off_toggle);
                    storeUserData.saveRememberStation(isRememberStationEnabled);
                    isRememberStationEnabled = true;
                } else {
                    rememberStationImage.setImageResource(R.drawable.on_toggle);
                    storeUserData.saveRememberStation(isRememberStationEnabled);
                    isRememberStationEnabled = false;
                }
            }

        });

        premiumSettingsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // appUtils is fetched again if it is missing before the subscriptions dialog is
                // opened.
                if (appUtils == null) {
                    appUtils = AppUtils.getInstance();
                }
                appUtils.showDialogSubscriptions(mActivity);
            }
        });

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host is an AppCompatActivity; the dialogs opened by
        // the listeners use this reference.
        mActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void dialogOpened() {
        isDialogOpened = true;
    }

    /**
     * Does nothing unless a download is in progress. Otherwise it stops that download and posts
     * message 1 with a 1000 ms delay, so the handler restarts the download about a second later
     * using the current station and track names.
     */
    private void startDownloadAgainIfNeeded() {
        if (downloadManager == null) {
            return;
        }
        if (downloadManager.isDownloadingNow()) {
            downloadManager.stopDownloadingIfNeeded();
            handler.sendEmptyMessageDelayed(1, 1000);
        }

    }

}
