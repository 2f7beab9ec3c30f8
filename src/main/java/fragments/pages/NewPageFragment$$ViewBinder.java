/*
 * Connects the fragment's view fields to an inflated layout: bind finds each required view by id,
 * casts it to the field's declared type and stores it on the target, then loads the green color
 * from the source's resources. unbind sets the eight view fields back to null, which the
 * fragment's null checks rely on after teardown, while colorGreen keeps its value.
 */
package fragments.pages;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import ru.talrario.pcradio.R;

/**
 * The type parameter lets the same binder fill any subclass of the fragment, because each
 * assignment only needs the fields declared on NewPageFragment.
 */
public class NewPageFragment$$ViewBinder<T extends NewPageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted text names the field, so a missing view or a failed cast can be reported against
    // the field it was meant for. Each lookup is independent of the others, so the order here does
    // not matter.
    view = finder.findRequiredView(source, R.id.download_container, "field 'downloadContainer'");
    target.downloadContainer = finder.castView(view, R.id.download_container, "field 'downloadContainer'");
    view = finder.findRequiredView(source, R.id.download_progress, "field 'downloadProgress'");
    target.downloadProgress = finder.castView(view, R.id.download_progress, "field 'downloadProgress'");
    view = finder.findRequiredView(source, R.id.text_progress, "field 'downloadProgressText'");
    target.downloadProgressText = finder.castView(view, R.id.text_progress, "field 'downloadProgressText'");
    view = finder.findRequiredView(source, R.id.empty_list, "field 'emptyList'");
    target.emptyList = finder.castView(view, R.id.empty_list, "field 'emptyList'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.header_for_refresh_list_view, "field 'headerForRefreshListView'");
    target.headerForRefreshListView = finder.castView(view, R.id.header_for_refresh_list_view, "field 'headerForRefreshListView'");
    view = finder.findRequiredView(source, R.id.header_for_refresh_content, "field 'headerForRefreshContent'");
    target.headerForRefreshContent = finder.castView(view, R.id.header_for_refresh_content, "field 'headerForRefreshContent'");
    // The context comes from the same source as the views. Resources.getColor(int) returns a
    // packed ARGB int, which the fragment later uses as a color filter on its download bar.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.colorGreen = res.getColor(R.color.green);
  }

  @Override public void unbind(T target) {
    target.downloadContainer = null;
    target.downloadProgress = null;
    target.downloadProgressText = null;
    target.emptyList = null;
    target.progress = null;
    target.listView = null;
    target.headerForRefreshListView = null;
    target.headerForRefreshContent = null;
  }
}
