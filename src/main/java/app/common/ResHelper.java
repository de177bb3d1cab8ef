/*
 * Resolves a resource name and type, such as "icon" and "drawable", against this app's own
 * package.
 */
package app.common;

import android.content.Context;

/**
 * Looks up a resource id of this app by name and type; 0 when there is none.
 */
public abstract class ResHelper {
    public static int getIdentifier(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
