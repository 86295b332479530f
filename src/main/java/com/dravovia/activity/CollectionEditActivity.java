/*
 * Lets the user build a collection as a vertical list of three-column grids of nine slots each,
 * then saves it to the database. The grids live in the ItemsViewModel list, which the outer
 * adapter holds directly and whose ItemRow entries each inner adapter edits in place, so adds,
 * moves, removals and selections all write into the data that is saved. Tapping an empty slot asks
 * the subclass hook canAddItem; if allowed, a picker dialog opens and its choice comes back
 * through onItemSelected. Saving checks the name, converts every slot to database data and inserts
 * it on a background task.
 */
package com.dravovia.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import app.db.data.AppData;
import app.db.data.CollectionData;
import app.db.data.ItemData;
import app.db.data.SectionData;
import app.db.data.ShortcutData;
import app.db.LaunchAppDatabase;
import app.overlay.error.CollectionNameException;
import app.model.AppItem;
import app.model.ComponentRef;
import app.model.Item;
import app.model.ItemGroup;
import app.model.ItemRow;
import app.model.LabeledItem;
import app.model.PlainItem;
import app.model.ShortcutItem;
import app.model.live.ItemsViewModel;
import app.overlay.ui.SelectCollectionItemDialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.dravovia.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses supply canAddItem, which decides whether an empty slot may open the picker, and
 * showUpgradePrompt, which runs when it may not.
 */
public abstract class CollectionEditActivity extends FragmentActivity implements SelectCollectionItemDialogFragment.SelectCollectionItemDialogListener {

    private RecyclerView gridsView;
    private CollectionListAdapter gridsAdapter;
    /**
     * Holds the grid list that survives configuration changes; the same list object is handed to
     * the outer adapter and, on save, to ItemGroup.
     */
    private ItemsViewModel collectionViewModel;

    protected abstract boolean canAddItem();

    /**
     * Counts slots whose item is a LabeledItem across every grid, the same test getItemViewType
     * uses to draw a filled slot; two grids holding 4 and 2 such items give 6.
     */
    protected int countFilledItems() {
        int nfilled = 0;
        for (ItemRow collection : gridsAdapter.collections) {
            for (Item item : collection.entries) {
                if (item instanceof LabeledItem) {
                    nfilled++;
                }
            }
        }
        return nfilled;
    }

    protected abstract void showUpgradePrompt();

    /**
     * @param gridIndex The index of the grid to select an item for.
     * @param itemIndex The index of the item to select an item for.
     */
    private void showSelectItemDialog(int gridIndex, int itemIndex) {
        // A second tap while the picker is still showing would otherwise stack another dialog;
        // this tag must match the one passed to show() below.
        if (getSupportFragmentManager().findFragmentByTag("SelectCollectionItemDialogFragment") != null) {
            return;
        }
        // The limit is checked only when the picker is opened, not again when onItemSelected
        // writes the chosen item.
        if (canAddItem()) {
            // Passes the target grid and slot positions, and the package and class of every app
            // already placed in any grid.
            SelectCollectionItemDialogFragment.newInstance(gridIndex, itemIndex, collectItems()).show(getSupportFragmentManager(),
                    "SelectCollectionItemDialogFragment");
        } else {
            showUpgradePrompt();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ViewModel outlives configuration changes, so the grids are seeded only while it is
        // empty (a fresh start, or after the process was killed); seeding on every create would
        // append an extra empty grid after rotation.
        collectionViewModel = ViewModelProviders.of(this).get(ItemsViewModel.class);
        if (collectionViewModel.items.isEmpty()) {
            collectionViewModel.items.add(createGrid());
        }

        setContentView(R.layout.activity_add_collection);

        Button cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCollection();
            }
        });

        Button addGrid = findViewById(R.id.add_grid);
        addGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGrid();
            }
        });

        gridsView = findViewById(R.id.recycler_view_grids);

        // Constrain the maximum width of the container.
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full display size, unlike getMetrics, which can leave out the
        // system bars.
        this.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // Pixels of the real display, system bars included, like the dimension they are compared
        // with. Taking the shorter side gives the same width in portrait and landscape.
        int displayHeight = metrics.heightPixels;
        int displayWidth = metrics.widthPixels;
        // Example: on a 1080x2340 display with the dimension resolving to 1800px, the width is
        // min(1800, min(2340, 1080)) = 1080px.
        int maxWidth = Math.min(getResources().getDimensionPixelSize(R.dimen.max_grids_container_width),
                Math.min(displayHeight, displayWidth));
        ViewGroup.LayoutParams layoutParams = gridsView.getLayoutParams();
        // The returned params object is edited in place; this runs in onCreate, before the first
        // layout pass reads the width.
        layoutParams.width = maxWidth;

        // Tells RecyclerView that adapter changes never alter the list's own size, so inserts and
        // removals need no relayout of the parent.
        gridsView.setHasFixedSize(true);

        int spacing = getResources().getDimensionPixelOffset(R.dimen.grid_offset);
        // Spacing around each grid; see GridSpacingDecoration for how the first grid differs.
        gridsView.addItemDecoration(new GridSpacingDecoration(spacing));

        // This helper drags whole grids in the outer list; each grid gets its own helper for its
        // slots when it is bound.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new CollectionTouchCallback());
        itemTouchHelper.attachToRecyclerView(gridsView);

        // The grids stack vertically; each one's slots are laid out by its own GridLayoutManager.
        gridsView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps the ViewModel list itself rather than a copy, so addGrid, moveGrid and
        // removeGrid change the list saveCollection later reads.
        gridsAdapter = new CollectionListAdapter(collectionViewModel.items, itemTouchHelper,
                this);
        // The listener is read at click time, so grid removal and slot taps reach the activity's
        // methods with the positions current at that moment.
        gridsAdapter.setListener(new CollectionListAdapter.GridActionListener() {
            @Override
            public void onSelectItem(int gridIndex, int itemIndex) {
                showSelectItemDialog(gridIndex, itemIndex);
            }

            @Override
            public void onRemoveGrid(int gridIndex) {
                removeGrid(gridIndex);
            }
        });
        gridsView.setAdapter(gridsAdapter);
    }

    /**
     * Builds one grid of nine PlainItem slots, shown three by three. The copy into an ArrayList is
     * needed because Arrays.asList is fixed-size, and moveItem removes and adds elements.
     */
    private ItemRow createGrid() {
        Item[] items = new Item[9];
        for (int j = 0; j < items.length; j++) {
            items[j] = new PlainItem();
        }
        return new ItemRow(new ArrayList<Item>(Arrays.<Item>asList(items)));
    }

    private void addGrid() {
        ItemRow grid = createGrid();
        gridsAdapter.addGrid(grid);
        // The new grid was appended, so its position is getItemCount() - 1; with three grids after
        // the add, this scrolls to position 2.
        gridsView.smoothScrollToPosition(gridsAdapter.getItemCount() - 1);
    }

    private void removeGrid(int index) {
        int nGrids = gridsAdapter.getItemCount();
        // At least one grid must remain; with only one left, the removal is refused and a snackbar
        // explains why.
        if (nGrids > 1) {
            gridsAdapter.removeGrid(index);
        } else {
            Snackbar.make(findViewById(R.id.coordinator_layout), R.string.there_must_be_at_least_one_grid,
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Gathers the package and class of every AppItem in every grid; shortcuts and empty slots are
     * skipped, and an app placed in two slots appears twice.
     */
    private ArrayList<ComponentRef> collectItems() {
        ArrayList<ComponentRef> selected = new ArrayList<>();
        for (ItemRow collection : gridsAdapter.collections) {
            for (Item item : collection.entries) {
                if (item instanceof AppItem) {
                    AppItem appItem = (AppItem) item;
                    selected.add(new ComponentRef(appItem.packageName, appItem.className));
                }
            }
        }
        return selected;
    }

    /**
     * Converts the grids into database rows and saves them; a blank name shows a snackbar and
     * keeps the activity open with nothing saved.
     */
    private void saveCollection() {
        ItemGroup collection;
        try {
            collection = buildCollection();
        } catch (CollectionNameException ex) {
            Snackbar.make(findViewById(R.id.coordinator_layout), R.string.collection_name_required,
                    Snackbar.LENGTH_SHORT).show();
            return;
        }
        List<SectionData> grids = new ArrayList<>();
        for (int j = 0; j < collection.items.size(); j++) {
            ItemRow grid = collection.items.get(j);
            // The array has one entry per slot, so each slot keeps its position in the saved grid,
            // and empty slots are stored as null.
            ItemData[] items = new ItemData[grid.entries.size()];
            for (int k = 0; k < grid.entries.size(); k++) {
                Item item = grid.entries.get(k);
                if (item instanceof AppItem) {
                    AppItem appItem = (AppItem) item;
                    items[k] = new AppData(appItem.packageName, appItem.className);
                } else if (item instanceof ShortcutItem) {
                    ShortcutItem shortcutItem = (ShortcutItem) item;
                    // A shortcut carries its label, launch intent, icon resource and package
                    // names, and bitmap into the saved data.
                    items[k] = new ShortcutData(shortcutItem.getLabel(), shortcutItem.intent,
                            shortcutItem.iconResourceName, shortcutItem.iconPackageName, shortcutItem.bitmap);
                } else if (item instanceof PlainItem) {
                    // Any item type not matched above also stays null here, since a new array
                    // starts with every entry null.
                    items[k] = null;
                }
            }
            grids.add(new SectionData(items));
        }
        CollectionData collectionData = new CollectionData(collection.title, grids);
        // The insert runs on the AsyncTask's background thread; finish() does not wait for it, so
        // the activity closes before the row is written.
        new SaveCollectionTask().execute(collectionData);
        finish();
    }

    /**
     * Trimming means a name made only of spaces counts as empty and throws; the returned ItemGroup
     * is built from the ViewModel's grid list.
     */
    private ItemGroup buildCollection() throws CollectionNameException {
        String title = ((EditText)findViewById(R.id.edit_name)).getText().toString().trim();
        if (title.length() == 0) {
            throw new CollectionNameException("Collection name is empty");
        }
        return new ItemGroup(title, collectionViewModel.items);
    }

    @Override
    public void onItemSelected(LabeledItem item, int gridIndex, int itemIndex) {
        // When no view holder comes back for gridIndex, or it has no adapter, the selection
        // is dropped. Otherwise the change goes through the grid's adapter into the ViewModel
        // list.
        CollectionListAdapter.GridViewHolder viewHolder = (CollectionListAdapter.GridViewHolder)
                gridsView.findViewHolderForAdapterPosition(gridIndex);
        // findViewHolderForAdapterPosition returns null when that grid is not currently laid out,
        // for example when it has scrolled off screen.
        if (viewHolder != null) {
            CollectionItemAdapter itemAdapter = (CollectionItemAdapter)viewHolder.gridItemsView.getAdapter();
            if (itemAdapter != null) {
                // The slot's item changes from an empty item to a LabeledItem, so
                // notifyItemChanged rebinds it as the filled view type.
                itemAdapter.replaceItem(item, itemIndex);
            }
        }
    }

    /**
     * An inner, non-static class, so it can use the activity as the Context for the database.
     */
    private class SaveCollectionTask extends AsyncTask<CollectionData, Void, Void> {
        @Override
        protected Void doInBackground(CollectionData... collections) {
            LaunchAppDatabase db = LaunchAppDatabase.getInstance(CollectionEditActivity.this);
            // Only the first argument is inserted; saveCollection passes exactly one collection.
            db.insertCollection(collections[0]);
            return null;
        }
    }

    /**
     * Shows the slots of one grid and edits that grid's entries list directly, so slot changes
     * reach the ViewModel data without copying.
     */
    private static class CollectionItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The grid's own entries list; set and move operations keep its size, so every grid always
         * holds its nine slots.
         */
        private List<Item> items;
        /**
         * The helper attached to this grid's list only; it is started from the drag handle of a
         * filled slot.
         */
        private ItemTouchHelper itemTouchHelper;
        /**
         * Set by CollectionListAdapter right after construction and called with the slot position
         * when an empty slot is tapped.
         */
        private OnItemAddListener itemClickListener;
        private Context context;

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public ImageButton dragHandle;
            public ImageButton removeButton;
            public ImageView iconView;
            public TextView nameView;

            public ItemViewHolder(View view) {
                super(view);
                dragHandle = view.findViewById(R.id.drag);
                removeButton = view.findViewById(R.id.remove);
                iconView = view.findViewById(R.id.icon);
                nameView = view.findViewById(R.id.name);
            }

        }

        /**
         * Holder for an empty slot; its whole view acts as the button that opens the picker.
         */
        public class AddItemViewHolder extends RecyclerView.ViewHolder {
            public AddItemViewHolder(View view) {
                super(view);
            }
        }

        public interface OnItemAddListener {
            void onItemAdd(int position);
        }

        public CollectionItemAdapter(List<Item> items, ItemTouchHelper itemTouchHelper, Context context) {
            this.items = items;
            this.itemTouchHelper = itemTouchHelper;
            this.context = context;
        }

        private void replaceItem(LabeledItem item, int itemIndex) {
            items.set(itemIndex, item);
            notifyItemChanged(itemIndex);
        }

        /**
         * Empties a slot by putting a new PlainItem in its place rather than removing it, so later
         * slots do not shift.
         */
        private void clearItem(int itemIndex) {
            items.set(itemIndex, new PlainItem());
            notifyItemChanged(itemIndex);
        }

        /**
         * Called for each step of a drag; removing and reinserting shifts the items between the
         * two positions. Example: [A, B, C] moved from 0 to 2 gives [B, C, A].
         */
        public void moveItem(int fromPosition, int toPosition) {
            final Item toMove = items.get(fromPosition);
            items.remove(fromPosition);
            items.add(toPosition, toMove);
            notifyItemMoved(fromPosition, toPosition);
        }

        public void setItemClickListener(OnItemAddListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        // 0 for a filled slot, 1 for an empty one
        @Override
        public int getItemViewType(int position) {
            if (items.get(position) instanceof LabeledItem) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates the filled-slot layout with drag and remove controls; any other type
            // gets the empty-slot layout.
            if (viewType == 0) {
                View view = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
                return new ItemViewHolder(view);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.free_grid_item, parent, false);
                return new AddItemViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 0) {
                LabeledItem item = (LabeledItem) items.get(position);
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // A drag starts on touch-down of the handle because long-press dragging is off in
                // GridItemTouchCallback; returning false lets the event continue to the view.
                itemViewHolder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getActionMasked() ==
                                MotionEvent.ACTION_DOWN) {
                            itemTouchHelper.startDrag(holder);
                        }
                        return false;
                    }
                });
                itemViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind, because
                        // drags move slots without rebinding; NO_POSITION means the holder is
                        // being removed or its change is not yet laid out.
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            clearItem(position);
                        }
                    }
                });
                itemViewHolder.iconView.setImageDrawable(item.getIcon());
                itemViewHolder.nameView.setText(item.getLabel());
            } else {
                AddItemViewHolder itemViewHolder = (AddItemViewHolder) holder;
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // Only the slot index is passed here; the grid index is added by the
                            // listener set in CollectionListAdapter.
                            itemClickListener.onItemAdd(position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the list of grids, each holding its own nested RecyclerView of slots whose adapter is
     * replaced on every bind.
     */
    private static class CollectionListAdapter extends RecyclerView.Adapter<CollectionListAdapter.GridViewHolder> {

        /**
         * The ViewModel's list itself, shared with the activity.
         */
        private List<ItemRow> collections;
        private ItemTouchHelper itemTouchHelper;
        /**
         * One pool for all nested grid lists, so slot views can be reused from one grid to
         * another.
         */
        private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        private GridActionListener listener;
        private Context context;

        public interface GridActionListener {
            void onSelectItem(int gridIndex, int itemIndex);
            void onRemoveGrid(int gridIndex);
        }

        public class GridViewHolder extends RecyclerView.ViewHolder {

            /**
             * The helper attached to this holder's inner list by the last bind, kept so the next
             * bind can detach it before attaching a new one.
             */
            public ItemTouchHelper gridItemTouchHelper = null;

            public ImageButton dragHandle;
            public ImageButton removeButton;
            public RecyclerView gridItemsView;

            public GridViewHolder(View view) {
                super(view);
                dragHandle = view.findViewById(R.id.drag);
                removeButton = view.findViewById(R.id.remove);
                gridItemsView = view.findViewById(R.id.recycler_view_grid_items);
            }

        }

        public CollectionListAdapter(List<ItemRow> collections, ItemTouchHelper itemTouchHelper, Context context) {
            this.collections = collections;
            this.itemTouchHelper = itemTouchHelper;
            this.context = context;
        }

        /**
         * Always appends at the end, so the index passed to notifyItemInserted is the old size.
         */
        public void addGrid(ItemRow grid) {
            int position = collections.size();
            collections.add(position, grid);
            notifyItemInserted(position);
        }

        /**
         * Same remove-then-insert shift as moveItem: grids [G0, G1, G2] moved from 2 to 0 give
         * [G2, G0, G1].
         */
        public void moveGrid(int fromPosition, int toPosition) {
            final ItemRow toMove = collections.get(fromPosition);
            collections.remove(fromPosition);
            collections.add(toPosition, toMove);
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.grid, parent, false);
            final GridViewHolder gridViewHolder = new GridViewHolder(view);

            // This inner setup runs once per created holder; only the adapter and touch helper
            // change on each bind.
            RecyclerView gridItemsView = view.findViewById(R.id.recycler_view_grid_items);
            gridItemsView.setHasFixedSize(true);

            // All grids share one pool of item views.
            gridItemsView.setRecycledViewPool(recycledViewPool);

            // Three columns, so a nine-slot grid shows as three rows of three.
            gridItemsView.setLayoutManager(new GridLayoutManager(context, 3));
            // No slot adapter until onBindViewHolder knows which grid this holder shows.
            gridItemsView.setAdapter(null);

            return gridViewHolder;
        }

        @Override
        public void onBindViewHolder(final GridViewHolder holder, int position) {
            final ItemRow grid = collections.get(position);

            holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() ==
                            MotionEvent.ACTION_DOWN) {
                        // Uses the outer helper, so dragging a grid's handle moves the whole grid
                        // up or down.
                        itemTouchHelper.startDrag(holder);
                    }
                    return false;
                }
            });
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, because grids can be moved or removed after this bind.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onRemoveGrid(position);
                    }
                }
            });

            // Detach the helper left over from a previous binding.
            ItemTouchHelper itemTouchHelper = holder.gridItemTouchHelper;
            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
            }

            // A holder is reused for different grids, so each bind attaches a fresh helper wired
            // to the fresh adapter below.
            itemTouchHelper = new ItemTouchHelper(new GridItemTouchCallback());
            itemTouchHelper.attachToRecyclerView(holder.gridItemsView);

            // The adapter wraps this grid's entries list, so slot edits go straight into the
            // ViewModel data.
            CollectionItemAdapter gridItemAdapter = new CollectionItemAdapter(grid.entries,
                    itemTouchHelper, context);
            gridItemAdapter.setItemClickListener(new CollectionItemAdapter.OnItemAddListener() {
                @Override
                public void onItemAdd(int itemIndex) {
                    // The grid position is read when the slot is tapped, since grids may have
                    // moved since this bind.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onSelectItem(position, itemIndex);
                    }
                }
            });
            // Passing true removes and recycles the old adapter's views into the shared pool
            // instead of keeping them for the new adapter.
            holder.gridItemsView.swapAdapter(gridItemAdapter, true);

            // Saved so the next bind of this holder can detach this helper.
            holder.gridItemTouchHelper = itemTouchHelper;
        }

        /**
         * The activity's removeGrid checks that more than one grid exists before calling this.
         */
        public void removeGrid(int index) {
            collections.remove(index);
            notifyItemRemoved(index);
        }

        @Override
        public int getItemCount() {
            return collections.size();
        }

        public void setListener(GridActionListener listener) {
            this.listener = listener;
        }

    }

    /**
     * Slots can be dragged in all four directions within one grid, but never swiped; long-press is
     * off, so drags start only from the handle.
     */
    private static class GridItemTouchCallback extends ItemTouchHelper.Callback {

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT |
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // The adapter comes from the list the helper is attached to, which is one grid's inner
            // list, so a drag only reorders slots within that grid.
            CollectionItemAdapter adapter = (CollectionItemAdapter) recyclerView.getAdapter();
            adapter.moveItem(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

    }

    /**
     * Grids in the vertical list move only up or down, cannot be swiped, and start dragging only
     * from their handle.
     */
    private static class CollectionTouchCallback extends ItemTouchHelper.Callback {

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            CollectionListAdapter adapter = (CollectionListAdapter) recyclerView.getAdapter();
            adapter.moveGrid(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

    }

    /**
     * Adds the grid_offset spacing around each grid. Example: with an offset of 16px the first
     * grid gets 16px on every side, and each later grid gets no top offset, so 16px separates
     * neighbouring grids.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int offset;

        public GridSpacingDecoration(int offset) {
            this.offset = offset;
        }

        @Override
        public void getItemOffsets(Rect outRect,
                                   View view, RecyclerView parent, RecyclerView.State state) {
            // Full offset on all four sides for the first grid, no top offset otherwise, so
            // consecutive grids are separated by one offset rather than two.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(offset, offset, offset, offset);
            } else {
                outRect.set(offset, 0, offset, offset);
            }
        }
    }

}
