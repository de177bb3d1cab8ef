package app.common;

import android.content.Context;
import android.content.res.Resources;

/**
 * Utility class for resource.
 */
public abstract class ResourceHelper {

    /**
     * Returns the resource package name.
     *
     * @param context Context.
     * @return If resource package not found, context app package name.
     */
    static public String getResourcePackageName2(Context context) {
        String packageName;
        try {
            // If the probe id cannot be resolved, the app's own package name is returned.
            packageName = context.getResources().getResourcePackageName(ResourceIds2.probeId);
        } catch (Resources.NotFoundException e) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    /**
     * Returns the string value by name.
     *
     * @param name         Name of string resource.
     * @param resources    Resources.
     * @param packageName  Name of package.
     * @return Value. if not found, return null.
     */
    static public final String getStringByName(String name, Resources resources, String packageName) {
        String value = null;
        // getIdentifier returns 0 for an unknown name, so null comes back without calling
        // getString.
        int id = resources.getIdentifier(name, "string", packageName);
        if (id != 0) {
            try {
                value = resources.getString(id);
            } catch (Resources.NotFoundException e) {}
        }
        return value;
    }

}
