package com.dravovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dravovia.free.R;

public class GridItemLayout extends LinearLayout {
    private int minHeight;

    public GridItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the constructor used for XML inflation. minHeight is read once, here.
        loadMinHeight(context);
    }

    //Reads the min height of the item
    private void loadMinHeight(Context context) {
        minHeight = context.getResources().getDimensionPixelSize(R.dimen.min_grid_item_height);
    }

    //Makes the item exactly as tall as it is wide, but not lower than the min height
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under an UNSPECIFIED width the size may be 0, and minHeight then applies.
        int height = MeasureSpec.getSize(widthMeasureSpec);
        height = Math.max(height, minHeight);
        // EXACTLY overrides any height limit the parent passed in.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
