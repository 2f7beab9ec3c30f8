/*
 * Copies each required view from the settings layout into the matching package-visible field of a
 * SettingsFragment, and clears those fields again on unbind. SettingsFragment.onCreateView reaches
 * this binder through ButterKnife.bind(this, v), with the inflated view as the source. The field
 * names in the strings are used only in error messages when a lookup fails.
 */
package fragments;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.talrario.pcradio.R;

/**
 * Maps the views from the layout to the corresponding fields.
 */
public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Each view is fetched with findRequiredView, which fails with an error naming the field if
     * the id is absent. castView then casts the view to the field's declared type; for example,
     * R.id.sound_image becomes the ImageView soundImage. All twelve ids must exist in the inflated
     * layout, or binding stops at the first missing one.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.premiumSettingsItem = finder.castView(finder.findRequiredView(source, R.id.premium_settings_item, "field 'premiumSettingsItem'"), R.id.premium_settings_item, "field 'premiumSettingsItem'");
        target.alwaysConnectImage = finder.castView(finder.findRequiredView(source, R.id.always_connect_image, "field 'alwaysConnectImage'"), R.id.always_connect_image, "field 'alwaysConnectImage'");
        target.soundImage = finder.castView(finder.findRequiredView(source, R.id.sound_image, "field 'soundImage'"), R.id.sound_image, "field 'soundImage'");
        target.interfaceImage = finder.castView(finder.findRequiredView(source, R.id.interface_image, "field 'interfaceImage'"), R.id.interface_image, "field 'interfaceImage'");
        target.interfaceLocaleImage = finder.castView(finder.findRequiredView(source, R.id.interface_locale_image, "field 'interfaceLocaleImage'"), R.id.interface_locale_image, "field 'interfaceLocaleImage'");
        target.rememberStationImage = finder.castView(finder.findRequiredView(source, R.id.remember_station_image, "field 'rememberStationImage'"), R.id.remember_station_image, "field 'rememberStationImage'");
        target.dividerTrackText = finder.castView(finder.findRequiredView(source, R.id.divide_track_text, "field 'dividerTrackText'"), R.id.divide_track_text, "field 'dividerTrackText'");
        target.bufferText = finder.castView(finder.findRequiredView(source, R.id.settings_buffer_text, "field 'bufferText'"), R.id.settings_buffer_text, "field 'bufferText'");
        target.alwaysConnectText = finder.castView(finder.findRequiredView(source, R.id.always_connect_text, "field 'alwaysConnectText'"), R.id.always_connect_text, "field 'alwaysConnectText'");
        target.rememberStationItem = finder.castView(finder.findRequiredView(source, R.id.remember_station_item, "field 'rememberStationItem'"), R.id.remember_station_item, "field 'rememberStationItem'");
        target.rememberStationText = finder.castView(finder.findRequiredView(source, R.id.remember_station_text, "field 'rememberStationText'"), R.id.remember_station_text, "field 'rememberStationText'");
        target.interfaceText = finder.castView(finder.findRequiredView(source, R.id.interface_text, "field 'interfaceText'"), R.id.interface_text, "field 'interfaceText'");
    }

    /**
     * Sets all twelve bound fields to null so the fragment no longer holds the views; code that
     * reads these fields afterwards gets null.
     */
    @Override
    public void unbind(T target) {
        target.premiumSettingsItem = null;
        target.alwaysConnectImage = null;
        target.soundImage = null;
        target.interfaceImage = null;
        target.interfaceLocaleImage = null;
        target.rememberStationImage = null;
        target.dividerTrackText = null;
        target.bufferText = null;
        target.alwaysConnectText = null;
        target.rememberStationItem = null;
        target.rememberStationText = null;
        target.interfaceText = null;
    }
}
