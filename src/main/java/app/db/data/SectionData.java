/*
 * Holds one stored grid as an id and a slot array. The constructor without an id uses 0, and array
 * order is slot order.
 */
package app.db.data;

/**
 * One grid of a collection. Each array index is a slot; an empty slot is null.
 */
public class SectionData {

    /*--- Fields ---*/

    public long id;
    public ItemData[] items;

    /*--- Constructor ---*/

    public SectionData(long id, ItemData[] items) {
        this.id = id;
        this.items = items;
    }

    public SectionData(ItemData[] items) {
        this(0, items);
    }

}
