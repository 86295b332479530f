/*
 * Holds a ResolveInfo and the PackageManager needed to read it, fetching the icon and the label
 * each once on first use and returning the stored result on every later call.
 */
package app.model;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class LazyResolveInfo {

    /*--- Fields ---*/

    public ResolveInfo info;
    public PackageManager packageManager;

    private Drawable icon;
    private String label;

    /*--- Constructor ---*/

    public LazyResolveInfo(ResolveInfo info, PackageManager packageManager) {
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
