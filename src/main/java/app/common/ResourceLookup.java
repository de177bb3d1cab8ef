/*
 * Static helpers: a lookup across two parallel string arrays, and a read of the google_app_id
 * string resource.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

public abstract class ResourceLookup {
    public static String findMapped(String str, String[] strArr, String[] strArr2) {
        Preconditions.checkNotNull(strArr);
        Preconditions.checkNotNull(strArr2);
        // Only indexes present in both arrays are scanned: key "b" with keys {"a","b"} and values
        // {"1","2","3"} returns "2". A null key matches a null entry, and no match returns null.
        int min = Math.min(strArr.length, strArr2.length);
        for (int i = 0; i < min; i++) {
            if (str == null && strArr[i] == null) {
                return strArr2[i];
            } else if (str != null && str.equals(strArr[i])) {
                return strArr2[i];
            }
        }
        return null;
    }

    public static String getGoogleAppId(Context context, String str, String str2) {
        Preconditions.checkNotNull(context);
        // A null or empty package name falls back to
        // ResourceHelper.getResourcePackageName2(context).
        return ResourceHelper.getStringByName("google_app_id", context.getResources(), TextUtils.isEmpty(str2) ? ResourceHelper.getResourcePackageName2(context) : str2);
    }
}
