/*
 * Builder collects the items, then build wraps them in a modal ListPopupWindow whose adapter
 * renders a fresh view for every row, and sets the popup's width to the widest item measured
 * without constraints. Tapping a row dismisses the popup before the callback gets the row's
 * position. Unless triggerOnAnchorClick was turned off, build also replaces the anchor's click
 * listener.
 */
package com.shehabic.droppy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Droppy's DroppyMenuPopup (see DroppyClickCallbackInterface for why): a popup list
 * anchored at a view; tapping an item closes it and reports the item's index.
 */
public class DroppyMenuPopup {

    private final ListPopupWindow popup;

    private DroppyMenuPopup(ListPopupWindow popup) {
        this.popup = popup;
    }

    public void show() {
        popup.show();
    }

    public static class Builder {

        private final Context context;
        private final View anchor;
        private final List<DroppyMenuItemInterface> items = new ArrayList<>();
        private DroppyClickCallbackInterface onClick;
        private boolean triggerOnAnchorClick = true;

        public Builder(Context context, View anchor) {
            this.context = context;
            this.anchor = anchor;
        }

        /** Whether a click on the anchor shows the popup. */
        public Builder triggerOnAnchorClick(boolean trigger) {
            triggerOnAnchorClick = trigger;
            return this;
        }

        public Builder addMenuItem(DroppyMenuItemInterface item) {
            items.add(item);
            return this;
        }

        public Builder setOnClick(DroppyClickCallbackInterface onClick) {
            this.onClick = onClick;
            return this;
        }

        public DroppyMenuPopup build() {
            final ListPopupWindow popup = new ListPopupWindow(context);
            popup.setAnchorView(anchor);
            popup.setModal(true);
            popup.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return items.size();
                }

                @Override
                public Object getItem(int position) {
                    return items.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return items.get(position).render(context);
                }
            });
            int width = 0;
            for (DroppyMenuItemInterface item : items) {
                View view = item.render(context);
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                width = Math.max(width, view.getMeasuredWidth());
            }
            popup.setContentWidth(width);
            popup.setOnItemClickListener((parent, view, position, id) -> {
                popup.dismiss();
                if (onClick != null) {
                    onClick.call(view, position);
                }
            });
            if (triggerOnAnchorClick) {
                anchor.setOnClickListener(v -> popup.show());
            }
            return new DroppyMenuPopup(popup);
        }
    }
}
