/*
 * Shows every row at once with no scrolling of its own.
 */
package com.mivedor.uticket.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView that does not scroll itself: it is measured tall enough for all its rows, for use
 * inside a ScrollView.
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height makes the list measure every row.
        int fullHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The list sums the heights of all its rows within this limit.
        super.onMeasure(widthMeasureSpec, fullHeightSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // Writes the full height into the layout params, so the parent gets a fixed height on
            // its next measure pass.
            params.height = getMeasuredHeight();
        }
    }
}
