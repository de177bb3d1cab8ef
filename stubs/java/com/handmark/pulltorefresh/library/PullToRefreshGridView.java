// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh), which no registry serves.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A pull-to-refresh layout around a GridView. */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // Layout XML attributes never reach this grid, since attrs is ignored; the library builds
        // its grid with them.
        return new GridView(context);
    }
}
