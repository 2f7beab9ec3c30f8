/*
 * Connects the fragment's layout views to its fields and its close handler. bind looks up each
 * required view by id in the given source, casts it to the field's type and stores it on the
 * target. It also gives the close view a debounced listener that calls the target's onClick.
 * unbind nulls the same seven fields so the fragment keeps no view references. bind must run
 * before the fragment reads any of these fields.
 */
package fragments.alarm_pages.page_for_select;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.talrario.pcradio.R;

public class AllForSelectPageFragment$$ViewBinder<T extends AllForSelectPageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.emptyList = finder.castView(finder.findRequiredView(source, R.id.empty_list, "field 'emptyList'"), R.id.empty_list, "field 'emptyList'");
    target.progress = finder.castView(finder.findRequiredView(source, R.id.progress, "field 'progress'"), R.id.progress, "field 'progress'");
    target.listView = finder.castView(finder.findRequiredView(source, R.id.list_view, "field 'listView'"), R.id.list_view, "field 'listView'");
    View view;
    // The close view is fetched once into a local so the same instance fills the field and
    // receives the listener; the description names both uses in the error raised when the id is
    // missing.
    view = finder.findRequiredView(source, R.id.close, "field 'close' and method 'onClick'");
    target.close = finder.castView(view, R.id.close, "field 'close'");
    // The debouncing listener filters out repeated clicks that arrive in quick succession, so a
    // fast double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
    target.editText = finder.castView(finder.findRequiredView(source, R.id.editext, "field 'editText'"), R.id.editext, "field 'editText'");
    target.headerForRefreshListView = finder.castView(finder.findRequiredView(source, R.id.header_for_refresh_list_view, "field 'headerForRefreshListView'"), R.id.header_for_refresh_list_view, "field 'headerForRefreshListView'");
    target.headerForRefreshContent = finder.castView(finder.findRequiredView(source, R.id.header_for_refresh_content, "field 'headerForRefreshContent'"), R.id.header_for_refresh_content, "field 'headerForRefreshContent'");
  }

  /**
   * Nulling each bound field lets the fragment's null checks on headerForRefreshContent and
   * listView detect that its views are gone.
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
