/*
 * Finds the five views CountriesActivity relies on through the ButterKnife Finder, casting each to
 * the declared field type, and unbind nulls the same fields again. The activity can use them only
 * between these two calls.
 */
package activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.talrario.pcradio.R;

public class CountriesActivity$$ViewBinder<T extends CountriesActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail with the quoted field text, so every one of these
    // ids must exist in the source; statusBar is kept as a plain View.
    view = finder.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    target.statusBar = view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tool_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.empty_list, "field 'emptyList'");
    target.emptyList = finder.castView(view, R.id.empty_list, "field 'emptyList'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.search_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.search_list, "field 'listView'");
  }

  @Override
  public void unbind(T target) {
    target.statusBar = null;
    target.toolbar = null;
    target.emptyList = null;
    target.progress = null;
    target.listView = null;
  }
}
