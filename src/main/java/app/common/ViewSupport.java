/*
 * Passes view queries on to ViewCompat so callers need no API-level checks of their own.
 */
package app.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * View helpers that work on every API level, through ViewCompat.
 */
abstract class ViewSupport {
    /**
     * Records which style resources supplied the view's attributes, passing every argument through
     * unchanged.
     */
    static void saveAttributeData(View view, Context context, int[] styleable, AttributeSet attrs, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        ViewCompat.saveAttributeDataForStyleable(view, context, styleable, attrs, typedArray, defStyleAttr, defStyleRes);
    }

    static int getLayoutDirection(View view) {
        return ViewCompat.getLayoutDirection(view);
    }
}
