package com.dravovia.layoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/*
Sets the span count once, on the first layout, from the available space divided by the given size
 */
public class AutoFitGridLayoutManager extends GridLayoutManager {

    /**
     * Only the first layout computes the count. Later changes in size, padding or orientation keep
     * the first result.
     */
    private boolean firstLayout = true;
    private int columnWidth;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (firstLayout) {
            int availableSpace, paddings;

            if (getOrientation() == VERTICAL) {
                availableSpace = getWidth() - getPaddingRight();
                paddings = getPaddingLeft();
            }
            else {
                availableSpace = getHeight() - getPaddingTop();
                paddings = getPaddingBottom();
            }

            // Integer division truncates, e.g. (1080 - 40) / 250 = 4. The result is at least 1,
            // even when the space is smaller than columnWidth or negative. A columnWidth of 0 throws.
            setSpanCount(Math.max(1, (availableSpace - paddings) / columnWidth));
            firstLayout = false;
        }
        // This runs after the count is set, so the first layout already uses it.
        super.onLayoutChildren(recycler, state);
    }
}
