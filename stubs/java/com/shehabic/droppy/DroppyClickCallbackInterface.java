package com.shehabic.droppy;

import android.view.View;

/**
 * Stand-in for Droppy's DroppyClickCallbackInterface (the served Droppy 0.6.0 lacks the 3-argument
 * DroppyMenuItem, so the three Droppy types used are stand-ins): told which item was tapped.
 */
public interface DroppyClickCallbackInterface {

    /** @param id index of the tapped item, in the order the items were added */
    void call(View v, int id);
}
