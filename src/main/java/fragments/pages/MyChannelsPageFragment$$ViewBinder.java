/*
 * Connects a MyChannelsPageFragment to its seven views and disconnects it again. bind looks each
 * view up by id in source and casts it to the type of the matching field, while unbind sets the
 * same seven fields back to null.
 */
package fragments.pages;

import android.view.View;

import butterknife.ButterKnife;

import ru.talrario.pcradio.R;

public class MyChannelsPageFragment$$ViewBinder<T extends fragments.pages.MyChannelsPageFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair first finds the view, failing with a message that names the field if the id is
   * absent from source, then casts it to the field's type. The quoted names appear only in those
   * messages, so renaming a field means updating its string too.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.add_channel, "field 'addChannelFromContent'");
    target.addChannelFromContent = finder.castView(view, R.id.add_channel, "field 'addChannelFromContent'");
    view = finder.findRequiredView(source, R.id.add_channel_logo, "field 'addChannelLogo'");
    target.addChannelLogo = finder.castView(view, R.id.add_channel_logo, "field 'addChannelLogo'");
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
  }

  /**
   * Nulling these fields lets the fragment tell that its views are gone, as its null checks on the
   * two refresh containers do.
   */
  @Override public void unbind(T target) {
    target.addChannelFromContent = null;
    target.addChannelLogo = null;
    target.emptyList = null;
    target.progress = null;
    target.listView = null;
    target.headerForRefreshListView = null;
    target.headerForRefreshContent = null;
  }
}
