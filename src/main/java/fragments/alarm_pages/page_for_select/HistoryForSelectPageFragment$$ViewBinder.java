/*
 * Binds seven views of the history fragment's layout by resource id into the fragment's
 * package-private fields, and sends clicks on the close view to the fragment's onClick. unbind
 * later clears the same seven fields, so the fragment no longer holds those views.
 */
package fragments.alarm_pages.page_for_select;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import ru.talrario.pcradio.R;

public class HistoryForSelectPageFragment$$ViewBinder<T extends HistoryForSelectPageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when source has no view with this id. The quoted text names the field
    // in that failure message.
    view = finder.findRequiredView(source, R.id.empty_list, "field 'emptyList'");
    target.emptyList = finder.castView(view, R.id.empty_list, "field 'emptyList'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.close, "field 'close' and method 'onClick'");
    target.close = finder.castView(view, R.id.close, "field 'close'");
    // DebouncingOnClickListener drops a click that arrives right after another, so rapid taps on
    // close reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.editext, "field 'editText'");
    target.editText = finder.castView(view, R.id.editext, "field 'editText'");
    view = finder.findRequiredView(source, R.id.header_for_refresh_list_view, "field 'headerForRefreshListView'");
    target.headerForRefreshListView = finder.castView(view, R.id.header_for_refresh_list_view, "field 'headerForRefreshListView'");
    view = finder.findRequiredView(source, R.id.header_for_refresh_content, "field 'headerForRefreshContent'");
    target.headerForRefreshContent = finder.castView(view, R.id.header_for_refresh_content, "field 'headerForRefreshContent'");
  }

  /**
   * Must mirror bind: every field set there is nulled here, so a field added to bind needs a
   * matching line here.
   */
  @Override public void unbind(T target) {
    target.emptyList = null;
    target.progress = null;
    target.listView = null;
    target.close = null;
    target.editText = null;
    target.headerForRefreshListView = null;
    target.headerForRefreshContent = null;
  }
}
