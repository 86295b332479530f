/*
 * App entry for a list: it holds a component by package and class plus its ResolveInfo, and it
 * loads the icon and label from the package manager on first call, then caches them.
 */
package app.model;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class AppItem extends LabeledItem {

    /*--- Fields ---*/

    public String packageName;
    public String className;
    public ResolveInfo info;
    public PackageManager packageManager;

    private Drawable icon;
    private String label;

    /*--- Constructor ---*/

    public AppItem(Long id, String packageName, String className, ResolveInfo info,
                   PackageManager packageManager) {
        super(id);

        this.packageName = packageName;
        this.className = className;
        this.info = info;
        this.packageManager = packageManager;
    }

    /**
     * Without an id, this goes through the no-argument LabeledItem constructor.
     */
    public AppItem(String packageName, String className, ResolveInfo info, PackageManager packageManager) {
        this.packageName = packageName;
        this.className = className;
        this.info = info;
        this.packageManager = packageManager;
    }

    /*--- Methods ---*/

    @Override
    public Drawable getIcon() {
        if (icon == null)
            icon = info.loadIcon(packageManager);

        return icon;
    }

    @Override
    public String getLabel() {
        // loadLabel returns a CharSequence; it is turned into a String once and kept.
        if (label == null)
            label = info.loadLabel(packageManager).toString();

        return label;
    }

}
