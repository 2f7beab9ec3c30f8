/*
 * Lets the user add a custom radio station to the stored personal channel list, or edit an
 * existing one, through a form with a name, a stream address, a logo and pickers for genre,
 * subgenre, country and city. onCreate binds the views, loads the saved channels and fills the
 * labels either with default prompts or, when the launching intent carries extras, with the edited
 * station's values; any extras bundle also switches the activity into edit mode. onClick opens the
 * picker activities. The callback methods update both the visible labels and the selected model
 * objects. The add button builds a RadioStation from these fields, removes the old entry in edit
 * mode, appends the new one, saves the list and notifies MediaController. The observers registered
 * at the end of onCreate are removed in onDestroy.
 */
package activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import data_base.models.City;
import data_base.models.Country;
import data_base.models.Genre;
import data_base.models.RadioStation;
import data_base.models.Subgenre;

import interfaces.callbacks.ImageFetchedCallback;
import interfaces.callbacks.SelectedDataForMyChannelsCallback;
import interfaces.constants.Constants;
import interfaces.models.Model;

import java.util.List;

import media.MediaController;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.JSONParser;
import utils.StoreState;
import utils.StoreUserData;

/**
 * Implements both callback interfaces so that picker results and a chosen logo can be delivered to
 * this screen once registerObservers has run.
 */
public class AddToMyChannelsActivity extends AppCompatActivity implements SelectedDataForMyChannelsCallback, ImageFetchedCallback {

    private AppUtils appUtils;
    private MediaController mediaController;
    private StoreUserData storeUserData;
    private JSONParser jsonParser;

    private StoreState storeState;


    /**
     * Holds the English-side and Russian-side subgenre text written into the station. The
     * similarly named selectedSubGenre holds the Subgenre object, whose text id is used for the
     * subgenre ids.
     */
    private String selectedSubgenre;
    private String selectedSubgenreRu;
    private Subgenre selectedSubGenre;
    private String selectedLogoUrl;
    private Country selectedCountry;
    private City selectedCity;
    private Genre selectedGenre;
    private String defaultGenre;
    private String defaultSubgenre;

    /**
     * The stored channel list loaded in onCreate. It is edited in place and saved back as a whole
     * when the form is submitted.
     */
    private List<RadioStation> channels;

    private String currCity;
    private String currCountry;
    private String currGenre;
    private String currSubGenre;
    private String currCountryId;
    /**
     * Stream of the station being edited, taken from the extras. It is matched case-insensitively
     * to find the entry to remove on save.
     */
    private String oldStream;

    /**
     * Set to true by fetchExtras whenever the intent has any extras bundle. It switches the button
     * label and enables removal of the old entry.
     */
    private boolean isModify;
    /**
     * Starts out true, and every picker callback sets it to true again. Together with isModify, it
     * decides whether pressing the button writes anything.
     */
    private boolean somethingChanged = true;

    @Bind(R.id.add_channel_icon) ImageView channelIcon;
    @Bind(R.id.add_logo_text) TextView logoText;
    @Bind(R.id.status_bar) View statusBar;
    @Bind(R.id.tool_bar) Toolbar toolbar;
    @Bind(R.id.sel_genre)TextView selectGenre;
    @Bind(R.id.sel_subgenre)TextView selectSubgenre;
    @Bind(R.id.sel_country) TextView selectCountry;
    @Bind(R.id.sel_city) TextView selectCity;
    @Bind(R.id.add_chanel_radio_name) EditText addStationName;
    @Bind(R.id.add_ref_channel) EditText addRef;
    @Bind(R.id.add_channel_button) Button button;
    @Bind(R.id.genres_layout) RelativeLayout genres;
    @Bind(R.id.channel_subgenre_layout) RelativeLayout subgenres;
    @Bind(R.id.channel_country_layout) RelativeLayout country;
    @Bind(R.id.channel_city_layout) RelativeLayout city;
    @Bind(R.id.main_top) RelativeLayout mainTop;

    /**
     * One handler serves all six clickable views and branches on the view id. Each branch that
     * opens a screen also sets the transition animation right after startActivity.
     */
    @OnClick({R.id.add_channel_icon, R.id.sel_genre, R.id.sel_subgenre, R.id.sel_country, R.id.sel_city, R.id.add_channel_button})
    void onClick(final View view) {
        switch (view.getId()) {
            case R.id.add_channel_icon:
                startActivity(new Intent(this, SelectLogoActivity.class));
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                break;

            case R.id.sel_genre:
                startActivity(new Intent(this, GenresActivity.class));
                overridePendingTransition(R.anim.slide_right, R.anim.slide_out_left);
                break;

            // Subgenres can only be picked after a genre. The selected genre's subgenre list is
            // passed as a parcelable list under "model"; without a genre, a toast asks the user to
            // choose one.
            case R.id.sel_subgenre:
                if (selectedGenre != null) {
                    final Intent intent = new Intent(this, SubgenresActivity.class);
                    Log.e("pcradio", "Sel = " + selectedGenre.getSubgenres());
                    intent.putParcelableArrayListExtra("model", selectedGenre.getSubgenres());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_out_left);
                    break;
                }

                Toast.makeText(this, appUtils.getStringFromResource(this, R.string.select_genre), Toast.LENGTH_SHORT).show();
                break;

            // Sends the same notify_type extra that the city picker receives.
            case R.id.sel_country:
                final Intent intent = new Intent(this, CountriesActivity.class);
                intent.putExtra("notify_type", (short)10);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_out_left);
                break;

            // City picking is blocked while the country label shows any of the four listed "all"
            // labels. Otherwise, a selected country whose text id is "-1" shows a toast. A null
            // selectedCountry still opens the city list, and getProperId then passes "-1" as
            // model_id.
            case R.id.sel_city:
                if (!(selectCountry.getText().equals("ALL") || selectCountry.getText().equals("All") || selectCountry.getText().equals("Все")
                        || selectCountry.getText().equals("все"))) {

                    if (selectedCountry != null) {
                        if (!selectedCountry.getTextId().equalsIgnoreCase("-1")){
                            final Intent intentCities = new Intent(this, CitiesActivity.class);
                            intentCities.putExtra("notify_type", (short)10);
                            intentCities.putExtra("model_id", getProperId());
                            startActivity(intentCities);
                            overridePendingTransition(R.anim.slide_right, R.anim.slide_out_left);
                            break;
                        }

                        showNotSelectableCountry();
                        break;
                    }

                    final Intent intentCities = new Intent(this, CitiesActivity.class);
                    intentCities.putExtra("notify_type", (short)10);
                    intentCities.putExtra("model_id", getProperId());
                    startActivity(intentCities);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_out_left);
                    break;
                }

                showNotSelectableCountry();
                break;

            case R.id.add_channel_button:
                // Both fields only need to be non-empty, so text made only of spaces passes.
                // Otherwise the user gets a toast asking them to fill all fields.
                if ((addStationName.getText().toString().length() > 0) && (addRef.getText().toString().length() > 0)) {

                    if (somethingChanged || !isModify) {
                        final RadioStation radioStation = getRadioStation();
                        String stream = radioStation.getStream();

                        stream += "#new_channel_pcradio";
                        stream = stream.startsWith("http") ? stream : "http://" + stream;

                        radioStation.setStream(stream);

                        // In edit mode, at most one entry whose stream equals the old stream,
                        // ignoring case, is removed. The new station is then appended at the end
                        // of the list.
                        if (somethingChanged && isModify && oldStream != null && (channels != null)) {

                            for (int i = 0; i < channels.size(); ++i) {

                                if (channels.get(i).getStream().equalsIgnoreCase(oldStream)) {
                                    channels.remove(i);
                                    break;
                                }
                            }
                        }

                        // The new or edited station is appended, then the whole list is persisted
                        // and MediaController is told that the personal channels changed. The
                        // screen closes whether or not anything was written.
                        channels.add(radioStation);
                        storeUserData.saveChannels(channels);
                        mediaController.notifyMyChannelsChanged();
                    }

                    onBackPressed();
                    break;
                }

                Toast.makeText(this, appUtils.getStringFromResource(this, R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void showNotSelectableCountry() {
        Toast.makeText(this, appUtils.getStringFromResource(this, R.string.select_country), Toast.LENGTH_SHORT).show();
    }

    /**
     * The back transition is applied after super.onBackPressed, and finish is called explicitly.
     * The same path is used by the toolbar's home button and after a save.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_my_channels);
        ButterKnife.bind(this);
        initObjects();
        channels = storeUserData.loadChannels();

        currGenre = appUtils.getStringFromResource(this, R.string.select);
        currSubGenre = appUtils.getStringFromResource(this, R.string.select);
        currCountry = appUtils.getStringFromResource(this, R.string.all);
        currCity = appUtils.getStringFromResource(this, R.string.all);

        final Intent intent = getIntent();

        if (intent != null) {
            fetchExtras(intent.getExtras());
        }

        initVariables();

        initToolbar();
        initUI();
        registerObservers();
    }

    /**
     * Reads the edited station's values from the launching intent. Missing keys come back as null
     * and overwrite the default labels that onCreate set.
     */
    private void fetchExtras(final Bundle extras) {
        if (extras == null) {
            return;
        }

        currCity = extras.getString("city");
        currCountry = extras.getString("country");
        currGenre = extras.getString("genre");
        currSubGenre = extras.getString("subgenre");
        oldStream = extras.getString("stream");
        final String curName = extras.getString("name");
        String curStream = extras.getString("url");
        selectedLogoUrl = extras.getString("logo");

        // The name and stream fields are only filled when the extras carry them, so the form
        // fields otherwise stay empty.
        if (curName != null) {
            addStationName.setText(curName);
        }

        if (curStream != null) {
            curStream = curStream.replaceAll("#new_channel_pcradio", "");
            addRef.setText(curStream);
        }

        if (selectedLogoUrl != null) {
            loadImage(selectedLogoUrl);
        }

        // Restores the genre object and reattaches its subgenre list. The subgenre whose proper
        // name equals currSubGenre becomes the selected one, and if several match, the last one
        // wins. The comparison uses the label before it is trimmed further down. Any exception in
        // this block is swallowed, so fields already assigned keep their values.
        try {
            selectedGenre = extras.getParcelable("genre_obj");
            final List<Subgenre> list = extras.getParcelableArrayList("subgenre_obj");

            if (list != null) {

                if (list.size() > 0) {

                    for (final Subgenre subgenre : list) {

                        if (subgenre.getProperName().equals(currSubGenre)) {
                            Log.d("pcradio", "YEEEE SUB EQ = " + subgenre);
                            selectedSubGenre = subgenre;
                        }
                    }
                }

                selectedGenre.setSubgenres(list);
            }
        } catch (final Throwable ignored) {}

        // A City is created even when "city_id" is absent, in which case it carries a null id.
        try {
            final String cityId = extras.getString("city_id");
            selectedCity = new City();
            selectedCity.setId(cityId);
        } catch (final Throwable ignored) {}

        currCountryId = extras.getString("country_id");
        selectedCountry = new Country();
        selectedCountry.setId(currCountryId);

        Log.d("pcradio", "SELECTED GENRE = " + selectedGenre + ", subgenres = " + (selectedGenre == null ? null : selectedGenre.getSubgenres()));
        // Any extras bundle counts as edit mode, even one with none of the keys read above.
        isModify = true;

        // Blank genre and subgenre labels fall back to the "select" prompt, so that initUI leaves
        // them uncolored. For example, "  " trims to an empty string and is replaced by that
        // prompt.
        if (currGenre != null) {
            currGenre = currGenre.trim();

            if (currGenre.length() <= 0) {
                currGenre = appUtils.getStringFromResource(this, R.string.select);
            }
        }

        if (currSubGenre != null) {
            currSubGenre = currSubGenre.trim();

            if (currSubGenre.length() <= 0) {
                currSubGenre = appUtils.getStringFromResource(this, R.string.select);
            }
        }
    }

    /**
     * Saves the visible labels, the typed text, the logo URL and the genre object in one
     * StoreState parcelable stored under "save_data". The StoreState is created once and reused
     * across saves.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {

        if (storeState == null) {
            storeState = new StoreState();
        }

        storeState.setLogoUrl(selectedLogoUrl);
        storeState.setCountry(selectCountry.getText().toString());
        storeState.setCity(selectCity.getText().toString());
        storeState.setGenre(selectGenre.getText().toString());
        storeState.setSubgenre(selectSubgenre.getText().toString());
        storeState.setStationName(addStationName.getText().toString());
        storeState.setStreamRef(addRef.getText().toString());
        storeState.setGenreInstance(selectedGenre);

        outState.putParcelable("save_data", storeState);

        super.onSaveInstanceState(outState);
    }

    /**
     * Android calls this after onCreate and onStart, so initVariables has already set defaultGenre
     * and defaultSubgenre for the comparisons below. A label that differs from the prompt is shown
     * in green.
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        final StoreState saveData = savedInstanceState.getParcelable("save_data");

        if (saveData != null) {
            selectGenre.setText(saveData.getGenre());
            selectSubgenre.setText(saveData.getSubgenre());
            selectCountry.setText(saveData.getCountry());
            selectCity.setText(saveData.getCity());
            addStationName.setText(saveData.getStationName());
            addRef.setText(saveData.getStreamRef());

            selectedGenre = (Genre) saveData.getGenreInstance();
            selectedLogoUrl = saveData.getLogoUrl();

            // With a logo present, the placeholder text is hidden. Without one, it is shown.
            if (selectedLogoUrl != null) {
                loadImage(selectedLogoUrl);
                logoText.setVisibility(View.GONE);
            }

            else {
                logoText.setVisibility(View.VISIBLE);
            }

            if (!saveData.getGenre().equalsIgnoreCase(defaultGenre)) {
                selectGenre.setTextColor(appUtils.getColorFromResource(this, R.color.green));
            }

            if (!saveData.getSubgenre().equalsIgnoreCase(defaultSubgenre)) {
                selectSubgenre.setTextColor(appUtils.getColorFromResource(this, R.color.green));
            }
        }
    }

    /**
     * Glide loads the logo into the icon with a cross-fade and caches the source data on disk.
     */
    private void loadImage(final String logoUrl) {
        Glide.with(this).load(logoUrl).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(channelIcon);
    }

    /**
     * Registers this activity with MediaController for both callback kinds. onDestroy removes both
     * registrations again.
     */
    private void registerObservers() {
        mediaController.registerObserverForMyChannelsDataChanged(this);
        mediaController.registerImageFetched(this);
    }

    private void initVariables() {
        defaultGenre = appUtils.getStringFromResource(this, R.string.select);
        defaultSubgenre = appUtils.getStringFromResource(this, R.string.select);
    }

    /**
     * Labels that differ from the defaults are colored green. Country and city are compared with
     * the English and Russian "all" labels, while genre and subgenre are compared with the
     * "select" prompt resource. In edit mode, the button shows the modify text.
     */
    private void initUI() {
        selectCity.setText(currCity);
        selectCountry.setText(currCountry);
        selectGenre.setText(currGenre);
        selectSubgenre.setText(currSubGenre);

        country.setBackgroundColor(Color.WHITE);
        city.setBackgroundColor(Color.WHITE);
        genres.setBackgroundColor(Color.WHITE);
        subgenres.setBackgroundColor(Color.WHITE);
        mainTop.setBackgroundColor(Color.WHITE);

        if (!(currCity.equals("All") || currCity.equals("Все"))) {
            selectCity.setTextColor(appUtils.getColorFromResource(this, R.color.green));
        }

        if (!(currCountry.equals("All") || currCountry.equals("Все"))) {
            selectCountry.setTextColor(appUtils.getColorFromResource(this, R.color.green));
        }

        if (!currSubGenre.equals(appUtils.getStringFromResource(this, R.string.select))) {
            selectSubgenre.setTextColor(appUtils.getColorFromResource(this, R.color.green));
        }

        if (!currGenre.equals(appUtils.getStringFromResource(this, R.string.select))) {
            selectGenre.setTextColor(appUtils.getColorFromResource(this, R.color.green));
        }

        if (isModify) {
            button.setText(appUtils.getStringFromResource(this, R.string.modify_menu));
        }
    }

    private void initStatusBar() {
        appUtils.setStatusBarColor(this, statusBar, appUtils.getDarkerColorFromResource(this, R.color.green));
    }

    /**
     * setSupportActionBar has to run before getSupportActionBar is used. The home arrow enabled
     * here is handled in onOptionsItemSelected.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(appUtils.getStringFromResource(this, R.string.new_channel));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initStatusBar();
    }

    private void initObjects() {
        appUtils = AppUtils.getInstance();
        mediaController = MediaController.getInstance();
        storeUserData = StoreUserData.getInstance();
        jsonParser = JSONParser.getInstance();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Falls back to "-1" when no country object exists. That is the same value the city branch of
     * onClick treats as not selectable.
     */
    private String getProperId() {
        return selectedCountry != null ? selectedCountry.getTextId() : "-1";
    }

    private String getProperGenre() {
        if (selectedGenre == null) {
            return "";
        }

        return selectedGenre.getProperName();
    }

    private String getProperGenreEn() {
        return selectedGenre == null ? "" : selectedGenre.getNameEng();
    }

    private String getProperGenreRu() {
        return selectedGenre == null ? "" : selectedGenre.getNameRus();
    }

    private String getProperLogo() {
        return selectedLogoUrl == null ? "" : selectedLogoUrl;
    }

    /**
     * Fills in default city and country objects when none was picked: city id "101" and country id
     * "102", each with empty names. Null subgenre strings become empty strings. The typed name is
     * used for both language names, the station id is "-1", and the logo falls back to an empty
     * string. The default objects are stored in the fields, so they stay selected after this call.
     */
    private RadioStation getRadioStation() {

        if (selectedCity == null) {
            selectedCity = new City("101", "", "");
        }

        if (selectedCountry == null) {
            selectedCountry = new Country();
            selectedCountry.setId("102");
            selectedCountry.setNameEng("");
            selectedCountry.setNameRus("");
        }

        if (selectedSubgenre == null) {
            selectedSubgenre = "";
        }

        if (selectedSubgenreRu == null) {
            selectedSubgenreRu = "";
        }

        final RadioStation radioStation = new RadioStation();
        radioStation.setIsJSON(true);
        radioStation.setStream(addRef.getText().toString());
        radioStation.setName_ru(addStationName.getText().toString());
        radioStation.setName_en(addStationName.getText().toString());
        radioStation.setDescr_en("");
        radioStation.setDescr_ru("");
        // Because of the defaults assigned above, selectedCountry is non-null by this point, so
        // the "none" fallback is not reached for the country id.
        radioStation.setCountryId(selectedCountry == null ? "none" : selectedCountry.getTextId());
        radioStation.setCitiesIds(selectCity == null ? "none" : selectedCity.getTextId());
        radioStation.setGenresIds(selectedGenre == null ? "none" : selectedGenre.getTextId());
        radioStation.setSubgenresIds(selectedSubGenre == null ? "none" : selectedSubGenre.getTextId());
        radioStation.setCitiesName(selectedCity.getNameEng());
        radioStation.setCitiesNameRu(selectedCity.getNameRus());
        radioStation.setCountriesName(selectedCountry.getNameEng());
        radioStation.setCountriesNameRu(selectedCountry.getNameRus());
        radioStation.setParsedSubGenresEn(selectedSubgenre);
        radioStation.setParsedSubGenresRu(selectedSubgenreRu);
        radioStation.setParsedGenresRu(getProperGenreRu());
        radioStation.setParsedGenresEn(getProperGenreEn());
        radioStation.setId("-1");
        radioStation.setLogo(getProperLogo());

        return radioStation;
    }

    /**
     * Updates the labels for one picker result and marks the form as changed. Choosing a country
     * resets the city label to "all" and clears the existing City object's id and names in place.
     * Choosing a genre resets the subgenre label to the gray "select" prompt, sets the old
     * Subgenre id to "-1" and clears both subgenre strings.
     */
    @Override
    public void dataSelected(final short type, final String data, final String ruData, final String engData) {

        switch (type) {
            case Constants.SELECTED_COUNTRY:
                somethingChanged = true;
                selectCountry.setText(data);
                selectCity.setText(appUtils.getStringFromResource(this, R.string.all));
                selectCountry.setTextColor(appUtils.getColorFromResource(this, R.color.green));

                if (selectedCity != null) {
                    selectedCity.setId("-1");
                    selectedCity.setNameEng("");
                    selectedCity.setNameRus("");
                }
                break;

            case Constants.SELECTED_CITY:
                somethingChanged = true;
                selectCity.setText(data);
                selectCity.setTextColor(appUtils.getColorFromResource(this, R.color.green));
                break;

            case Constants.SELECTED_GENRE:
                somethingChanged = true;
                selectGenre.setText(data);
                selectGenre.setTextColor(appUtils.getColorFromResource(this, R.color.green));

                selectSubgenre.setText(appUtils.getStringFromResource(this, R.string.select));
                selectSubgenre.setTextColor(appUtils.getColorFromResource(this, R.color.light_gray));

                if (selectedSubGenre != null) {
                    selectedSubGenre.setId("-1");
                }
                selectedSubgenre = null;
                selectedSubgenreRu = null;
                break;

            // Only this branch stores the display strings. When it is reached through
            // dataSelectedWithGenre, ruData is null, so selectedSubgenreRu becomes null and
            // getRadioStation later turns it into an empty string.
            case Constants.SELECTED_SUBGENRE:
                somethingChanged = true;
                selectedSubgenre = data;
                selectedSubgenreRu = ruData;
                selectSubgenre.setText(data);
                selectSubgenre.setTextColor(appUtils.getColorFromResource(this, R.color.green));
                break;
        }
    }

    /**
     * Any type other than SELECTED_GENRE is treated as a subgenre and cast to Subgenre. After the
     * model is stored, the label handling is delegated to dataSelected.
     */
    @Override
    public void dataSelectedWithGenre(final short type, final String data, final Model model) {

        if (type == Constants.SELECTED_GENRE) {
            selectedGenre = (Genre) model;
        }

        else {
            selectedSubGenre = (Subgenre) model;
        }

        dataSelected(type, data, null, null);
    }

    /**
     * Any type other than SELECTED_COUNTRY is treated as a city. The model's proper name becomes
     * the label text that dataSelected displays.
     */
    @Override
    public void dataSelectedWithLocation(final short type, final Model model) {

        if (type == Constants.SELECTED_COUNTRY) {
            selectedCountry = (Country) model;
        }

        else {
            selectedCity = (City) model;
        }

        dataSelected(type, model.getProperName(), null, null);
    }

    /**
     * The chosen logo URL replaces the current one and is later stored in the station. The
     * placeholder text is hidden once a logo is shown.
     */
    @Override
    public void imageFetched(final String selectedLogo) {
        selectedLogoUrl = selectedLogo;
        loadImage(selectedLogoUrl);
        logoText.setVisibility(View.GONE);
    }

    /**
     * Unbinding sets the view fields to null. The two MediaController registrations are removed so
     * that callbacks stop reaching this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        mediaController.removeObserverFromMyChannlesCallback();
        mediaController.removeImageFetchedCallback();
    }
}
