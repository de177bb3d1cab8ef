/*
 * Maps the platform's active network onto one of three int constants, using ConnectivityManager.
 */
package app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Kind of the active network connection.
 */
public abstract class NetworkChecker {
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static int getType(Context context) {
        // getSystemService can return null, so a missing manager is treated like having no
        // network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return TYPE_NOT_CONNECTED;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return TYPE_WIFI;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return TYPE_MOBILE;
        // Any other connected kind, such as ethernet, also reports as not connected.
        return TYPE_NOT_CONNECTED;
    }
}
