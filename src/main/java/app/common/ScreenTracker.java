/*
 * Static helper; nothing is stored between calls.
 */
package app.common;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs a screen view to Firebase Analytics: the screen name is the given string resource, the screen
 * class the activity's class name.
 */
public abstract class ScreenTracker {
    public static void trackScreen(Activity activity, int screenNameId) {
        // A null activity logs nothing, since both the resource lookup and the Analytics instance
        // need it.
        if (activity == null) return;
        Bundle params = new Bundle();
        params.putString("screen_name", activity.getString(screenNameId));
        // getSimpleName drops the package, so a class a.b.MainActivity is logged as MainActivity.
        params.putString("screen_class", activity.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(activity).logEvent("screen_view", params);
    }
}
