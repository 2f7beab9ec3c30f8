package com.shehabic.droppy;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Droppy's DroppyMenuItemInterface (see DroppyClickCallbackInterface for why): an
 * entry of a {@link DroppyMenuPopup}.
 */
public interface DroppyMenuItemInterface {

    /** Makes the view that shows this entry in the popup list. */
    View render(Context context);
}
