/*
 * Returns the device memory class, cached in shared preferences with the time it was saved;
 * ActivityManager is queried again only when the cache is stale.
 */
package app.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

public abstract class MemoryClassCache {
	public static SharedPreferences prefs = null;
	public static SharedPreferences.Editor editor = null;

	public static int readMemoryClass(Context context) {
		prefs = context.getSharedPreferences("SeeonMemoryManager", 0);
		editor = prefs.edit();

		int mc = prefs.getInt(
				"KEY_MEMORY_CLASS", 0);
		long savedDate = prefs.getLong("KEY_SAVED_DATE", 0);

		// Stale means at least 86,400,000 ms (24 hours) since the save, or no saved value (0).
		if (System.currentTimeMillis() - savedDate >= 1000*60*60*24 || mc == 0) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			mc = am.getMemoryClass();
			editor.putInt("KEY_MEMORY_CLASS",
					mc);
			editor.putLong("KEY_SAVED_DATE",
					System.currentTimeMillis());
			editor.commit();
		}

		return mc;
	}
}
