/*
 * Caps a new collection at six filled slots across all its grids; once six are filled, tapping an
 * empty slot shows an upgrade snackbar instead of the item picker.
 */
package com.dravovia.activity;

import com.google.android.material.snackbar.Snackbar;
import com.dravovia.free.R;

public class AddCollectionActivity extends CollectionEditActivity {

    @Override
    protected boolean canAddItem() {
        return countFilledItems() < 6;
    }

    @Override
    protected void showUpgradePrompt() {
        Snackbar.make(findViewById(R.id.coordinator_layout), R.string.upgrade_to_add_more_collection_items,
                Snackbar.LENGTH_LONG).show();
    }

}
