/*
 * Answers whether storage is usable by asking UserManagerCompat whether the user has unlocked the
 * device since boot.
 */
package app.common;

import android.content.Context;

import androidx.core.os.UserManagerCompat;

/**
 * Tells whether app storage can be used now.
 */
abstract class StorageAccess {
    /** False while the user has not unlocked the device after boot. */
    static boolean isAvailable(Context context) {
        return UserManagerCompat.isUserUnlocked(context);
    }
}
