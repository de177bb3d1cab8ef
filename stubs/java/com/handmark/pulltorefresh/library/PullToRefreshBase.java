// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh), which no registry serves.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

/**
 * A layout around a refreshable list or grid: a pull down at its top or up at its bottom shows a
 * spinner at that end and calls the listener; onRefreshComplete hides the spinner again.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    /** Which ends may be pulled. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() { return this == PULL_FROM_START || this == BOTH; }

        boolean allowsEnd() { return this == PULL_FROM_END || this == BOTH; }
    }

    /** The direction the content scrolls in. */
    public enum Orientation { VERTICAL, HORIZONTAL }

    /** Told when a pull at the top (down) or at the bottom (up) starts a refresh. */
    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final FrameLayout wrapper;
    private final ProgressBar headerSpinner;
    private final ProgressBar footerSpinner;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;
    private Mode pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerSpinner = new ProgressBar(context);
        footerSpinner = new ProgressBar(context);
        headerSpinner.setVisibility(GONE);
        footerSpinner.setVisibility(GONE);
        refreshableView = createRefreshableView(context, attrs);
        wrapper = new FrameLayout(context);
        wrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER_HORIZONTAL);
        addView(headerSpinner);
        // The spinners are fixed children above and below the list and simply appear, so nothing
        // slides with the finger. The library instead keeps its header and footer hidden past the
        // edges and drags them into view, with a label, as the user pulls.
        addView(wrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerSpinner);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Ends the refresh: the spinner goes away and the next pull can start another. */
    public void onRefreshComplete() {
        refreshing = false;
        headerSpinner.setVisibility(GONE);
        footerSpinner.setVisibility(GONE);
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    /** The callers hand the same adapter here as to setAdapter. */
    public void setTestableAdapter(ListAdapter adapter) {
        setAdapter(adapter);
    }

    /** Like the library, moves the empty view next to the list, so an empty list can be pulled too. */
    public void setEmptyView(View emptyView) {
        ViewParent parent = emptyView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(emptyView);
        }
        wrapper.addView(emptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshableView.setEmptyView(emptyView);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        refreshableView.setOnScrollListener(scrollListener);
    }

    @Override
    public void setScrollbarFadingEnabled(boolean fadeScrollbars) {
        refreshableView.setScrollbarFadingEnabled(fadeScrollbars);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || mode == Mode.DISABLED || refreshing) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = null;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            pulling = pullAt(event.getY() - downY);
        }
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mode == Mode.DISABLED || refreshing) {
            return false;
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling == null) {
                    pulling = pullAt(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A pull longer than a few slops starts the refresh when the finger lifts.
                if (pulling != null && Math.abs(dy) >= touchSlop * 3) {
                    // This starts a refresh even when no listener is set, and the refreshing flag
                    // then blocks every pull until onRefreshComplete. The library refreshes on
                    // release only when a listener exists and the pull went past the header's own
                    // height, not a multiple of the slop.
                    startRefresh(pulling);
                }
                pulling = null;
                return true;
            default:
                pulling = null;
                return true;
        }
    }

    /** The end being pulled: the start when the list can't scroll further up, the end likewise. */
    private Mode pullAt(float dy) {
        if (Math.abs(dy) < touchSlop) {
            return null;
        }
        if (dy > 0 && mode.allowsStart() && !refreshableView.canScrollVertically(-1)) {
            return Mode.PULL_FROM_START;
        }
        if (dy < 0 && mode.allowsEnd() && !refreshableView.canScrollVertically(1)) {
            return Mode.PULL_FROM_END;
        }
        return null;
    }

    private void startRefresh(Mode end) {
        refreshing = true;
        if (end == Mode.PULL_FROM_START) {
            headerSpinner.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onPullDownToRefresh(this);
            }
        } else {
            footerSpinner.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onPullUpToRefresh(this);
            }
        }
    }
}
