/*
 * Opens and closes a group with a short slide-and-fade animation of its rows, and falls back to
 * plain expand and collapse when the adapter is not an AnimatedAdapter. Expanding marks the group
 * in expandingGroup before the list lays out its rows, and the adapter's getChildView starts the
 * slide-in on each row it hands out for that group. Collapsing first slides out the rows already
 * on screen, then closes the group after a delay of the same length. setAdapter must run first,
 * because it gives the adapter its back reference to this view.
 */
package com.mivedor.uticket.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;

/**
 * ExpandableListView that can open and close a group with an animation: the rows of an opening
 * group slide down into place and fade in, those of a closing group slide up and fade out before
 * the group closes. Its adapter extends AnimatedAdapter and supplies the rows through
 * getRealChildView and getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * One length serves the row animations, the expand window and the collapse delay. The delayed
     * callbacks depend on this, so the group closes just as its rows finish sliding out.
     */
    private static final long ANIMATION_DURATION = 250;

    /**
     * Set only by setAdapter. When it is null, both animated methods become plain expandGroup and
     * collapseGroup calls.
     */
    private AnimatedAdapter adapter;
    /** Group whose rows animate as they are laid out, or -1. */
    private int expandingGroup = -1;
    /**
     * True from the start of a slide-out until its delayed close. A collapse called in between
     * closes the group at once, with no second animation.
     */
    private boolean collapsing = false;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Only an AnimatedAdapter gets the back reference, which getChildView needs in order to
        // read expandingGroup.
        if (adapter instanceof AnimatedAdapter) {
            this.adapter = (AnimatedAdapter) adapter;
            this.adapter.listView = this;
        } else {
            this.adapter = null;
        }
    }

    /** Opens the group; its rows slide in as they are first laid out. */
    public boolean expandGroupWithAnimation(int groupPosition) {
        if (adapter == null) {
            return expandGroup(groupPosition);
        }
        // Set before expandGroup so that the rows built by the layout pass that follows already
        // see the mark.
        expandingGroup = groupPosition;
        boolean expanded = expandGroup(groupPosition);
        // Cleared once the duration has passed. Rows built later, for example while scrolling,
        // appear without the slide-in.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                expandingGroup = -1;
            }
        }, ANIMATION_DURATION);
        return expanded;
    }

    /** Lets the group's visible rows slide out, then closes the group. */
    public boolean collapseGroupWithAnimation(final int groupPosition) {
        if (adapter == null || collapsing) {
            return collapseGroup(groupPosition);
        }
        ArrayList<View> rows = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            // getChildAt counts from the first visible row, so adding getFirstVisiblePosition
            // gives the flat position that getExpandableListPosition expects.
            long packed = getExpandableListPosition(getFirstVisiblePosition() + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPosition) {
                rows.add(getChildAt(i));
            }
        }
        // The group is closed or none of its rows are on screen, so there is nothing to animate.
        if (rows.isEmpty()) {
            return collapseGroup(groupPosition);
        }
        collapsing = true;
        for (View row : rows) {
            row.startAnimation(rowAnimation(false));
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                collapsing = false;
                collapseGroup(groupPosition);
            }
        }, ANIMATION_DURATION);
        // Reports true at once, before the delayed collapseGroup runs, so the real result of that
        // call is never returned.
        return true;
    }

    /**
     * With in true, the row fades from 0 to 1 and moves from one own height above into place; with
     * false, the reverse. fillAfter is set only for the slide-out, so rows stay hidden until
     * collapseGroup removes them.
     */
    private static Animation rowAnimation(boolean in) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(in ? 0f : 1f, in ? 1f : 0f));
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, in ? -1f : 0f, Animation.RELATIVE_TO_SELF, in ? 0f : -1f));
        set.setDuration(ANIMATION_DURATION);
        set.setFillAfter(!in);
        return set;
    }

    /**
     * Adapter for AnimatedExpandableListView: getChildView and getChildrenCount are handled here
     * and delegate to getRealChildView and getRealChildrenCount.
     */
    public static abstract class AnimatedAdapter extends BaseExpandableListAdapter {

        /**
         * Assigned by AnimatedExpandableListView.setAdapter, and null until then.
         */
        private AnimatedExpandableListView listView;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            View row = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (row != null) {
                // If group 2 is expanding, each row built for group 2 during the 250 ms window
                // slides in, while a row reused for group 3 only has a finished animation cleared.
                if (listView != null && listView.expandingGroup == groupPosition) {
                    row.startAnimation(rowAnimation(true));
                } else if (row.getAnimation() != null) {
                    // A reused row may still hold a finished slide-out that keeps it hidden.
                    row.clearAnimation();
                }
            }
            return row;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            // Final, together with getChildView, so a subclass cannot bypass the animation hook.
            return getRealChildrenCount(groupPosition);
        }
    }
}
