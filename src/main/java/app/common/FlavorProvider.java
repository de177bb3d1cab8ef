/*
 * Turns the storeType enum into a build number by adding one to its position, so the first
 * constant gives 1.
 */
package app.common;

import android.content.Context;

/**
 * Tells which store build this is: 1 + the ordinal of AppPrefs.storeType (1 Samsung Apps, 2 Google,
 * 3 T store, 4 KT), never 0.
 */
public abstract class FlavorProvider {
    public static int resolve(Context context) {
        return AppPrefs.storeType.ordinal() + 1;
    }
}
