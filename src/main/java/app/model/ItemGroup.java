/*
 * Titled group of item rows with an optional group id; the two-argument constructor leaves groupId
 * null.
 */
package app.model;

import java.util.List;

public class ItemGroup {

    /*--- Fields ---*/

    public Long groupId;
    public String title;
    public List<ItemRow> items;

    /*--- Constructor ---*/

    public ItemGroup(Long groupId, String title, List<ItemRow> items) {
        this.groupId = groupId;
        this.title = title;
        this.items = items;
    }

    public ItemGroup(String title, List<ItemRow> items) {
        this.title = title;
        this.items = items;
    }

}
