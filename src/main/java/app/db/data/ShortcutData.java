/*
 * Stores one shortcut slot for saving and loading. The icon is kept either as a resource name plus
 * the package that owns it, or as a bitmap. The editor's toItem looks up that package's resources
 * only when both names are set. The constructor without an id uses 0.
 */
package app.db.data;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * A shortcut: its name, the intent it starts, and its icon as a named drawable of another package
 * or as a bitmap.
 */
public class ShortcutData extends ItemData {

    /*--- Fields ---*/

    public String name;
    public Intent intent;
    public String iconResourceName;
    public String iconPackageName;
    /**
     * Null when the icon is given by resource name instead.
     */
    public Bitmap bitmap;

    /*--- Constructor ---*/

    public ShortcutData(long id, String name, Intent intent, String iconResourceName,
                        String iconPackageName, Bitmap bitmap) {
        super(id);

        this.name = name;
        this.intent = intent;
        this.iconResourceName = iconResourceName;
        this.iconPackageName = iconPackageName;
        this.bitmap = bitmap;
    }

    public ShortcutData(String name, Intent intent, String iconResourceName, String iconPackageName,
                        Bitmap bitmap) {
        this(0, name, intent, iconResourceName, iconPackageName, bitmap);
    }

}
