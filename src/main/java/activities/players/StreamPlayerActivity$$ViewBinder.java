/*
 * Connects StreamPlayerActivity to its layout for ButterKnife. bind looks up each required view by
 * id in the source, casts it into the matching target field, and gives five of them debouncing
 * click listeners that all forward to target.onClickViewAbove. Star and play are both stored and
 * clickable, while back arrow, menu and record are only clickable. unbind clears the ten stored
 * fields so the activity no longer holds those views. Each description string names the field or
 * method that the Finder reports when a lookup or cast fails.
 */
package activities.players;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.talrario.pcradio.R;

public class StreamPlayerActivity$$ViewBinder<T extends activities.players.StreamPlayerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout without one of these ids fails here instead of leaving a
   * null field behind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    target.statusBar = finder.castView(view, R.id.status_bar, "field 'statusBar'");
    view = finder.findRequiredView(source, R.id.player_main_background, "field 'mainBackground'");
    target.mainBackground = finder.castView(view, R.id.player_main_background, "field 'mainBackground'");
    view = finder.findRequiredView(source, R.id.main_logo_image, "field 'mainLogoImage'");
    target.mainLogoImage = finder.castView(view, R.id.main_logo_image, "field 'mainLogoImage'");
    view = finder.findRequiredView(source, R.id.radio_station_name, "field 'radioStationNameText'");
    target.radioStationNameText = finder.castView(view, R.id.radio_station_name, "field 'radioStationNameText'");
    view = finder.findRequiredView(source, R.id.artist_info_switcher, "field 'artistInfoSwitcher'");
    target.artistInfoSwitcher = finder.castView(view, R.id.artist_info_switcher, "field 'artistInfoSwitcher'");
    view = finder.findRequiredView(source, R.id.name_info_switcher, "field 'nameInfoSwitcher'");
    target.nameInfoSwitcher = finder.castView(view, R.id.name_info_switcher, "field 'nameInfoSwitcher'");
    view = finder.findRequiredView(source, R.id.change_volume, "field 'changeVolume'");
    target.changeVolume = finder.castView(view, R.id.change_volume, "field 'changeVolume'");
    view = finder.findRequiredView(source, R.id.star_in_player, "field 'star' and method 'onClickViewAbove'");
    target.star = finder.castView(view, R.id.star_in_player, "field 'star'");
    // The debouncing listener collapses rapid repeated taps, and onClickViewAbove picks the action
    // by switching on the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClickViewAbove(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.play_in_player, "field 'play' and method 'onClickViewAbove'");
    target.play = finder.castView(view, R.id.play_in_player, "field 'play'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClickViewAbove(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sliding_menu_layout, "field 'slidingMenu'");
    target.slidingMenu = finder.castView(view, R.id.sliding_menu_layout, "field 'slidingMenu'");
    // These three views are looked up only to attach the click forwarder, so unbind has no field
    // of theirs to clear.
    view = finder.findRequiredView(source, R.id.arrow_back_content, "method 'onClickViewAbove'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClickViewAbove(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.open_menu_content, "method 'onClickViewAbove'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClickViewAbove(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.record_in_player, "method 'onClickViewAbove'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClickViewAbove(p0);
      }
    });
  }

  /**
   * Only the ten fields assigned in bind are nulled, and the listeners stay on the old views.
   * Because they capture target, they keep a reference to the activity.
   */
  @Override public void unbind(T target) {
    target.statusBar = null;
    target.mainBackground = null;
    target.mainLogoImage = null;
    target.radioStationNameText = null;
    target.artistInfoSwitcher = null;
    target.nameInfoSwitcher = null;
    target.changeVolume = null;
    target.star = null;
    target.play = null;
    target.slidingMenu = null;
  }
}
