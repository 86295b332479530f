/*
 * Wraps a ResolveInfo with its PackageManager and loads the icon and label only on first request,
 * caching each; later calls return the cached objects without asking the package manager again.
 */
package app.model;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class LazyAppInfo {

    /*--- Fields ---*/

    public ResolveInfo info;
    public PackageManager packageManager;

    private Drawable icon;
    private String label;

    /*--- Constructor ---*/

    public LazyAppInfo(ResolveInfo info, PackageManager packageManager) {
        this.info = info;
        this.packageManager = packageManager;
    }

    /*--- Methods ---*/

    public Drawable getIcon() {
        if (icon == null)
            icon = info.loadIcon(packageManager);

        return icon;
    }

    public String getLabel() {
        if (label == null)
            label = info.loadLabel(packageManager).toString();

        return label;
    }

}
