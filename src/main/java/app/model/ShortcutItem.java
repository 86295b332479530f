/*
 * Shortcut entry that keeps its label, launch intent and two possible icon sources: a named
 * drawable in another package or a stored bitmap. getIcon picks the source on first call and
 * caches the drawable, while the label is returned as given.
 */
package app.model;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ShortcutItem extends LabeledItem {

    /*--- Fields ---*/

    public Intent intent;
    public String iconResourceName;
    public String iconPackageName;
    public Bitmap bitmap;
    /**
     * packageResources resolves the named drawable; resources wraps the bitmap.
     */
    public Resources packageResources;
    public Resources resources;

    private String label;
    private Drawable icon;

    /*--- Constructor ---*/

    public ShortcutItem(Long id, String label, Intent intent, String iconResourceName,
                        String iconPackageName, Bitmap bitmap, Resources packageResources,
                        Resources resources) {
        super(id);

        this.label = label;
        this.intent = intent;
        this.iconResourceName = iconResourceName;
        this.iconPackageName = iconPackageName;
        this.bitmap = bitmap;
        this.packageResources = packageResources;
        this.resources = resources;
    }

    public ShortcutItem(String label, Intent intent, String iconResourceName, String iconPackageName,
                        Bitmap bitmap, Resources packageResources, Resources resources) {
        this.label = label;
        this.intent = intent;
        this.iconResourceName = iconResourceName;
        this.iconPackageName = iconPackageName;
        this.bitmap = bitmap;
        this.packageResources = packageResources;
        this.resources = resources;
    }

    /*--- Methods ---*/

    @Override
    public Drawable getIcon() {
        // The drawable is built once; later calls return the same object even if the icon fields
        // change.
        if (icon == null) {
            // A named icon needs both names; if either is missing, the bitmap is used, as for a
            // shortcut saved with only a bitmap.
            if (iconResourceName == null || iconPackageName == null) {
                // If has a bitmap.
                icon = new BitmapDrawable(resources, bitmap);
            } else {
                // If has a resource name.
                int id = packageResources.getIdentifier(iconResourceName, "drawable", iconPackageName);
                // getIdentifier returns 0 when the name is not found, for example after the
                // target app updates; the icon then falls back to the bitmap.
                icon = id == 0 ? new BitmapDrawable(resources, bitmap) : packageResources.getDrawable(id);
            }
        }

        return icon;
    }

    @Override
    public String getLabel() {
        return label;
    }

}
