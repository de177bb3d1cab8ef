/*
 * Answers whether the running device is at API level 31 or later.
 */
package app.common;

import android.os.Build;

/**
 * Tells whether the platform has the stretch overscroll API of EdgeEffect (API 31).
 */
abstract class VersionUtil {
    static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 31;
    }
}
