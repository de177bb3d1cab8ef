/*
 * Keeps clamping in one place; e.g. clamp(15, 0, 10) gives 10.
 */
package app.common;

import androidx.core.math.MathUtils;

/**
 * Number helpers.
 */
abstract class MathHelper {
    static int clamp(int value, int min, int max) {
        return MathUtils.clamp(value, min, max);
    }
}
