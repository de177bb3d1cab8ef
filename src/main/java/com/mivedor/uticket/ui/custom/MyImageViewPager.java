/*
 * Absorbs IllegalArgumentException from the pager's touch handling and reports the event as not
 * handled.
 */
package com.mivedor.uticket.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for pages of pinch-zoom images (MyImageView). A multi-touch gesture that ends inside
 * a page can leave the pager with a pointer index it no longer has; such events are dropped
 * instead of crashing.
 */
public class MyImageViewPager extends ViewPager {

    public MyImageViewPager(Context context) {
        super(context);
    }

    public MyImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false means the pager neither intercepts nor consumes this event, so the page
        // keeps the gesture.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
