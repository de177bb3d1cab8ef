/*
 * Static pass-throughs to DrawableCompat for tinting and layout direction. They let a drawable be
 * tinted on older API levels as well, provided it was first wrapped with wrap.
 */
package app.common;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Drawable tint and layout-direction helpers that work on every API level, through DrawableCompat.
 */
abstract class DrawableSupport {
    static Drawable wrap(Drawable drawable) {
        // Tint a drawable through the returned wrapper rather than the original.
        return DrawableCompat.wrap(drawable);
    }

    static void setTintList(Drawable drawable, ColorStateList tint) {
        DrawableCompat.setTintList(drawable, tint);
    }

    static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(drawable, tintMode);
    }

    static boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
        // Returns what DrawableCompat returns, namely whether the change in layout direction
        // changed the drawable's look.
        return DrawableCompat.setLayoutDirection(drawable, layoutDirection);
    }
}
