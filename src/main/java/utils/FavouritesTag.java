/*
 * Keeps a list item view together with its star image view so both can be passed as one object,
 * and either can be replaced through its setter.
 */
package utils;

import android.view.View;
import android.widget.ImageView;

public class FavouritesTag {

    private View currItem;
    private ImageView star;

    public FavouritesTag(View currItem, ImageView star) {
        this.currItem = currItem;
        this.star = star;
    }

    public View getCurrItem() {
        return currItem;
    }

    public void setCurrItem(View currItem) {
        this.currItem = currItem;
    }

    public ImageView getStar() {
        return star;
    }

    public void setStar(ImageView star) {
        this.star = star;
    }
}
