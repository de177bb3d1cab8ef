/*
 * Forwards to AppCompat's DrawableUtils.parseTintMode, which maps a tintMode attribute's enum
 * value to a PorterDuff.Mode.
 */
package app.common;

import android.graphics.PorterDuff;

import androidx.appcompat.widget.DrawableUtils;

/**
 * Turns a tintMode attribute value into a PorterDuff mode.
 */
abstract class TintModes {
    /** The mode for the attribute value, or defaultMode for an unknown value. */
    static PorterDuff.Mode parse(int value, PorterDuff.Mode defaultMode) {
        return DrawableUtils.parseTintMode(value, defaultMode);
    }
}
