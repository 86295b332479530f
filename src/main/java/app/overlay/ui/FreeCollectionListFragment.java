/*
 * Collection list variant that allows adding while the database holds fewer than 6 collections and
 * otherwise shows an upgrade snackbar.
 */
package app.overlay.ui;

import app.db.LaunchAppDatabase;

import com.google.android.material.snackbar.Snackbar;
import com.dravovia.free.R;

public class FreeCollectionListFragment extends CollectionListFragment {

    @Override
    protected boolean isCollectionLimitReached() {
        LaunchAppDatabase db = LaunchAppDatabase.getInstance(getActivity());
        int collectionNum = db.getCollectionCount();
        // For example, with 5 stored collections this returns true and the add screen opens; at 6
        // it returns false.
        return collectionNum < 6;
    }

    @Override
    protected void onAddDenied() {
        Snackbar.make(getView(),
                R.string.upgrade_to_add_more_collections, Snackbar.LENGTH_LONG)
                .show();
    }

}
