/*
 * A TextView that always reports itself as focused and ignores any loss of focus. Behaviour that
 * TextView ties to focus, such as marquee scrolling of ellipsized text, therefore keeps running.
 */
package views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView{
    // constructors
    public ScrollingTextView(Context context) {
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
    }

    // so that the text view always appears focused
    public boolean isFocused() {
        return true;
    }

    /**
     * Only focus gains reach TextView. A loss is dropped, so the view never updates itself as
     * unfocused.
     */
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if(focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    /**
     * Same rule for window focus: losing window focus is never passed on, so focus-driven
     * behaviour is not paused.
     */
    public void onWindowFocusChanged(boolean focused) {
        if(focused) {
            super.onWindowFocusChanged(focused);
        }
    }
}
