/*
 * Connects the alarm page layout to PageAlarmFragment. bind looks up five views by id and stores
 * them in the fragment's fields, then gives five label views click listeners that all forward to
 * the fragment's single onClick handler, which tells them apart by view id. unbind clears only the
 * stored fields.
 */
package fragments.alarm_pages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.talrario.pcradio.R;

@SuppressWarnings("ALL")
public class PageAlarmFragment$$ViewBinder<T extends PageAlarmFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView raises an error naming the given field or method when the id is missing from
   * source, so the layout must contain all ten ids. castView then casts each found view to the
   * type of the field it is assigned to.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.time_value, "field 'timeValue'");
    target.timeValue = finder.castView(view, R.id.time_value, "field 'timeValue'");
    view = finder.findRequiredView(source, R.id.channel_value, "field 'channelValue'");
    target.channelValue = finder.castView(view, R.id.channel_value, "field 'channelValue'");
    view = finder.findRequiredView(source, R.id.repeat_value, "field 'repeatValue'");
    target.repeatValue = finder.castView(view, R.id.repeat_value, "field 'repeatValue'");
    view = finder.findRequiredView(source, R.id.volume_value, "field 'volumeValue'");
    target.volumeValue = finder.castView(view, R.id.volume_value, "field 'volumeValue'");
    view = finder.findRequiredView(source, R.id.alarm_switch, "field 'alarmSwitch'");
    target.alarmSwitch = finder.castView(view, R.id.alarm_switch, "field 'alarmSwitch'");
    view = finder.findRequiredView(source, R.id.alarm_text, "method 'onClick'");
    // DebouncingOnClickListener lets one click through and ignores further clicks until the main
    // thread has run again, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.time_text, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.channel_text, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.repeat_text, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.volume_text, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * The click listeners set in bind stay on their views; only the five field references are
   * dropped.
   */
  @Override public void unbind(T target) {
    target.timeValue = null;
    target.channelValue = null;
    target.repeatValue = null;
    target.volumeValue = null;
    target.alarmSwitch = null;
  }
}
