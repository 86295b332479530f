/*
 * Displays a vertical list of item groups, each with a tappable title that expands or collapses a
 * horizontally paged strip of grids. Each bind builds a fresh CollectionGridAdapter for the
 * group's rows. It also attaches a PagerSnapHelper so the strip settles one grid at a time, and a
 * PageScrollListener that writes the visible page into savedPositions and into the page label. The
 * expanded flag and the current page live in the caller's checkedStates and savedPositions, keyed
 * by groupId, so they outlive the recycling of views. Clicks from every grid reach the single
 * CollectionListener given through setListener.
 */
package app.collections;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.model.ItemGroup;
import app.model.LabeledItem;

import com.dravovia.free.R;

import java.util.List;
import java.util.Locale;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> {
    private Context context;
    private List<ItemGroup> collections;
    /**
     * Expanded flag per groupId, read on every bind and flipped by title taps. Every group needs
     * an entry before it is bound, because a missing key returns null and unboxing that null
     * throws.
     */
    private LongSparseArray<Boolean> checkedStates;
    /**
     * Zero-based page index per groupId. It is read on bind to restore the scroll and written by
     * PageScrollListener, and like checkedStates it needs an entry for every group.
     */
    private LongSparseArray<Integer> savedPositions;
    /**
     * Pixel width given to each group's grid container when the holder is created.
     */
    private int itemWidth;
    private int backgroundColor;
    private int fillColor;
    private int strokeColor;
    private boolean showNames;
    /**
     * One pool shared by all inner grid RecyclerViews, so grid pages released by one group can be
     * reused by another; every inner adapter creates the same single view type.
     */
    private RecyclerView.RecycledViewPool sharedPool = new RecyclerView.RecycledViewPool();
    private CollectionListener listener;

    public CollectionAdapter(List<ItemGroup> collections, LongSparseArray<Boolean> checkedStates, LongSparseArray<Integer> savedPositions, @ColorInt int backgroundColor, @ColorInt int fillColor, @ColorInt int strokeColor, boolean showNames, int itemWidth, Context context) {
        this.collections = collections;
        this.checkedStates = checkedStates;
        this.savedPositions = savedPositions;
        this.backgroundColor = backgroundColor;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.showNames = showNames;
        this.itemWidth = itemWidth;
        this.context = context;
    }

    /**
     * Builds the page label; for example, current 2 and max 5 give "2 / 5". Locale.US keeps the
     * digits ASCII whatever the device locale is.
     */
    private String formatPageLabel(int current, int max) {
        return String.format(Locale.US, "%1$d / %2$d", current, max);
    }

    /**
     * These getters return the live list and maps held here, so callers see the changes made by
     * taps and scrolling.
     */
    public List<ItemGroup> getCollections() {
        return this.collections;
    }

    public LongSparseArray<Integer> getSavedPositions() {
        return this.savedPositions;
    }

    public LongSparseArray<Boolean> getCheckedStates() {
        return this.checkedStates;
    }

    @Override
    public void onBindViewHolder(final CollectionViewHolder holder, int position) {
        ItemGroup collection = this.collections.get(position);

        holder.nameText.setText(collection.title);
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at click time because the holder may have
                // moved since it was bound. NO_POSITION means the item is being removed or is
                // awaiting layout.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    boolean currentChecked = checkedStates.get(collections.get(index).groupId);
                    checkedStates.put(collections.get(index).groupId, !currentChecked);

                    // Rebinding applies the flipped flag to the gridsContainer visibility below.
                    notifyItemChanged(index);
                }
            }
        });

        // A recycled holder still carries the helper from its previous bind, so that helper is
        // detached first. Attaching a second PagerSnapHelper while one is still set as the fling
        // listener throws IllegalStateException.
        if (holder.snapHelper != null) {
            holder.snapHelper.attachToRecyclerView(null);
            holder.snapHelper = null;
        }

        // Removing the previous listener keeps one listener per holder, so a reused holder does
        // not report each page change twice.
        if (holder.scrollListener != null) {
            holder.gridsRecycler.removeOnScrollListener(holder.scrollListener);
            holder.scrollListener = null;
        }

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(holder.gridsRecycler);

        holder.snapHelper = snapHelper;

        // A new grid adapter is made on each bind. Its callbacks forward to this adapter's
        // listener, which must be set before any item can be tapped.
        CollectionGridAdapter adapter = new CollectionGridAdapter(collection.items, backgroundColor, this.showNames, context);
        adapter.setListener(new CollectionGridAdapter.GridItemListener() {
            @Override
            public void onItemClick(LabeledItem item) {
                listener.onItemClick(item);
            }

            @Override
            public void onInfoClick(LabeledItem item) {
                listener.onInfoClick(item);
            }
        });
        // Passing true removes the previous group's grid views and recycles them into the shared
        // pool.
        holder.gridsRecycler.swapAdapter(adapter, true);

        PageScrollListener scrollListener = new PageScrollListener(holder, snapHelper);
        holder.gridsRecycler.addOnScrollListener(scrollListener);
        holder.scrollListener = scrollListener;

        // Restores the saved page. For example, a saved 2 scrolls to the third grid, and the label
        // below shows "3 / N", where N is this group's row count.
        holder.gridsRecycler.scrollToPosition(savedPositions.get(collection.groupId));

        holder.positionText.setText(formatPageLabel(savedPositions.get(collection.groupId) + 1, holder.gridsRecycler.getAdapter().getItemCount()));

        boolean checked = checkedStates.get(collection.groupId);
        // Collapsed groups show only their title.
        holder.gridsContainer.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.collection, parent, false);
        root.setBackgroundColor(backgroundColor);

        CollectionViewHolder holder = new CollectionViewHolder(root);
        // Changing the existing layout params before the first layout fixes every group's strip
        // width at itemWidth.
        holder.gridsContainer.getLayoutParams().width = itemWidth;

        int borderWidth = context.getResources().getDimensionPixelSize(R.dimen.frame_width);
        int hOffset = context.getResources().getDimensionPixelOffset(R.dimen.collection_grid_horizontal_offset);
        int vOffset = context.getResources().getDimensionPixelOffset(R.dimen.collection_grid_vertical_offset);

        // Framed background: a solid fillColor rectangle with a borderWidth stroke in strokeColor.
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(fillColor);
        background.setStroke(borderWidth, strokeColor);

        RecyclerView recyclerView = holder.gridsRecycler;
        recyclerView.setBackground(background);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRecycledViewPool(this.sharedPool);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // The decoration is added once per holder here; adding it in onBindViewHolder would stack
        // a new set of offsets on every rebind.
        recyclerView.addItemDecoration(new GridSpacingDecoration(hOffset, vOffset));

        // The real adapter arrives on each bind through swapAdapter.
        recyclerView.setAdapter(null);

        return holder;
    }

    public void setListener(CollectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.collections.size();
    }

    public static class CollectionViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public LinearLayout gridsContainer;
        public RecyclerView gridsRecycler;
        public TextView positionText;

        /**
         * These hold the helper and listener from the last bind so that the next bind can detach
         * them.
         */
        public PagerSnapHelper snapHelper = null;
        public PageScrollListener scrollListener = null;

        public CollectionViewHolder(View root) {
            super(root);

            nameText = root.findViewById(R.id.collection_name);
            gridsContainer = root.findViewById(R.id.collection_grids_container);
            gridsRecycler = root.findViewById(R.id.recycler_view_collection_grids);
            positionText = root.findViewById(R.id.current_position);
        }
    }

    /**
     * Follows the snapped page of one group's strip and records it under that group's id.
     */
    private class PageScrollListener extends RecyclerView.OnScrollListener {
        private CollectionViewHolder holder;
        private PagerSnapHelper snapHelper;
        private int lastPosition = 0;

        public PageScrollListener(CollectionViewHolder viewHolder, PagerSnapHelper helper) {
            this.holder = viewHolder;
            this.snapHelper = helper;
            // Starting at -1 makes the first snapped page, even page 0, update the label and the
            // saved position.
            this.lastPosition = -1;
        }

        /**
         * Returns the adapter position of the view the snap helper would settle on. It returns -1
         * when there is no layout manager or no child to snap to, as in an empty strip.
         */
        private int findCurrentPosition(RecyclerView recyclerView) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (null != layoutManager) {
                View snapView = snapHelper.findSnapView(layoutManager);
                if (null != snapView) {
                    return  layoutManager.getPosition(snapView);
                }
            }

            return -1;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int position = findCurrentPosition(recyclerView);
            if (-1 == position) return;

            // Acts only when the page changes. For example, moving from page 0 to page 1 of 3 rows
            // sets the label to "2 / 3" and stores 1, which the next bind uses to restore the
            // scroll.
            if (position != this.lastPosition) {
                holder.positionText.setText(formatPageLabel(position + 1, recyclerView.getAdapter().getItemCount()));

                // Save last position
                int index = holder.getAdapterPosition();
                // The key is the group at the holder's current position, so the saved page follows
                // the group rather than the recycled holder.
                if (RecyclerView.NO_POSITION != index) {
                    savedPositions.put(collections.get(index).groupId, position);
                }

                this.lastPosition = position;
            }
        }
    }

    /**
     * Pads every grid page equally on all four sides, so two neighbouring pages sit 2 ×
     * horizontalOffset apart.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int horizontalOffset;
        private int verticalOffset;

        public GridSpacingDecoration(int horizontalOffset, int verticalOffset) {
            this.horizontalOffset = horizontalOffset;
            this.verticalOffset = verticalOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(horizontalOffset, verticalOffset, horizontalOffset, verticalOffset);
        }
    }

    /**
     * Receives the clicks forwarded from every group's grid: a tap on an item, or the info entry
     * of its long-press menu.
     */
    public interface CollectionListener {
        void onItemClick(LabeledItem item);
        void onInfoClick(LabeledItem item);
    }
}
