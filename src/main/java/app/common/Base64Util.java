/*
 * Base64-encodes a string's UTF-8 bytes as one unbroken line; if UTF-8 is reported unsupported, it
 * encodes the platform-default bytes with default line wrapping instead.
 */
package app.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public abstract class Base64Util {

    public static String encodeBase64(String value) {
        try {
            return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
        }
    }

}
