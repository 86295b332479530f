package app.model;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for an app's icon that is already loaded, with its label and package name.
 */
public class DrawableEntry {

    /*--- Fields ---*/

    public Drawable icon;
    public String label;
    public String packageName;

    /*--- Constructor ---*/

    public DrawableEntry(Drawable icon, String label, String packageName) {
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
    }

}
