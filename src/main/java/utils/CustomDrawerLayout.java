/*
 * A DrawerLayout that adds no behaviour of its own: each constructor hands its arguments unchanged
 * to the matching DrawerLayout constructor.
 */
package utils;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The main screen's drawer layout; NavigationDrawerFragment opens and closes it.
 */
public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    /**
     * The two-argument form is the one the layout inflater calls when the view is declared in XML.
     */
    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
