/*
 * Answers the base editor's two hooks: item selection is supported only while countFreeItems() is
 * below six, and launchItemPicker shows an upgrade snackbar rather than opening a picker.
 */
package com.dravovia.activity;

import com.google.android.material.snackbar.Snackbar;
import com.dravovia.free.R;

public class EditCollectionActivity extends BaseEditCollectionActivity {

    @Override
    protected boolean supportsItemSelection() {
        return countFreeItems() < 6;
    }

    @Override
    protected void launchItemPicker() {
        Snackbar.make(findViewById(R.id.coordinator_layout), R.string.upgrade_to_add_more_collection_items,
                Snackbar.LENGTH_LONG).show();
    }

}
