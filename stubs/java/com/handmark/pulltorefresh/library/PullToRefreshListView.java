// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh), which no registry serves.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

/** A pull-to-refresh layout around a ListView. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Layout XML attributes such as the divider never reach this list, since attrs is ignored;
        // the library passes them on.
        return new ListView(context);
    }

    public void setDivider(Drawable divider) {
        getRefreshableView().setDivider(divider);
    }

    public void setDividerHeight(int height) {
        getRefreshableView().setDividerHeight(height);
    }
}
