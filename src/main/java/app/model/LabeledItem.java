/*
 * Base for items that supply an icon and a label; the id given to the constructor is not stored.
 */
package app.model;

import android.graphics.drawable.Drawable;

public abstract class LabeledItem extends Item {

    /*--- Constructor ---*/

    LabeledItem() {
    }

    LabeledItem(Long id) {
    }

    /*--- Methods ---*/

    public abstract Drawable getIcon();

    public abstract String getLabel();

}
