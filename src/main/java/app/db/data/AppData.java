/*
 * Stores one app slot as the package and class of its launcher activity. The two-argument
 * constructor leaves the id at 0 until the item is stored.
 */
package app.db.data;

/**
 * A launcher activity, named by its package and class.
 */
public class AppData extends ItemData {

    /*--- Fields ---*/

    public String packageName;
    public String className;

    /*--- Constructor ---*/

    public AppData(long id, String packageName, String className) {
        super(id);

        this.packageName = packageName;
        this.className = className;
    }

    public AppData(String packageName, String className) {
        this(0, packageName, className);
    }

}
