/*
 * Binds the add-channel form's views to the activity's fields. bind looks up sixteen views by id
 * in source and stores them on the target. It attaches a click listener to six of them, and each
 * one forwards the click to the target's single onClick method. unbind sets the same sixteen
 * fields back to null, so the activity stops holding its views after it is torn down. Every lookup
 * is done with findRequiredView, so the layout must contain each id that is listed.
 */
package activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.talrario.pcradio.R;

/**
 * ButterKnife view binder for AddToMyChannelsActivity. The bound fields have package access, so
 * this class must stay in the same package as the activity.
 */
public class AddToMyChannelsActivity$$ViewBinder<T extends AddToMyChannelsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs the lookups in a fixed sequence against source, which here is the activity itself. An id
   * missing from the inflated layout makes findRequiredView fail with an error that quotes the
   * description string, so that string names both the field and the method it feeds.
   */
  @Override public void bind(final ButterKnife.Finder finder,  final T target, Object source) {
    View view;
    // The looked-up view is kept in the local variable so that the same instance can be cast into
    // the field and also receive the click listener, without a second lookup.
    view = finder.findRequiredView(source, R.id.add_channel_icon, "field 'channelIcon' and method 'onClick'");
    target.channelIcon = finder.castView(view, R.id.add_channel_icon, "field 'channelIcon'");
    // A debouncing listener filters out quick repeated taps. Without it, a double tap could start
    // the same picker activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.logoText = finder.castView(finder.findRequiredView(source, R.id.add_logo_text, "field 'logoText'"), R.id.add_logo_text, "field 'logoText'");
    // No castView is needed here, because the statusBar field is declared as a plain View.
    target.statusBar = finder.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'"), R.id.tool_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.sel_genre, "field 'selectGenre' and method 'onClick'");
    target.selectGenre = finder.castView(view, R.id.sel_genre, "field 'selectGenre'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.sel_subgenre, "field 'selectSubgenre' and method 'onClick'");
    target.selectSubgenre = finder.castView(view, R.id.sel_subgenre, "field 'selectSubgenre'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.sel_country, "field 'selectCountry' and method 'onClick'");
    target.selectCountry = finder.castView(view, R.id.sel_country, "field 'selectCountry'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.sel_city, "field 'selectCity' and method 'onClick'");
    target.selectCity = finder.castView(view, R.id.sel_city, "field 'selectCity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.addStationName = finder.castView(finder.findRequiredView(source, R.id.add_chanel_radio_name, "field 'addStationName'"), R.id.add_chanel_radio_name, "field 'addStationName'");
    target.addRef = finder.castView(finder.findRequiredView(source, R.id.add_ref_channel, "field 'addRef'"), R.id.add_ref_channel, "field 'addRef'");
    view = finder.findRequiredView(source, R.id.add_channel_button, "field 'button' and method 'onClick'");
    target.button = finder.castView(view, R.id.add_channel_button, "field 'button'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.genres = finder.castView(finder.findRequiredView(source, R.id.genres_layout, "field 'genres'"), R.id.genres_layout, "field 'genres'");
    target.subgenres = finder.castView(finder.findRequiredView(source, R.id.channel_subgenre_layout, "field 'subgenres'"), R.id.channel_subgenre_layout, "field 'subgenres'");
    target.country = finder.castView(finder.findRequiredView(source, R.id.channel_country_layout, "field 'country'"), R.id.channel_country_layout, "field 'country'");
    target.city = finder.castView(finder.findRequiredView(source, R.id.channel_city_layout, "field 'city'"), R.id.channel_city_layout, "field 'city'");
    target.mainTop = finder.castView(finder.findRequiredView(source, R.id.main_top, "field 'mainTop'"), R.id.main_top, "field 'mainTop'");
  }

  /**
   * Clears exactly the fields that bind assigned. It does not detach the click listeners, which
   * stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.channelIcon = null;
    target.logoText = null;
    target.statusBar = null;
    target.toolbar = null;
    target.selectGenre = null;
    target.selectSubgenre = null;
    target.selectCountry = null;
    target.selectCity = null;
    target.addStationName = null;
    target.addRef = null;
    target.button = null;
    target.genres = null;
    target.subgenres = null;
    target.country = null;
    target.city = null;
    target.mainTop = null;
  }
}
