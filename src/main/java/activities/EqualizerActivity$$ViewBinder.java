/*
 * Connects EqualizerActivity's annotated fields and click handler to its views. bind looks up each
 * required view by id in the source, casts it where the field type needs it, and stores it on the
 * target. It also attaches listeners so that clicks on the reset and toggle views reach
 * target.onClick.
 */
package activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.talrario.pcradio.R;

public class EqualizerActivity$$ViewBinder<T extends EqualizerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    target.statusBar = view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tool_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toggle_on_image, "field 'toggleOnImage'");
    target.toggleOnImage = finder.castView(view, R.id.toggle_on_image, "field 'toggleOnImage'");
    view = finder.findRequiredView(source, R.id.toggle_off_image, "field 'toggleOffImage'");
    target.toggleOffImage = finder.castView(view, R.id.toggle_off_image, "field 'toggleOffImage'");
    view = finder.findRequiredView(source, R.id.reset_button, "method 'onClick'");
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick, so a quick
    // double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.toggle_equalizer, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Only the four field references are cleared. The click listeners attached in bind stay on their
   * views.
   */
  @Override public void unbind(T target) {
    target.statusBar = null;
    target.toolbar = null;
    target.toggleOnImage = null;
    target.toggleOffImage = null;
  }
}
