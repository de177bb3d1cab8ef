/*
 * A page action of type 2 that keeps the helper, inflater, parent and saved state given at
 * construction. On refreshContent it replaces whatever the FrameLayout holds with a new view
 * created by PageHelper.getDelegate(helper).
 */
package app.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

final class FrameContentHolder implements PageAction {
    final PageHelper helper;
    final LayoutInflater inflater;
    final FrameLayout container;
    final ViewGroup parent;
    final Bundle savedState;

    FrameContentHolder(PageHelper helper, FrameLayout container, LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.helper = helper;
        this.container = container;
        this.inflater = inflater;
        this.parent = parent;
        this.savedState = savedInstanceState;
    }

    @Override
    public final int getPageType() {
        return 2;
    }

    /**
     * Replaces the container's views with a newly created content view.
     */
    @Override
    public final void refreshContent(final PageContentManager pageContentManager) {
        // Clearing first leaves exactly one content view after each refresh instead of stacking
        // the new one on the old.
        container.removeAllViews();
        View view = PageHelper.getDelegate(helper).createView(inflater, parent, savedState);
        container.addView(view);
    }
}
