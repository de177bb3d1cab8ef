/*
 * Answers a two-level lookup: the Uri's full string picks an inner map, and value, turned to text,
 * picks its entry. A null Uri or a missing map or entry yields null.
 */
package app.common;

import android.net.Uri;

import java.util.Map;

public final class UriLookup {
    private final Map<String, Map<String, String>> lookupMap;

    UriLookup(Map<String, Map<String, String>> lookupMap) {
        this.lookupMap = lookupMap;
    }

    public final String lookup(Uri uri, String authority, String path, String value) {
        if (uri == null) {
            return null;
        }
        String uriString = uri.toString();
        Map<String, String> uriMap = lookupMap.get(uriString);
        return uriMap == null ? null : uriMap.get("".concat(String.valueOf(value)));
    }
}
