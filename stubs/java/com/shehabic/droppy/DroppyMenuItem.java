/*
 * Each render call builds a new TextView, padded 12dp on every side with a 12dp gap before the
 * icon and its text centred vertically.
 */
package com.shehabic.droppy;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for Droppy's DroppyMenuItem (see DroppyClickCallbackInterface for why): a title with an
 * icon on its left, the text in the given colour.
 */
public class DroppyMenuItem implements DroppyMenuItemInterface {

    private final String title;
    private final int iconRes;
    private final int colorRes;

    public DroppyMenuItem(String title, int iconRes, int colorRes) {
        this.title = title;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
    }

    @Override
    public View render(Context context) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        TextView view = new TextView(context);
        view.setText(title);
        view.setTextColor(context.getResources().getColor(colorRes));
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        view.setCompoundDrawablePadding(padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
