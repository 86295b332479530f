/*
 * ViewModel keeping a list of item rows across configuration changes; the list starts empty rather
 * than null.
 */
package app.model.live;

import androidx.lifecycle.ViewModel;

import app.model.ItemRow;

import java.util.ArrayList;
import java.util.List;

public class ItemsViewModel extends ViewModel {

    /*--- Fields ---*/

    public List<ItemRow> items = new ArrayList<>();

    /*--- Constructor ---*/

    public ItemsViewModel() {
    }

}
