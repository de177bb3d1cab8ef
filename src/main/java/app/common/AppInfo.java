/*
 * Parses the app information JSON into public fields in the constructor. A missing key or JSON
 * null becomes Java null for the text fields and 0 for notiTs.
 */
package app.common;

import org.json.JSONObject;

/**
 * The app information answer of request 1004 (GET /v2/apps): latest version, update policy, notice
 * timestamp and the server's settings and options.
 */
public class AppInfo {
    /** Latest published version name, e.g. "1.3.0". */
    public String lastVersion;
    /** "1" lets the user skip the update; any other value forces it. */
    public String forceUpdate;
    /** Timestamp of the latest notice. */
    public long notiTs;
    /** Raw text of the "settings" and "options" values, null when absent. */
    public String serverSettings;
    public String serverOptions;

    public AppInfo(JSONObject json) {
        lastVersion = optText(json, "lastVersion");
        // forceUpdate is read from the key forceAt.
        forceUpdate = optText(json, "forceAt");
        notiTs = json.optLong("notiTs", 0);
        serverSettings = optText(json, "settings");
        serverOptions = optText(json, "options");
    }

    private static String optText(JSONObject json, String key) {
        // isNull is true for both a missing key and JSON null. Any other value, numbers included,
        // becomes its String.valueOf text, so 2 becomes "2".
        return json.isNull(key) ? null : String.valueOf(json.opt(key));
    }
}
