/*
 * Gates API 31 features by comparing the running SDK level; for example, level 30 gives false.
 */
package app.common;

import android.os.Build;

/**
 * Checks of what the running platform supports.
 */
abstract class PlatformVersion {
    /** Whether the platform knows the android:lStar attribute (API 31). */
    static boolean supportsLStar() {
        return Build.VERSION.SDK_INT >= 31;
    }
}
