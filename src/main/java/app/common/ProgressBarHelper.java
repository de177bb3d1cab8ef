/*
 * Wraps one ProgressBar and reads two drawables from its layout attributes and default style, each
 * by its index in TINT_ATTRS.
 */
package app.common;

import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Loads a ProgressBar's indeterminate and progress drawables from its layout attributes.
 */
class ProgressBarHelper {
    /**
     * Index 0 is the indeterminate drawable and index 1 the progress drawable; the reads below
     * depend on this order.
     */
    private static final int[] TINT_ATTRS = {android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable};

    private final ProgressBar progressBar;

    ProgressBarHelper(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /** Replaces a drawable only when the attribute resolves to one. */
    void loadFromAttributes(AttributeSet attributeSet, int defStyleAttr) {
        StyledAttributes styledAttrs = StyledAttributes.obtain(this.progressBar.getContext(), attributeSet, TINT_ATTRS, defStyleAttr, 0);
        Drawable indeterminate = styledAttrs.getDrawableIfKnown(0);
        if (indeterminate != null) {
            this.progressBar.setIndeterminateDrawable(indeterminate);
        }
        Drawable progress = styledAttrs.getDrawableIfKnown(1);
        if (progress != null) {
            this.progressBar.setProgressDrawable(progress);
        }
        // Released only after both drawables have been read.
        styledAttrs.recycle();
    }
}
