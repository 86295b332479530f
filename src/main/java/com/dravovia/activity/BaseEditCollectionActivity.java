/*
 * Loads a stored collection into a view model, lets the user rearrange and fill its grids, and
 * writes it back. onCreate reads the database through loadCollection only when the view model has
 * no items, then wires GridAdapter to viewModel.items. Each bound grid gets an ItemAdapter over
 * that grid's entries list, so both adapters change the view model's lists directly. A tap on an
 * empty slot goes from ItemAdapter through GridAdapter's listener to showItemPicker, and a pick
 * comes back through onItemSelected into replaceItem. saveCollection checks the name, converts
 * each entry back to stored data with null for empty slots, and hands the result to a background
 * task.
 */
package com.dravovia.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.overlay.ui.SelectCollectionItemDialogFragment;
import app.model.AppItem;
import app.model.ComponentRef;
import app.model.Item;
import app.model.ItemGroup;
import app.model.ItemRow;
import app.model.LabeledItem;
import app.model.PlainItem;
import app.model.ShortcutItem;
import app.model.live.GroupLoadState;
import app.db.LaunchAppDatabase;
import app.db.data.AppData;
import app.db.data.CollectionData;
import app.db.data.ItemData;
import app.db.data.SectionData;
import app.db.data.ShortcutData;
import app.overlay.error.CollectionNameException;

import com.google.android.material.snackbar.Snackbar;
import com.dravovia.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Editor for one collection: a vertical list of grids, each a 3-column RecyclerView of slots. The
 * adapters edit the ItemRow lists held by the view model in place, so saving reads the edited
 * state straight from viewModel.items.
 */
public abstract class BaseEditCollectionActivity extends FragmentActivity
        implements SelectCollectionItemDialogFragment.SelectCollectionItemDialogListener {

    /**
     * Survives configuration changes and owns groupId, title and the grid lists. The adapters
     * change its lists and saving reads from it, so grid contents never live only in the adapters.
     */
    private GroupLoadState viewModel;

    /**
     * Created in onCreate. countFreeItems and collectSelectedItems walk its grids, so they can
     * only be used after onCreate has built it.
     */
    private GridAdapter gridAdapter;

    /**
     * Outer vertical list of grids. onItemSelected reaches a grid's inner ItemAdapter through the
     * view holder this list has bound at that position.
     */
    private RecyclerView gridsView;

    /**
     * Decides whether a slot is filled through SelectCollectionItemDialogFragment or through the
     * subclass's own launchItemPicker.
     */
    protected abstract boolean supportsItemSelection();

    /**
     * Called by showItemPicker in place of the selection dialog when supportsItemSelection returns
     * false; it receives no grid or slot position.
     */
    protected abstract void launchItemPicker();


    /**
     * Reached from a tap on an empty slot, with the grid's adapter position and the slot's index
     * in that grid.
     */
    private void showItemPicker(int gridPosition, int itemPosition) {
        // Do nothing while the selection dialog is already shown
        if (getSupportFragmentManager().findFragmentByTag("SelectCollectionItemDialogFragment") != null) {
            return;
        }
        // When true, the dialog handles the tap; when false, the subclass's launchItemPicker does.
        if (supportsItemSelection()) {
            // Apps already placed in any grid are passed to the dialog; shortcuts and empty slots
            // are not part of this list.
            ArrayList<ComponentRef> selectedComponentRefs = collectSelectedItems();
            // The dialog receives gridPosition and itemPosition, and onItemSelected takes the same
            // pair of positions to find the slot to fill.
            SelectCollectionItemDialogFragment fragment =
                    SelectCollectionItemDialogFragment.newInstance(gridPosition, itemPosition, selectedComponentRefs);
            // The tag must match the one looked up above; otherwise repeated taps would stack
            // several dialogs.
            fragment.show(getSupportFragmentManager(), "SelectCollectionItemDialogFragment");
        } else {
            launchItemPicker();
        }
    }

    /**
     * Counts LabeledItem entries across all grids; PlainItem slots are not counted.
     */
    protected int countFreeItems() {
        // Example: two grids holding 3 and 5 labeled items give 8, however many empty slots there
        // are.
        int count = 0;
        for (ItemRow grid : gridAdapter.grids) {
            for (Item item : grid.entries) {
                if (item instanceof LabeledItem) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Listener callback of SelectCollectionItemDialogFragment. gridPosition is an adapter position
     * in gridsView, and itemPosition is a slot index inside that grid.
     */
    @Override
    public void onItemSelected(LabeledItem item, int gridPosition, int itemPosition) {
        // The grid at gridPosition is reached through its bound view holder; when it has none,
        // nothing is replaced here.
        GridAdapter.GridViewHolder holder = (GridAdapter.GridViewHolder)
                gridsView.findViewHolderForAdapterPosition(gridPosition);
        if (holder != null) {
            // This is the adapter that onBindViewHolder swapped in for the grid now bound here, so
            // it wraps exactly that grid's entries.
            ItemAdapter itemAdapter = (ItemAdapter) holder.itemsView.getAdapter();
            if (itemAdapter != null) {
                // ItemAdapter writes into the grid's entries list, which is the same list the view
                // model holds.
                itemAdapter.replaceItem(item, itemPosition);
            }
        }
    }

    /**
     * Handler of the add button. The new grid enters viewModel.items through the adapter's shared
     * list, so it is saved with the rest.
     */
    private void addGrid() {
        // New grids are always appended, so the last adapter position is the new one.
        ItemRow grid = createEmptyGrid();
        // Going through GridAdapter keeps the list change and the insert notification together.
        gridAdapter.addGrid(grid);
        // Scroll to the end of list to show new grid
        gridsView.smoothScrollToPosition(gridAdapter.getItemCount() - 1);
    }

    /**
     * Builds the first editor state from the database for the collection id in the intent.
     * onCreate calls it only when the view model has no items yet.
     */
    private ItemGroup loadCollection() {
        PackageManager packageManager = getPackageManager();
        LaunchAppDatabase db = LaunchAppDatabase.getInstance(this);
        // A missing extra falls back to id 0.
        long collectionId = getIntent().getLongExtra("EXTRA_COLLECTION_ID", 0);
        // The loop below reads sections and each section's items array directly, so both must be
        // non-null here.
        CollectionData collectionData = db.getCollection(collectionId);

        List<ItemRow> grids = new ArrayList<>();
        // Each section becomes one grid, and slot order within a section is kept, including empty
        // slots.
        for (SectionData sectionData : collectionData.sections) {

            // Same length as the stored array: a section of 9 slots with 4 filled still yields 9
            // entries, 5 of them PlainItem.
            Item[] items = new Item[sectionData.items.length];
            for (int i = 0; i < sectionData.items.length; i++) {
                // getResources is passed so that toItem can hand resources to shortcuts that carry
                // a bitmap icon.
                items[i] = toItem(sectionData.items[i], packageManager, getResources());
            }
            // Copied into an ArrayList because Arrays.asList is fixed-size, and moveItem removes
            // and inserts entries.
            ItemRow grid = new ItemRow(new ArrayList<>(Arrays.asList(items)));
            grids.add(grid);
        }
        // The collection id travels into viewModel.groupId and later back into the CollectionData
        // that saveCollection writes.
        return new ItemGroup(collectionData.id, collectionData.name, grids);
    }

    /**
     * Turns one stored slot into the item shown for it. An empty slot (null) is a PlainItem.
     */
    public static Item toItem(ItemData itemData, PackageManager packageManager, Resources resources) {
        // An AppData becomes an AppItem only if its launcher activity still resolves. A
        // ShortcutData becomes a ShortcutItem unless its icon package is unknown. Every other
        // input ends at the final PlainItem.
        if (itemData instanceof AppData) {
            AppData appData = (AppData) itemData;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The intent names one exact component, so resolveActivity checks that this particular
            // activity exists rather than finding any launcher activity.
            intent.setComponent(new ComponentName(appData.packageName, appData.className));

            // An app whose launcher activity no longer resolves, for example after
            // uninstalling, is shown as an empty slot and is written back as null on the
            // next save.
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
            if (resolveInfo == null) {
                return new PlainItem();
            } else {
                return new AppItem(appData.packageName, appData.className, resolveInfo, packageManager);
            }
        } else if (itemData instanceof ShortcutData) {
            ShortcutData shortcutData = (ShortcutData) itemData;

            // Stays null for shortcuts without a named icon, and is then passed to ShortcutItem as
            // null.
            Resources iconResources = null;
            // Icon resources are looked up only when both icon name and icon package are
            // set; an unknown icon package turns the whole shortcut into an empty slot.
            if (shortcutData.iconResourceName != null && shortcutData.iconPackageName != null) {
                try {
                    iconResources = packageManager.getResourcesForApplication(shortcutData.iconPackageName);
                } catch (PackageManager.NameNotFoundException e) {
                    // Returning here skips the bitmap check below, so a bitmap on such a shortcut
                    // is not kept either.
                    return new PlainItem();
                }
            }

            Resources bitmapResources = null;
            // Resources are passed only for shortcuts that carry a bitmap icon.
            if (shortcutData.bitmap != null) {
                bitmapResources = resources;
            }

            // saveCollection later reads intent, iconResourceName, iconPackageName and bitmap from
            // this ShortcutItem, and the name through getLabel, to rebuild ShortcutData.
            return new ShortcutItem(shortcutData.name, shortcutData.intent, shortcutData.iconResourceName,
                    shortcutData.iconPackageName, shortcutData.bitmap, iconResources, bitmapResources);
        }
        return new PlainItem();
    }

    /**
     * Order follows grids and then slots. An app placed twice is listed twice, since nothing here
     * removes duplicates.
     */
    private ArrayList<ComponentRef> collectSelectedItems() {
        ArrayList<ComponentRef> componentRefs = new ArrayList<>();
        for (ItemRow grid : gridAdapter.grids) {

            for (Item item : grid.entries) {
                if (item instanceof AppItem) {
                    AppItem appItem = (AppItem) item;
                    ComponentRef componentRef = new ComponentRef(appItem.packageName, appItem.className);
                    componentRefs.add(componentRef);
                }
            }
        }
        return componentRefs;
    }

    private ItemRow createEmptyGrid() {
        // Nine slots fill three rows of the 3-column grid layout; each slot gets its own PlainItem
        // instance.
        Item[] emptyRow = new Item[9];
        for (int i = 0; i < 9; i++) {
            emptyRow[i] = new PlainItem();
        }
        return new ItemRow(new ArrayList<>(Arrays.asList(emptyRow)));
    }


    /**
     * Called with the grid's adapter position from its remove button. The count check means a
     * removal never leaves the editor without a grid once it has one.
     */
    private void removeGrid(int gridPosition) {

        // Should not delete a grid if only a single grid remains
        if (gridAdapter.getItemCount() > 1) {
            gridAdapter.removeGrid(gridPosition);
        } else {
            Snackbar.make(findViewById(R.id.coordinator_layout),
                    R.string.there_must_be_at_least_one_grid,
                    Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Run by the save button. With a rejected name it shows a message and returns, leaving the
     * activity open with all edits. Otherwise it converts the grids, starts the write and
     * finishes.
     */
    private void saveCollection() {
        ItemGroup newCollection;
        try {
            newCollection = readCollectionForm();
        } catch (CollectionNameException e) {
            Snackbar.make(findViewById(R.id.coordinator_layout),
                    R.string.collection_name_required,
                    Snackbar.LENGTH_SHORT)
                    .show();
            return;
        }
        // One SectionData per grid in current grid order, so dragging grids changes the section
        // order that is saved.
        List<SectionData> sections = new ArrayList<>();

        // Inverse of loadCollection: AppItem becomes AppData, ShortcutItem becomes ShortcutData,
        // PlainItem becomes null, so slot positions survive a load and save round trip.
        for (int i = 0; i < newCollection.items.size(); i++) {
            ItemRow itemRow = newCollection.items.get(i);

            // Length follows the entry count, so every slot keeps its index in the stored array.
            ItemData[] data = new ItemData[itemRow.entries.size()];
            for (int j = 0; j < itemRow.entries.size(); j++) {
                Item item = itemRow.entries.get(j);
                // An entry of none of the three types also stays null, because a new array starts
                // with all elements null.
                if (item instanceof AppItem) {
                    AppItem appItem = (AppItem) item;
                    data[j] = new AppData(appItem.packageName, appItem.className);
                } else if (item instanceof ShortcutItem) {
                    ShortcutItem shortcutItem = (ShortcutItem) item;
                    data[j] = new ShortcutData(shortcutItem.getLabel(), shortcutItem.intent,
                            shortcutItem.iconResourceName, shortcutItem.iconPackageName, shortcutItem.bitmap);
                } else if (item instanceof PlainItem) {
                    data[j] = null;
                }
            }
            sections.add(new SectionData(data));
        }

        // groupId comes from the view model, so the id read in loadCollection is the one written
        // back.
        CollectionData collectionData = new CollectionData(newCollection.groupId,
                newCollection.title, sections);
        // The write runs on a background task and the activity finishes without waiting for it to
        // complete.
        new SaveCollectionTask().execute(collectionData);
        // finish runs straight after the task starts; the task uses the activity only as the
        // context for getting the database.
        finish();
    }

    /**
     * Reads the name from the field rather than viewModel.title, since typed text is held only by
     * the EditText. The returned ItemGroup holds viewModel.items itself, not a copy, so it shares
     * the lists the adapters edit.
     */
    private ItemGroup readCollectionForm() throws CollectionNameException {
        // Read collection name
        EditText editText = findViewById(R.id.edit_name);
        // The name is trimmed first, so a name of only spaces is rejected as well.
        String name = editText.getText().toString().trim();
        if (name.length() == 0) {
            throw new CollectionNameException("Collection name is empty");
        }
        // The view model's grid lists already carry every move, replace and clear made through the
        // adapters.
        return new ItemGroup(viewModel.groupId, name, viewModel.items);
    }

    /**
     * Order matters here. The view model is filled before GridAdapter is created, because the
     * adapter keeps a reference to viewModel.items, which is still null on a new view model.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve view model
        viewModel = ViewModelProviders.of(this).get(GroupLoadState.class);

        // Load collection and set initial state
        if (viewModel.items == null) {
            // On recreation the view model keeps groupId, title and items, so the database is read
            // only when the view model is new: on the first create, or after the process was killed.
            ItemGroup newCollection = loadCollection();
            viewModel.groupId = newCollection.groupId;
            viewModel.title = newCollection.title;
            viewModel.items = newCollection.items;
        }

        setContentView(R.layout.activity_edit_collection);
        // Cancel finishes without writing anything; the edited lists in the view model are
        // discarded with the activity.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveCollection();
            }
        });
        findViewById(R.id.add_grid).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addGrid();
            }
        });
        // Set title
        if (savedInstanceState == null) {
            // On recreation the EditText restores the typed text itself; setting the title again
            // would overwrite the user's edits.
            EditText editText = findViewById(R.id.edit_name);
            editText.setText(viewModel.title);
        }

        // Recycler view for grids
        gridsView = findViewById(R.id.recycler_view_grids);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        // getRealMetrics reports the full display size including system bars, so the cap does not
        // depend on which bars are showing.
        display.getRealMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;

        int maxWidth = getResources().getDimensionPixelSize(R.dimen.max_grids_container_width);
        // The container is capped by the shorter display side, so its width stays the same after
        // rotation. Example: a 1080x2280 display with a 600px maximum gives 600.
        int width = Math.min(maxWidth, Math.min(displayWidth, displayHeight));
        // The width is set on the existing layout params before the adapter is attached, so the
        // first layout already uses it.
        gridsView.getLayoutParams().width = width;

        // The list's own size does not depend on its contents, so adapter changes do not force a
        // full relayout of the outer list.
        gridsView.setHasFixedSize(true);

        int spacing = getResources().getDimensionPixelOffset(R.dimen.grid_offset);
        gridsView.addItemDecoration(new GridSpacingDecoration(spacing));
        
        // This helper drags whole grids only; each grid gets its own helper for its slots in
        // onBindViewHolder.
        ItemTouchHelper gridTouchHelper = new ItemTouchHelper(new GridMoveCallback());
        gridTouchHelper.attachToRecyclerView(gridsView);

        LinearLayoutManager gridsLayoutManager = new LinearLayoutManager(this);
        gridsView.setLayoutManager(gridsLayoutManager);
        
        // The adapter gets viewModel.items itself, not a copy, so grid adds, moves and removals
        // also land in the view model.
        gridAdapter = new GridAdapter(viewModel.items, gridTouchHelper, this);
        // Grid-level taps are routed back to the activity, which owns the picker and the rule that
        // one grid must remain.
        gridAdapter.setActionListener(new GridAdapter.GridActionListener() {
            @Override
            public void onSelectItem(int gridPosition, int itemPosition) {
                showItemPicker(gridPosition, itemPosition);
            }

            @Override
            public void onRemoveGrid(int gridPosition) {
                removeGrid(gridPosition);
            }
        });

        gridsView.setAdapter(gridAdapter);
        
    }

    /**
     * Example: with spacing 16, the first grid gets 16 on every side and each later grid gets 16
     * on the left, right and bottom. The gap between consecutive grids is then 16, coming from the
     * upper grid's bottom.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first branch also adds top spacing; otherwise only left, right and bottom are
            // set, so neighbouring grids are separated by one spacing rather than two.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(spacing, spacing, spacing, spacing);
            } else {
                outRect.set(spacing, 0, spacing, spacing);
            }
        }
    }

    /**
     * Binds each ItemRow to a grid view with drag and remove buttons and a nested 3-column list of
     * slots. grids is the view model's list, so addGrid, moveGrid and removeGrid change the saved
     * state directly and then notify the view.
     */
    private static class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {
        private List<ItemRow> grids;

        // Used to move the item rows via drag drop
        private ItemTouchHelper touchHelper;

        /**
         * The activity, used to inflate grid and slot views and to build the inner layout
         * managers.
         */
        private Context context;

        public class GridViewHolder extends RecyclerView.ViewHolder {
            public ImageButton dragButton;
            public ImageButton removeButton;
            public RecyclerView itemsView;
            /**
             * Remembers the slot drag helper attached for the current binding, so the next binding
             * can detach it first.
             */
            public ItemTouchHelper itemTouchHelper = null;

            public GridViewHolder(View view) {
                super(view);
                dragButton = view.findViewById(R.id.drag);
                removeButton = view.findViewById(R.id.remove);
                itemsView = view.findViewById(R.id.recycler_view_grid_items);
            }
        }

        /**
         * One pool is shared by every grid's inner RecyclerView, so slot views are reused across
         * grids.
         */
        private RecyclerView.RecycledViewPool viewPool =
                new RecyclerView.RecycledViewPool();

        /**
         * The click handlers call it directly, so setActionListener must run before any grid can
         * be tapped; onCreate sets it before setAdapter.
         */
        private GridActionListener actionListener;

        public interface GridActionListener {
            /**
             * gridIndex is the grid's current adapter position and itemIndex the slot's index
             * within its entries.
             */
            void onSelectItem(int gridIndex, int itemIndex);

            void onRemoveGrid(int gridIndex);
        }

        public GridAdapter(List<ItemRow> grids, ItemTouchHelper touchHelper, Context context) {
            this.grids = grids;
            this.touchHelper = touchHelper;
            this.context = context;
        }

        @Override
        public GridAdapter.GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View gridView = LayoutInflater.from(context)
                    .inflate(R.layout.grid, parent, false);

            RecyclerView recyclerView = gridView.findViewById(R.id.recycler_view_grid_items);
            recyclerView.setHasFixedSize(true);
            // A shared pool works because every ItemAdapter uses the same view types: 0 for filled
            // slots and 1 for empty ones.
            recyclerView.setRecycledViewPool(viewPool);
            // Three spans lay out the nine slots of createEmptyGrid as three rows of three.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            recyclerView.setLayoutManager(layoutManager);
            // The real ItemAdapter is attached in onBindViewHolder, since a holder is rebound to
            // different grids.
            recyclerView.setAdapter(null);

            return new GridViewHolder(gridView);
        }

        @Override
        public void onBindViewHolder(GridViewHolder holder, int position) {
            ItemRow grid = grids.get(position);

            holder.dragButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The drag handle reacts on press only, and returns false so the touch is not
                    // consumed.
                    if (event.getActionMasked() ==
                            MotionEvent.ACTION_DOWN) {
                        // Long-press drag is disabled in GridMoveCallback, so this handle is the
                        // only way to start dragging a grid.
                        touchHelper.startDrag(holder);
                    }
                    return false;
                }
            });
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up at click time rather than taken from the bound
                    // position, because grids can move without being rebound; NO_POSITION is
                    // ignored.
                    int index = holder.getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION) {
                        actionListener.onRemoveGrid(index);
                    }
                }
            });
            ItemTouchHelper existingTh = holder.itemTouchHelper;
            // A reused holder still has the helper from its previous grid; it is detached so only
            // one helper handles drags on this itemsView.
            if (existingTh != null) {
                existingTh.attachToRecyclerView(null);
            }
            // A new helper per binding. Its callback fetches the adapter from the inner
            // RecyclerView on each move, so it always acts on the grid bound now.
            ItemTouchHelper gridTh = new ItemTouchHelper(new ItemMoveCallback());
            gridTh.attachToRecyclerView(holder.itemsView);
            holder.itemTouchHelper = gridTh;
            // grid.entries is passed by reference, so slot edits reach the view model without
            // being copied back.
            ItemAdapter itemAdapter = new ItemAdapter(grid.entries, gridTh, context);
            // Tapping an empty slot reports its index through the select listener, which is turned
            // into onSelectItem for this grid and so opens the picker.
            itemAdapter.setSelectListener(new ItemAdapter.OnSelectListener() {
                @Override
                public void onSelect(int itemIndex) {
                    int index = holder.getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION) {
                        actionListener.onSelectItem(index, itemIndex);
                    }
                }
            });
            // Passing true recycles the previous grid's slot views into the shared pool.
            holder.itemsView.swapAdapter(itemAdapter, true);
        }

        @Override
        public int getItemCount() {
            return grids.size();
        }

        /**
         * Inserting at size() appends; notifying that exact index lets the list animate only the
         * new grid.
         */
        public void addGrid(ItemRow itemGrid) {
            int gridIndex = grids.size();
            grids.add(gridIndex, itemGrid);
            notifyItemInserted(gridIndex);
        }

        public void moveGrid(int fromPosition, int toPosition) {
            // Remove then insert at toPosition. Example: [A, B, C] moving 0 to 1 gives [B, C],
            // then [B, A, C].
            ItemRow grid = grids.get(fromPosition);
            grids.remove(fromPosition);
            grids.add(toPosition, grid);
            // ItemTouchHelper calls onMove each time the dragged grid crosses another, so a long
            // drag is a chain of single-step moves. Each step is applied to grids before it is
            // notified.
            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * The index comes from getAdapterPosition at click time, so it matches the list even after
         * earlier moves.
         */
        public void removeGrid(int gridIndex) {
            grids.remove(gridIndex);
            notifyItemRemoved(gridIndex);
        }

        public void setActionListener(GridAdapter.GridActionListener actionListener) {
            this.actionListener = actionListener;
        }
    }

    /**
     * Moves slots within one inner grid. The swipe flags are 0, so slots can be dragged but never
     * swiped away.
     */
    private static class ItemMoveCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Slots are laid out in three columns, so they can be dragged in all four directions.
            int dragFlags = ItemTouchHelper.LEFT;
            dragFlags |= ItemTouchHelper.RIGHT;
            dragFlags |= ItemTouchHelper.UP;
            dragFlags |= ItemTouchHelper.DOWN;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // The adapter is looked up per move rather than stored, so the callback acts on
            // whichever ItemAdapter the inner list currently holds.
            ItemAdapter itemAdapter = (ItemAdapter) recyclerView.getAdapter();
            // Example: moving slot 0 to 4 in [A, B, C, D, E] gives [B, C, D, E, A]; the slots in
            // between, empty ones included, shift back by one.
            itemAdapter.moveItem(fromPosition, toPosition);
            // Returning true tells ItemTouchHelper the move has been applied to the data.
            return true;
        }

        /**
         * Left empty because no swipe direction is enabled, so no swipe can complete.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        /**
         * Slot drags start only from a filled slot's drag button, through startDrag in
         * ItemAdapter; empty slots have no handle.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }
    }

    /**
     * Reorders whole grids in the outer list. moveGrid keeps viewModel.items in the new order,
     * which saveCollection later writes as section order.
     */
    private static class GridMoveCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Grids are stacked in a vertical LinearLayoutManager, so they can only be dragged up
            // or down.
            int dragFlags = ItemTouchHelper.UP;
            dragFlags |= ItemTouchHelper.DOWN;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            GridAdapter gridAdapter = (GridAdapter) recyclerView.getAdapter();
            gridAdapter.moveGrid(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }
    }

    /**
     * Shows one grid's entries: filled slots with icon, label, drag and remove buttons, and empty
     * slots as tappable placeholders. items is the grid's entries list from the view model, so
     * replaceItem, clearItem and moveItem edit the state that gets saved.
     */
    private static class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Item> items;
        private ItemTouchHelper touchHelper;

        private Context context;

        public interface OnSelectListener {
            void onSelect(int itemIndex);
        }

        /**
         * Empty-slot taps call it directly, so it must be set before the adapter is attached;
         * GridAdapter sets it right after construction.
         */
        private ItemAdapter.OnSelectListener selectListener;

        public ItemAdapter(List<Item> items, ItemTouchHelper touchHelper, Context context) {
            this.items = items;
            this.touchHelper = touchHelper;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is a LabeledItem with icon, label, drag and remove buttons; every other
            // entry uses the empty-slot layout.
            if (viewType == 0) {
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.grid_item, parent, false);
                return new ItemViewHolder(view);
            } else {
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.free_grid_item, parent, false);
                return new FreeItemViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast below relies on getItemViewType returning 0 only for LabeledItem entries.
            if (holder.getItemViewType() == 0) {
                LabeledItem item = (LabeledItem) items.get(position);
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.dragButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getActionMasked() ==
                                MotionEvent.ACTION_DOWN) {
                            touchHelper.startDrag(holder);
                        }
                        return false;
                    }
                });
                itemViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = holder.getAdapterPosition();
                        if (index != RecyclerView.NO_POSITION) {
                            // Removing clears the slot to a PlainItem instead of shrinking the
                            // list, so the grid keeps its slot count and later slots keep their
                            // positions.
                            clearItem(index);
                        }
                    }
                });
                // Icon and label are read on every bind, so a slot filled through replaceItem
                // shows its new content once notifyItemChanged rebinds it.
                itemViewHolder.iconView.setImageDrawable(item.getIcon());
                itemViewHolder.nameView.setText(item.getLabel());
            } else {
                FreeItemViewHolder freeItemViewHolder = (FreeItemViewHolder) holder;
                // The whole placeholder view is the tap target for opening the picker.
                freeItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = holder.getAdapterPosition();
                        if (index != RecyclerView.NO_POSITION) {
                            // index is the slot's current position, which after drags can differ
                            // from the position it was bound at.
                            selectListener.onSelect(index);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is not a LabeledItem, so it also gets type 1.
            if (items.get(position) instanceof LabeledItem) {
                // A change between empty and filled gives a different type, so after
                // notifyItemChanged the slot is rebound with a holder of the other layout.
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The slot is replaced in place; the list size never changes here.
         */
        private void replaceItem(LabeledItem item, int position) {
            items.set(position, item);
            notifyItemChanged(position);
        }

        private void clearItem(int position) {
            items.set(position, new PlainItem());
            notifyItemChanged(position);
        }

        /**
         * Called by ItemMoveCallback for each step of a drag. Removing then inserting keeps the
         * list size, so the grid keeps its slot count.
         */
        public void moveItem(int fromPosition, int toPosition) {
            Item item = items.get(fromPosition);
            items.remove(fromPosition);
            items.add(toPosition, item);
            notifyItemMoved(fromPosition, toPosition);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public ImageButton dragButton;
            public ImageButton removeButton;
            public ImageView iconView;
            public TextView nameView;

            public ItemViewHolder(View view) {
                super(view);
                dragButton = view.findViewById(R.id.drag);
                removeButton = view.findViewById(R.id.remove);
                iconView = view.findViewById(R.id.icon);
                nameView = view.findViewById(R.id.name);
            }
        }

        /**
         * Holder for empty slots; it has no child views, only itemView as the tap target.
         */
        public class FreeItemViewHolder extends RecyclerView.ViewHolder {
            public FreeItemViewHolder(View view) {
                super(view);
            }
        }

        public void setSelectListener(OnSelectListener selectListener) {
            this.selectListener = selectListener;
        }
    }

    /**
     * Only the first CollectionData passed to execute is written.
     */
    private class SaveCollectionTask extends AsyncTask<CollectionData, Void, Void> {
        @Override
        protected Void doInBackground(CollectionData... collections) {
            // Runs off the UI thread, as doInBackground does; the activity serves only as the
            // context for the database instance.
            LaunchAppDatabase db = LaunchAppDatabase.getInstance(
                    BaseEditCollectionActivity.this);
            db.updateCollection(collections[0]);
            return null;
        }
    }
}
