/*
 * Fills one group's horizontal strip: each ItemRow becomes a page of nine slots, and bindItem
 * binds every slot. A slot holding a LabeledItem shows its icon, its label when enabled, a rounded
 * ripple background, a tap action and a long-press popup menu. Any other entry becomes an empty
 * rounded tile that does not respond to clicks. Taps and the menu's info entry go to the
 * GridItemListener, which setListener must supply before the user interacts, because the handlers
 * call it without a null check.
 */
package app.collections;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Item;
import app.model.ItemRow;
import app.model.LabeledItem;

import com.dravovia.free.R;
import com.dravovia.view.CollectionItemLayout;

import java.util.Arrays;
import java.util.List;

public class CollectionGridAdapter extends RecyclerView.Adapter<CollectionGridAdapter.GridItemViewHolder> {
    private Context context;
    private List<ItemRow> items;
    private GridItemListener listener;
    private int backgroundColor;
    private boolean showNames;

    public CollectionGridAdapter(List<ItemRow> items, int backgroundColor, boolean showNames, Context context) {
        this.items = items;
        this.backgroundColor = backgroundColor;
        this.showNames = showNames;
        this.context = context;
    }

    /**
     * Binds one slot. Both branches set the icon, text, background and both listeners, so a
     * recycled slot keeps nothing from its previous entry; for example, a slot that showed a
     * labeled item and is rebound with a plain Item loses its click handlers.
     */
    private void bindItem(Item entry, CollectionItemLayout root, final ImageView icon, final TextView text) {
        if (entry instanceof LabeledItem) {
            final LabeledItem labeledItem = (LabeledItem) entry;

            icon.setImageDrawable(labeledItem.getIcon());
            icon.setVisibility(View.VISIBLE);

            // Hiding the name with GONE rather than INVISIBLE means it takes no layout space.
            if (showNames) {
                text.setText(labeledItem.getLabel());
                text.setVisibility(View.VISIBLE);
            } else {
                text.setText(null);
                text.setVisibility(View.GONE);
            }

            // The ripple gives press feedback only to slots that respond to clicks.
            root.setBackground(rippleBackground());
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(labeledItem);
                }
            });
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    PopupMenu menu = new PopupMenu(context, v);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only app_info is handled. Returning false for any other entry leaves
                            // that click unconsumed.
                            switch (item.getItemId()) {
                                case R.id.app_info:
                                    listener.onInfoClick(labeledItem);
                                    return true;

                                default:
                                    return false;
                            }
                        }
                    });
                    // The entries come from collection_item_menu, shown in a popup anchored at the
                    // pressed slot.
                    menu.getMenuInflater().inflate(R.menu.collection_item_menu, menu.getMenu());
                    menu.show();

                    // Returning true consumes the long press.
                    return true;
                }
            });
        } else {
            icon.setImageDrawable(null);
            icon.setVisibility(View.GONE);
            text.setText(null);
            text.setVisibility(View.GONE);

            // Empty slots get the plain rounded tile and have both listeners removed.
            root.setBackground(defaultBackground());
            root.setOnClickListener(null);
            root.setOnLongClickListener(null);
        }
    }

    private ShapeDrawable defaultBackground() {
        // A rounded tile in backgroundColor, with the corner_radius dimension as its radius.
        return createRoundedShape(context.getResources().getDimension(R.dimen.corner_radius), backgroundColor);
    }

    private RippleDrawable rippleBackground() {
        TypedValue value = new TypedValue();
        // With resolveRefs true, a colour reference is followed, so value.data ends up holding the
        // ARGB value when the attribute resolves to a colour.
        context.getTheme().resolveAttribute(R.attr.colorControlHighlight, value, true);
        int rippleColor = value.data;

        float radius = context.getResources().getDimension(R.dimen.corner_radius);
        ShapeDrawable rippleBackground = createRoundedShape(radius, backgroundColor);
        // A RippleDrawable mask only limits the ripple to the mask's opaque area. An opaque white
        // rounded rectangle therefore keeps the ripple inside the same rounded corners as the
        // tile.
        ShapeDrawable rippleMask = createRoundedShape(radius, context.getResources().getColor(R.color.white));

        return new RippleDrawable(ColorStateList.valueOf(rippleColor), rippleBackground, rippleMask);
    }

    private ShapeDrawable createRoundedShape(float radius, @ColorInt int color) {
        // RoundRectShape takes eight values, an x and a y radius for each of the four corners.
        // Filling all eight rounds every corner equally, and the null inset and inner radii give a
        // solid shape.
        float[] r = new float[8];
        Arrays.fill(r, radius);

        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(r, null, null));
        drawable.getPaint().setColor(color);

        return drawable;
    }

    @Override
    public void onBindViewHolder(GridItemViewHolder holder, int position) {
        // Each row must hold at least nine entries, because slots read indexes 0 to 8 and a
        // shorter list throws IndexOutOfBoundsException.
        ItemRow row = items.get(position);

        bindItem(row.entries.get(0), holder.item1Layout, holder.item1Icon, holder.item1Name);
        bindItem(row.entries.get(1), holder.item2Layout, holder.item2Icon, holder.item2Name);
        bindItem(row.entries.get(2), holder.item3Layout, holder.item3Icon, holder.item3Name);
        bindItem(row.entries.get(3), holder.item4Layout, holder.item4Icon, holder.item4Name);
        bindItem(row.entries.get(4), holder.item5Layout, holder.item5Icon, holder.item5Name);
        bindItem(row.entries.get(5), holder.item6Layout, holder.item6Icon, holder.item6Name);
        bindItem(row.entries.get(6), holder.item7Layout, holder.item7Icon, holder.item7Name);
        bindItem(row.entries.get(7), holder.item8Layout, holder.item8Icon, holder.item8Name);
        bindItem(row.entries.get(8), holder.item9Layout, holder.item9Icon, holder.item9Name);
    }

    @Override
    public GridItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.collection_grid, parent, false);

        // Each of the nine containers in the page layout gets its own copy of collection_item,
        // attached directly to that container.
        inflater.inflate(R.layout.collection_item, root.findViewById(R.id.collection_item_1_container), true);
        inflater.inflate(R.layout.collection_item, root.findViewById(R.id.collection_item_2_container), true);
        inflater.inflate(R.layout.collection_item, root.findViewById(R.id.collection_item_3_container), true);
        inflater.inflate(R.layout.collection_item, root.findViewById(R.id.collection_item_4_container), true);
        inflater.inflate(R.layout.collection_item, root.findViewById(R.id.collection_item_5_container), true);
        inflater.inflate(R.layout.collection_item, root.findViewById(R.id.collection_item_6_container), true);
        inflater.inflate(R.layout.collection_item, root.findViewById(R.id.collection_item_7_container), true);
        inflater.inflate(R.layout.collection_item, root.findViewById(R.id.collection_item_8_container), true);
        inflater.inflate(R.layout.collection_item, root.findViewById(R.id.collection_item_9_container), true);

        return new GridItemViewHolder(root);
    }

    public void setListener(GridItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the root, icon and name views of all nine slots, so binding does no view lookups.
     */
    public static class GridItemViewHolder extends RecyclerView.ViewHolder {
        public CollectionItemLayout item1Layout;
        public ImageView item1Icon;
        public TextView item1Name;
        public CollectionItemLayout item2Layout;
        public ImageView item2Icon;
        public TextView item2Name;
        public CollectionItemLayout item3Layout;
        public ImageView item3Icon;
        public TextView item3Name;
        public CollectionItemLayout item4Layout;
        public ImageView item4Icon;
        public TextView item4Name;
        public CollectionItemLayout item5Layout;
        public ImageView item5Icon;
        public TextView item5Name;
        public CollectionItemLayout item6Layout;
        public ImageView item6Icon;
        public TextView item6Name;
        public CollectionItemLayout item7Layout;
        public ImageView item7Icon;
        public TextView item7Name;
        public CollectionItemLayout item8Layout;
        public ImageView item8Icon;
        public TextView item8Name;
        public CollectionItemLayout item9Layout;
        public ImageView item9Icon;
        public TextView item9Name;

        public GridItemViewHolder(View root) {
            super(root);

            // The lookup goes through the numbered container first because collection_item,
            // collection_item_icon and collection_item_name repeat in all nine copies. A lookup
            // from root alone would find the first copy every time.
            item1Layout = root.findViewById(R.id.collection_item_1_container).findViewById(R.id.collection_item);
            item1Icon = item1Layout.findViewById(R.id.collection_item_icon);
            item1Name = item1Layout.findViewById(R.id.collection_item_name);

            item2Layout = root.findViewById(R.id.collection_item_2_container).findViewById(R.id.collection_item);
            item2Icon = item2Layout.findViewById(R.id.collection_item_icon);
            item2Name = item2Layout.findViewById(R.id.collection_item_name);

            item3Layout = root.findViewById(R.id.collection_item_3_container).findViewById(R.id.collection_item);
            item3Icon = item3Layout.findViewById(R.id.collection_item_icon);
            item3Name = item3Layout.findViewById(R.id.collection_item_name);

            item4Layout = root.findViewById(R.id.collection_item_4_container).findViewById(R.id.collection_item);
            item4Icon = item4Layout.findViewById(R.id.collection_item_icon);
            item4Name = item4Layout.findViewById(R.id.collection_item_name);

            item5Layout = root.findViewById(R.id.collection_item_5_container).findViewById(R.id.collection_item);
            item5Icon = item5Layout.findViewById(R.id.collection_item_icon);
            item5Name = item5Layout.findViewById(R.id.collection_item_name);

            item6Layout = root.findViewById(R.id.collection_item_6_container).findViewById(R.id.collection_item);
            item6Icon = item6Layout.findViewById(R.id.collection_item_icon);
            item6Name = item6Layout.findViewById(R.id.collection_item_name);

            item7Layout = root.findViewById(R.id.collection_item_7_container).findViewById(R.id.collection_item);
            item7Icon = item7Layout.findViewById(R.id.collection_item_icon);
            item7Name = item7Layout.findViewById(R.id.collection_item_name);

            item8Layout = root.findViewById(R.id.collection_item_8_container).findViewById(R.id.collection_item);
            item8Icon = item8Layout.findViewById(R.id.collection_item_icon);
            item8Name = item8Layout.findViewById(R.id.collection_item_name);

            item9Layout = root.findViewById(R.id.collection_item_9_container).findViewById(R.id.collection_item);
            item9Icon = item9Layout.findViewById(R.id.collection_item_icon);
            item9Name = item9Layout.findViewById(R.id.collection_item_name);
        }
    }

    /**
     * CollectionAdapter implements this and forwards both calls to its own listener.
     */
    public interface GridItemListener {
        void onItemClick(LabeledItem item);
        void onInfoClick(LabeledItem item);
    }
}
