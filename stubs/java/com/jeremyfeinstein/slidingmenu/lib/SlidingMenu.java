package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu:library, not served by any registry):
 * the menu layout is inflated as a child docked to the left or right edge, shown and hidden by
 * toggle(). It does not slide, drag, scale or fade, so the settings for those have nothing to do.
 */
public class SlidingMenu extends RelativeLayout {

    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;

    private boolean right;
    private int behindWidth = LayoutParams.MATCH_PARENT;
    private View menu;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** RIGHT docks the menu to the right edge, anything else to the left. */
    public void setMode(int mode) {
        right = mode == RIGHT;
        layoutMenu();
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setSlidingEnabled(boolean enabled) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    /**
     * Inflates the menu layout as a hidden child, replacing an earlier menu.
     */
    public void setMenu(int layoutRes) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        menu.setVisibility(menuShowing ? VISIBLE : GONE);
        addView(menu);
        layoutMenu();
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        layoutMenu();
    }

    public View getMenu() {
        return menu;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle(boolean animate) {
        menuShowing = !menuShowing;
        if (menu != null) {
            menu.setVisibility(menuShowing ? VISIBLE : GONE);
            menu.bringToFront();
        }
    }

    private void layoutMenu() {
        if (menu != null) {
            LayoutParams params = new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT);
            params.addRule(right ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
            menu.setLayoutParams(params);
        }
    }
}
