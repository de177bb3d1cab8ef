/*
 * Keeps app-wide state in static fields and persists a few values (two timestamps, the last
 * version, a notice flag and the current server id) in one private SharedPreferences file. Each
 * getter and setter for a persisted value first calls initPrefs when prefs is null, so the file
 * and its shared editor are opened lazily from whichever Context arrives first. Writes go through
 * that one editor with apply(). The two tokens live only in memory, while the user session and the
 * build flavor are created on first request and cached.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public abstract class AppPrefs
{
    public enum StoreType
    {
        SAMSUNGAPPS, GOOGLE,
        TSTORE, KT
    };
    public static UserPreferences userSession;

    /**
     * Both stay null until initPrefs runs; the same editor is then reused for every write below.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * Read only inside initPrefs, so changing it later switches files only when initPrefs runs
     * again.
     */
    public static String prefFileName = "SeeonStatus";


    private static String accessToken;
    private static String sessionToken;


    public static int retryLimit = 10;

    /**
     * -1 means no server has been chosen; loadCurrentServer keeps -1 when nothing is stored.
     */
    public static int currentServer = -1;

    public static StoreType storeType = StoreType.GOOGLE;

    /**
     * 0 marks the flavor as not yet resolved, so if resolve itself returns 0 it is resolved again
     * on every call.
     */
    private static int cachedFlavor = 0;

    public static String getAccessToken() {
        return accessToken;
    }

    public static long getGiftCouponBoxTs(Context context)
    {
        if (prefs == null) initPrefs(context);
        return prefs.getLong("KEY_GIFT_COUP_BOX_TS", 0);
    }

    public static long getNotiTs(Context context)
    {
        if (prefs == null) initPrefs(context);
        return prefs.getLong("KEY_NOTI_TS", 0);
    }

    public static String getLastVersion(Context context)
    {
        String lastVer = null;
        if (prefs == null) initPrefs(context);
        try
        {
            // The package lookup is evaluated before getString on every call, so a
            // NameNotFoundException returns null even when a version was saved; otherwise an
            // unsaved key falls back to the installed versionName.
            lastVer = prefs.getString("KEY_LAST_VERSION", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return lastVer;
    }

    /**
     * 현재의 빌드가 어떤 빌드인지 반환한다
     * @param context
     */
    public static int getFlavor(Context context) {
        if (cachedFlavor == 0) cachedFlavor = FlavorProvider.resolve(context);
        return cachedFlavor;
    }

    public static UserPreferences getUserSession(Context context) {
        // Built once from the first Context passed and returned for every later call.
        if (userSession == null) userSession = new UserPreferences(context);
        return userSession;
    }

    public static boolean isNotiChecked(Context context)
    {
        if (prefs == null) initPrefs(context);
        return prefs.getBoolean("KEY_NOTI_CHECKED", false);
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    public static void initPrefs(Context context) {
        // Each call replaces both prefs and prefsEditor with fresh instances for the same file.
        prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }


    public static void loadCurrentServer(Context context) {
        if (prefs == null) initPrefs(context);
        int serverId = prefs.getInt("KEY_CURRENT_SERVER", -1);
        // With no stored id, -1 is written back, so currentServer stays -1 and the key now exists.
        if (serverId == -1) {
            saveCurrentServer(context, serverId);
        } else {
            currentServer = serverId;
        }
    }



    public static void setAccessToken(String accessToken) {
        AppPrefs.accessToken = accessToken;
    }

    public static void saveCurrentServer(Context context, int currentServer) {
        if (prefs == null) initPrefs(context);
        AppPrefs.currentServer = currentServer;
        // apply() updates the in-memory values at once and writes to disk in the background.
        prefsEditor.putInt("KEY_CURRENT_SERVER", currentServer).apply();
    }

    public static void saveGiftCouponBoxTs(Context context, long ts) {
        if (prefs == null) initPrefs(context);
        prefsEditor.putLong("KEY_GIFT_COUP_BOX_TS", ts).apply();
    }

    public static void saveNotiTs(Context context, long ts)
    {
        if (prefs == null) initPrefs(context);
        prefsEditor.putLong("KEY_NOTI_TS", ts).apply();
    }

    public static void saveLastVersion(Context context, String lastVer)
    {
        if (prefs == null) initPrefs(context);
        prefsEditor.putString("KEY_LAST_VERSION", lastVer).apply();
    }

    public static void saveNotiChecked(Context context, boolean checked)
    {
        if (prefs == null) initPrefs(context);
        prefsEditor.putBoolean("KEY_NOTI_CHECKED", checked).apply();
    }

    public static void setSessionToken(String sessionToken) {
        AppPrefs.sessionToken = sessionToken;
    }
}
