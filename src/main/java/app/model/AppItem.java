package app.model;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * An app entry whose icon and label come from its ResolveInfo through the PackageManager.
 */
public class AppItem extends LabeledItem {

    /*--- Fields ---*/

    public String title;
    public String packageName;
    public ResolveInfo info;
    public PackageManager packageManager;

    private Drawable icon;
    private String label;

    /*--- Constructor ---*/

    public AppItem(Long id, String title, String packageName, ResolveInfo info,
                   PackageManager packageManager) {
        super(id);

        this.title = title;
        this.packageName = packageName;
        this.info = info;
        this.packageManager = packageManager;
    }

    public AppItem(String title, String packageName, ResolveInfo info, PackageManager packageManager) {
        this.title = title;
        this.packageName = packageName;
        this.info = info;
        this.packageManager = packageManager;
    }

    /*--- Methods ---*/

    @Override
    public Drawable getIcon() {
        // The icon is loaded on first use and cached, so later calls skip the PackageManager
        // lookup.
        if (icon == null)
            icon = info.loadIcon(packageManager);

        return icon;
    }

    @Override
    public String getLabel() {
        // The label is converted to String once and reused on every later call.
        if (label == null)
            label = info.loadLabel(packageManager).toString();

        return label;
    }

}
