/*
 * Base of stored slot contents. Its package-private constructor lets only subclasses in the same
 * package set the id.
 */
package app.db.data;

/**
 * One stored slot of a section: an app or a shortcut. The id is the row id, or 0 before the item
 * is stored.
 */
public abstract class ItemData {

    /*--- Fields ---*/

    public long id;

    /*--- Constructor ---*/

    ItemData(long id) {
        this.id = id;
    }

}
