/*
 * One row of items; the constructor taking a section id drops it and keeps only the list.
 */
package app.model;

import java.util.List;

public class ItemRow {

    /*--- Fields ---*/

    public List<Item> entries;

    /*--- Constructor ---*/

    public ItemRow(Long sectionId, List<Item> items) {
        this.entries = items;
    }

    public ItemRow(List<Item> entries) {
        this.entries = entries;
    }

}
