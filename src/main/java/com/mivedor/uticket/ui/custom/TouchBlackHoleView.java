/*
 * Sits over other views and either consumes touches or lets them through, depending on a flag.
 */
package com.mivedor.uticket.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent view laid over a screen: while blocking it swallows every touch so nothing under
 * it reacts; otherwise touches pass through.
 */
public class TouchBlackHoleView extends View {

    /**
     * Starts off, so touches pass through until setBlocking(true).
     */
    private boolean blocking = false;

    public TouchBlackHoleView(Context context) {
        super(context);
    }

    public TouchBlackHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchBlackHoleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the whole gesture. Returning false leaves the event to the views
        // beneath.
        return blocking;
    }
}
