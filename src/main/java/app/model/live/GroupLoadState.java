/*
 * ViewModel holding a group's id, title and rows so they outlive configuration changes; every
 * field starts unset.
 */
package app.model.live;

import androidx.lifecycle.ViewModel;

import app.model.ItemRow;

import java.util.List;

public class GroupLoadState extends ViewModel {

    /*--- Fields ---*/

    public long groupId;
    public String title;
    public List<ItemRow> items;

    /*--- Constructor ---*/

    public GroupLoadState() {
    }

}
