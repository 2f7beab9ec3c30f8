/*
 * Connects GenresActivity's annotated fields to its layout. bind finds each required view by id in
 * the source, casts it to the field type and stores it. It also routes item clicks on the list to
 * target.onItemClick with the same arguments. unbind clears all five fields, which is why the
 * activity checks listView for null before touching views.
 */
package activities;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import ru.talrario.pcradio.R;

public class GenresActivity$$ViewBinder<T extends GenresActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    target.statusBar = view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.tool_bar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.empty_list, "field 'emptyList'");
    target.emptyList = finder.castView(view, R.id.empty_list, "field 'emptyList'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.search_list, "field 'listView' and method 'onItemClick'");
    target.listView = finder.castView(view, R.id.search_list, "field 'listView'");
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(parent, itemView, position, id);
      }
    });
  }

  @Override public void unbind(T target) {
    target.statusBar = null;
    target.toolbar = null;
    target.emptyList = null;
    target.progress = null;
    target.listView = null;
  }
}
