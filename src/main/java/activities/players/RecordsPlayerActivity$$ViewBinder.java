/*
 * Connects RecordsPlayerActivity's layout to its fields and its click handler. bind looks up each
 * view by id in source, casts it to the field's type and stores it on target. For the seven
 * clickable ids, it also attaches a debouncing listener that passes the view to onClickViewAbove.
 * The description strings only feed the error raised when a required view is missing or has the
 * wrong type. bind must run after the content view is set, and unbind clears the eleven view
 * fields.
 */
package activities.players;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import ru.talrario.pcradio.R;

public class RecordsPlayerActivity$$ViewBinder<T extends RecordsPlayerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each step reuses the local view, so each field assignment and setOnClickListener call must
   * come right after the findRequiredView call for the same id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    target.statusBar = finder.castView(view, R.id.status_bar, "field 'statusBar'");
    view = finder.findRequiredView(source, R.id.player_main_background, "field 'mainBackground'");
    target.mainBackground = finder.castView(view, R.id.player_main_background, "field 'mainBackground'");
    // next_in_player both fills a field and gets a listener from the same looked-up view, so its
    // message names both the field and the method.
    view = finder.findRequiredView(source, R.id.next_in_player, "field 'nextPlay' and method 'onClickViewAbove'");
    target.nextPlay = finder.castView(view, R.id.next_in_player, "field 'nextPlay'");
    // DebouncingOnClickListener ignores taps that arrive before the previous tap's reset is posted
    // back to the main thread, so a fast double tap calls onClickViewAbove once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickViewAbove(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.repeat_player, "field 'repeat' and method 'onClickViewAbove'");
    target.repeat = finder.castView(view, R.id.repeat_player, "field 'repeat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickViewAbove(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.shuffle_player, "field 'shuffle' and method 'onClickViewAbove'");
    target.shuffle = finder.castView(view, R.id.shuffle_player, "field 'shuffle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickViewAbove(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.prev_in_player, "field 'prevPlay' and method 'onClickViewAbove'");
    target.prevPlay = finder.castView(view, R.id.prev_in_player, "field 'prevPlay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickViewAbove(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_logo_image, "field 'mainLogoImage'");
    target.mainLogoImage = finder.castView(view, R.id.main_logo_image, "field 'mainLogoImage'");
    view = finder.findRequiredView(source, R.id.radio_station_name, "field 'radioStationNameText'");
    target.radioStationNameText = finder.castView(view, R.id.radio_station_name, "field 'radioStationNameText'");
    view = finder.findRequiredView(source, R.id.change_volume, "field 'changeVolume'");
    target.changeVolume = finder.castView(view, R.id.change_volume, "field 'changeVolume'");
    view = finder.findRequiredView(source, R.id.play_in_player, "field 'play' and method 'onClickViewAbove'");
    target.play = finder.castView(view, R.id.play_in_player, "field 'play'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickViewAbove(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sliding_menu_layout, "field 'slidingMenu'");
    target.slidingMenu = finder.castView(view, R.id.sliding_menu_layout, "field 'slidingMenu'");
    // arrow_back_content and open_menu_content have no field; they are looked up only to attach
    // listeners, and onClickViewAbove tells them apart by view id.
    view = finder.findRequiredView(source, R.id.arrow_back_content, "method 'onClickViewAbove'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickViewAbove(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.open_menu_content, "method 'onClickViewAbove'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickViewAbove(p0);
      }
    });
  }

  /**
   * Nulls every field that bind set. The listeners stay on the views, and arrow_back_content and
   * open_menu_content have no field to clear.
   */
  @Override public void unbind(T target) {
    target.statusBar = null;
    target.mainBackground = null;
    target.nextPlay = null;
    target.repeat = null;
    target.shuffle = null;
    target.prevPlay = null;
    target.mainLogoImage = null;
    target.radioStationNameText = null;
    target.changeVolume = null;
    target.play = null;
    target.slidingMenu = null;
  }
}
