/*
 * Copies the views of the genres page layout into the matching fields of a GenresPageFragment and
 * clears them again. bind looks up each view by id in the source, casts it to the field's type and
 * stores it, then reads one color resource. unbind nulls the view fields, so bind must come first
 * and the target must not use the views after unbind.
 */
package fragments.pages;

import android.view.View;

import butterknife.ButterKnife;

import ru.talrario.pcradio.R;

public class GenresPageFragment$$ViewBinder<T extends fragments.pages.GenresPageFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails if the id is absent from source; the quoted text names the
   * field in that error, so a layout without one of these ids stops binding at that view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.download_container, "field 'downloadContainer'");
    target.downloadContainer = finder.castView(view, R.id.download_container, "field 'downloadContainer'");
    view = finder.findRequiredView(source, R.id.download_progress, "field 'downloadProgress'");
    target.downloadProgress = finder.castView(view, R.id.download_progress, "field 'downloadProgress'");
    view = finder.findRequiredView(source, R.id.text_progress, "field 'downloadProgressText'");
    target.downloadProgressText = finder.castView(view, R.id.text_progress, "field 'downloadProgressText'");
    view = finder.findRequiredView(source, R.id.expandable_list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.expandable_list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.empty_list, "field 'emptyList'");
    target.emptyList = finder.castView(view, R.id.empty_list, "field 'emptyList'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.header_for_refresh_list_view, "field 'headerForRefreshListView'");
    target.headerForRefreshListView = finder.castView(view, R.id.header_for_refresh_list_view, "field 'headerForRefreshListView'");
    view = finder.findRequiredView(source, R.id.header_for_refresh_content, "field 'headerForRefreshContent'");
    target.headerForRefreshContent = finder.castView(view, R.id.header_for_refresh_content, "field 'headerForRefreshContent'");
    // The color is read once from the resources of the context found for source. Being a plain
    // int, it is left as is by unbind.
    target.colorGreen = finder.getContext(source).getResources().getColor(R.color.green);
  }

  /**
   * Only the eight view fields are cleared; the fragment checks headerForRefreshContent for null
   * to tell whether its views are still bound.
   */
  @Override public void unbind(T target) {
    target.downloadContainer = null;
    target.downloadProgress = null;
    target.downloadProgressText = null;
    target.listView = null;
    target.emptyList = null;
    target.progress = null;
    target.headerForRefreshListView = null;
    target.headerForRefreshContent = null;
  }
}
