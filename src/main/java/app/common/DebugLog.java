/*
 * Writes debug messages to the Android log under one tag, but only while the app's debug flag is
 * set.
 */
package app.common;

import android.util.Log;

import com.mivedor.uticket.MyApp;

/**
 * Debug logging that is written only while MyApp.debugFlag is on.
 */
public abstract class DebugLog {
    public static final String TAG = "DebugLog";

    public static void debug(String message) {
        // The flag is a Boolean that may be null, so it is checked before unboxing. A null message
        // is logged as "null".
        if (MyApp.debugFlag != null && MyApp.debugFlag) Log.d(TAG, String.valueOf(message));
    }
}
