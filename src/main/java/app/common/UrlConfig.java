/*
 * Loads the server URL tables once into a process-wide instance and combines them with
 * AppPrefs.currentServer on every call, so switching modes needs no reload. The base URL arrays
 * are indexed by mode, and the page paths are keyed by page number.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import com.mivedor.uticket.R;

/**
 * Server addresses of the mode in use (AppPrefs.currentServer 0 RELEASE, 1 STAGING, 2 DEVELOP): the API
 * base URL and the web page URLs, read from res/values/server_config.xml.
 */
public class UrlConfig {
    private static UrlConfig instance = null;

    private final String[] apiBaseUrls;
    private final String[] webBaseUrls;
    private final SparseArray<String> pagePaths = new SparseArray<String>();

    private UrlConfig(Context context) {
        Resources res = context.getResources();
        apiBaseUrls = res.getStringArray(R.array.server_api_base_urls);
        webBaseUrls = res.getStringArray(R.array.server_web_base_urls);
        for (String item : res.getStringArray(R.array.server_page_paths)) {
            // Each entry must read number|path, since with no bar or a non-numeric prefix the
            // constructor throws; for example, an entry of 3 | /x is stored as key 3 with path /x.
            int bar = item.indexOf('|');
            pagePaths.put(Integer.parseInt(item.substring(0, bar).trim()), item.substring(bar + 1).trim());
        }
    }

    public static synchronized UrlConfig getInstance(Context context) {
        // Created on the first call under the lock; later calls ignore the context they pass.
        if (instance == null) instance = new UrlConfig(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    /**
     * The base URL of the current server mode: of the API when api is true, else of the web pages.
     * A mode not yet loaded (-1) counts as 0.
     */
    public String getBaseUrl(boolean api) {
        String[] urls = api ? apiBaseUrls : webBaseUrls;
        // The mode is clamped into the array, so -1 becomes 0, and 5 with three URLs becomes 2.
        int mode = Math.max(0, Math.min(AppPrefs.currentServer, urls.length - 1));
        return urls[mode];
    }

    /**
     * The full URL of web page number page (3, 4, 15, 17 terms; 11 point-charge request; 12 store-point
     * charge; 13 S-pay card registration; 14 payment terms), or null for an unknown number.
     */
    public String getUrl(int page) {
        String path = pagePaths.get(page);
        // Page paths are always appended to the web base URL, never to the API one.
        return path == null ? null : getBaseUrl(false) + path;
    }
}
