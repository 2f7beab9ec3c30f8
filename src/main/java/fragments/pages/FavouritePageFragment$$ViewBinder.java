/*
 * Binds the favourites page's views and its green colour onto a FavouritePageFragment. bind finds
 * each required view by id in the source, casts it to its field's widget type and stores it, then
 * reads the colour through the source's context. unbind nulls the same nine view fields and leaves
 * colorGreen as it is.
 */
package fragments.pages;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import ru.talrario.pcradio.R;

/**
 * The bound T may be FavouritePageFragment or a subclass of it, so a subclass gets these fields
 * filled too.
 */
public class FavouritePageFragment$$ViewBinder<T extends FavouritePageFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, since each view is stored in its field right after
        // the cast.
        View view;
        // The quoted field name is only the text ButterKnife puts in its exception when the id is
        // missing or the view has another type.
        view = finder.findRequiredView(source, R.id.download_container, "field 'downloadContainer'");
        target.downloadContainer = finder.<RelativeLayout>castView(view, R.id.download_container, "field 'downloadContainer'");
        view = finder.findRequiredView(source, R.id.download_progress, "field 'downloadProgress'");
        target.downloadProgress = finder.<ProgressBar>castView(view, R.id.download_progress, "field 'downloadProgress'");
        view = finder.findRequiredView(source, R.id.text_progress, "field 'downloadProgressText'");
        target.downloadProgressText = finder.<TextView>castView(view, R.id.text_progress, "field 'downloadProgressText'");
        view = finder.findRequiredView(source, R.id.empty_list, "field 'emptyList'");
        target.emptyList = finder.<TextView>castView(view, R.id.empty_list, "field 'emptyList'");
        view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
        target.progress = finder.<ProgressBar>castView(view, R.id.progress, "field 'progress'");
        view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
        target.listView = finder.<ExpandableListView>castView(view, R.id.list_view, "field 'listView'");
        view = finder.findRequiredView(source, R.id.list_view_simple, "field 'listViewSimple'");
        target.listViewSimple = finder.<ListView>castView(view, R.id.list_view_simple, "field 'listViewSimple'");
        view = finder.findRequiredView(source, R.id.header_for_refresh_list_view, "field 'headerForRefreshListView'");
        target.headerForRefreshListView = finder.<PtrClassicFrameLayout>castView(view, R.id.header_for_refresh_list_view, "field 'headerForRefreshListView'");
        view = finder.findRequiredView(source, R.id.header_for_refresh_content, "field 'headerForRefreshContent'");
        target.headerForRefreshContent = finder.<PtrClassicFrameLayout>castView(view, R.id.header_for_refresh_content, "field 'headerForRefreshContent'");
        // The colour needs a Context, which the finder takes from whatever source the views came
        // from.
        Context context = finder.getContext(source);
        target.colorGreen = context.getResources().getColor(R.color.green);
    }

    @Override
    public void unbind(T target) {
        // Once these fields are null, the fragment's null checks on them, as in updateProgress,
        // skip the view updates.
        target.downloadContainer = null;
        target.downloadProgress = null;
        target.downloadProgressText = null;
        target.emptyList = null;
        target.progress = null;
        target.listView = null;
        target.listViewSimple = null;
        target.headerForRefreshListView = null;
        target.headerForRefreshContent = null;
    }
}
