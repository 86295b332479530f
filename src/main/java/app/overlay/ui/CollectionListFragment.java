/*
 * Base fragment that lists stored collections in a ListView, fed by a CursorLoader through a
 * SimpleCursorAdapter. onCreateView builds the adapter with no cursor, onActivityCreated starts
 * loader 0, and onLoadFinished hands the cursor to the adapter and switches between the list and
 * the empty view. A context menu on each row opens the editor or a delete confirmation. The dialog
 * reports back through onCollectionDeleted, which removes the row in LaunchAppDatabase. Subclasses
 * decide through isCollectionLimitReached whether the add button opens AddCollectionActivity or
 * calls onAddDenied.
 */
package app.overlay.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.cursor.CursorLoader;
import app.db.LaunchAppDatabase;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.dravovia.activity.AddCollectionActivity;
import com.dravovia.activity.EditCollectionActivity;
import com.dravovia.free.R;

import java.util.Locale;

public abstract class CollectionListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        DeleteCollectionDialogFragment.DeleteCollectionListener {
    /**
     * Created in onCreateView, so the loader callbacks and the context menu depend on the view
     * having been created first.
     */
    private SimpleCursorAdapter adapter;

    /**
     * onAddClicked opens the add screen when this returns true and calls onAddDenied when it
     * returns false.
     */
    protected abstract boolean isCollectionLimitReached();

    protected abstract void onAddDenied();

    private void onAddClicked() {
        if (isCollectionLimitReached()) {
            startActivity(new Intent(getActivity(), AddCollectionActivity.class));
        } else {
            onAddDenied();
        }
    }

    private void showDeleteDialog(long id, String name) {
        DeleteCollectionDialogFragment deleteCollectionFragment = DeleteCollectionDialogFragment.newInstance(id,
                name);
        // Setting this fragment as the target is how the dialog finds its DeleteCollectionListener
        // in onAttach.
        deleteCollectionFragment.setTargetFragment(this, 0);
        deleteCollectionFragment.show(getParentFragmentManager(), "DeleteCollectionDialogFragment");
    }

    private void openEditor(long id) {
        Intent intent = new Intent(getActivity(), EditCollectionActivity.class);
        // The collection's row id travels to the editor under the EXTRA_COLLECTION_ID key.
        intent.putExtra("EXTRA_COLLECTION_ID", id);
        startActivity(intent);
    }

    // This method is used to implement the DeleteCollectionListener.
    @Override
    public void onCollectionDeleted(long id) {
        LaunchAppDatabase db = LaunchAppDatabase.getInstance(getActivity());
        db.deleteCollection(id);
        Snackbar.make(getView(), R.string.deleted, Snackbar.LENGTH_SHORT)
                .show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Exactly one of the list and the empty placeholder is visible; a cursor with 0 rows shows
        // the empty view.
        if (data.getCount() != 0) {
            getView().findViewById(R.id.collection_list).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.empty).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.collection_list).setVisibility(View.GONE);
            getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here stops the adapter from holding a cursor the loader is about to
        // close.
        adapter.swapCursor(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Start the cursor loader.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.select_option);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;
        // For a ListView registered for context menus, the menu info carries the long-pressed
        // row's position and its cursor row id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemId = item.getItemId();
        switch (menuItemId) {
            case R.id.edit:
                openEditor(info.id);
                result = true;
                break;
            case R.id.delete:
                Cursor cursor = (Cursor) adapter.getItem(info.position);
                // Column 1 of that row's cursor is read as the collection name shown in the
                // confirmation message.
                showDeleteDialog(info.id, cursor.getString(1));
                result = true;
                break;
            default:
                result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.fragment_collection_list, container, false);
        ListView listView = view.findViewById(R.id.collection_list);
        // Each column in from is bound to the view at the same index in to: name goes to
        // collection_name and items_count goes to items_count.
        String[] from = new String[]{"name", "items_count"};
        int[] to = new int[]{R.id.collection_name, R.id.items_count};
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.collection_entry, null,
                from, to, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Column index 2 is formatted with the items_count pattern under Locale.US, so the
                // number uses ASCII digits. Other columns return false and get the adapter's
                // default text binding.
                if (columnIndex == 2) {
                    TextView textView = (TextView) view;

                    textView.setText(String.format(Locale.US, getString(R.string.items_count), cursor.getInt(columnIndex)));
                    return true;
                } else {
                    return false;
                }
            }
        });
        listView.setAdapter(adapter);
        // Registering the list is what makes a long press raise onCreateContextMenu.
        registerForContextMenu(listView);
        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClicked();
            }
        });
        return view;
    }

}
