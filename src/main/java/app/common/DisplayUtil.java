/*
 * Converts dp to pixels with the display density of the given context.
 */
package app.common;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public abstract class DisplayUtil {
    /**
     * dp times the display density; round true rounds to the nearest pixel, false cuts the fraction.
     */
    public static int dpToPx(Context context, int dp, boolean round) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        // For 15dp at density 1.5, px is 22.5: rounding gives 23 and cutting gives 22.
        return round ? Math.round(px) : (int) px;
    }
}
