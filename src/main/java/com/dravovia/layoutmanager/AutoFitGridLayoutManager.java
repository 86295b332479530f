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
    private int spanCount;

    public AutoFitGridLayoutManager(Context context, int spanCount) {
        super(context, 1);
        this.spanCount = spanCount;
    }

    @Override
    public void Y0(RecyclerView.v recycler, RecyclerView.a0 state) {
        if (firstLayout) {
            int availableSpace, paddings;

            //1 is the vertical orientation
            if (q2() == 1) {
                availableSpace = p0() - f0();
                paddings = g0();
            }
            else {
                availableSpace = X() - h0();
                paddings = e0();
            }

            // Integer division truncates, e.g. (1080 - 40) / 250 = 4. The result is at least 1,
            // even when the space is smaller than spanCount or negative. A spanCount of 0 throws.
            g3(Math.max(1, (availableSpace - paddings) / spanCount));
            firstLayout = false;
        }
        // This runs after the count is set, so the first layout already uses it.
        super.Y0(recycler, state);
    }
}
