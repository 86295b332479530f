package app.model;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for an icon that is already loaded, with its label and subtitle.
 */
public class DrawableEntry {

    /*--- Fields ---*/

    public Drawable icon;
    public String label;
    public String subtitle;

    /*--- Constructor ---*/

    public DrawableEntry(Drawable icon, String label, String subtitle) {
        this.icon = icon;
        this.label = label;
        this.subtitle = subtitle;
    }

}
