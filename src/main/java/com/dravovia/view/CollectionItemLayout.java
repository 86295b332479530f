package com.dravovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dravovia.free.R;

public class CollectionItemLayout extends LinearLayout {
    private int minHeight;

    public CollectionItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this two-argument constructor exists, so the view can be inflated from XML.
        loadMinHeight(context);
    }

    //Reads the min height of the item
    private void loadMinHeight(Context context) {
        minHeight = context.getResources().getDimensionPixelSize(R.dimen.min_collection_item_height);
    }

    //Makes the item exactly as tall as it is wide, but not lower than the min height
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width size is used even when its mode is UNSPECIFIED. That size may then be 0, and
        // minHeight applies.
        int height = MeasureSpec.getSize(widthMeasureSpec);
        height = Math.max(height, minHeight);
        // EXACTLY ignores any height limit from the parent.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
