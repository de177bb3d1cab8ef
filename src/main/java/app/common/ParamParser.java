/*
 * Static helpers that work only from their arguments and the Context or Activity passed in; none
 * keeps state between calls.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mivedor.uticket.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers for values from the server and from push messages: date formatting, "k=v&k=v"
 * parameters, error-code messages and dialling a phone number.
 */
public abstract class ParamParser {

    /**
     * Formats a time in milliseconds with a SimpleDateFormat pattern, e.g. "yyyy.MM.dd".
     */
    public static String formatDate(long millis, String pattern) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads. The Korean locale fixes the month and day names whatever the device language
        // is.
        return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date(millis));
    }

    public static String defaultIfNull(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * The value of key in a "k=v&k=v" parameter string, defaultValue when it is not there.
     */
    public static String getValue(String params, String key, String defaultValue) {
        if (params == null) return defaultValue;
        // Example: "a=1&b=x=y" with key "b" returns "x=y", because only the first '=' splits a
        // pair. The first matching pair wins, and values are not URL-decoded.
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs that have no '=' and pairs whose key is empty.
            if (eq > 0 && pair.substring(0, eq).equals(key)) return pair.substring(eq + 1);
        }
        return defaultValue;
    }

    /**
     * The local message of a server error code followed by the code in brackets, as ApiRequest
     * shows it; the default message for an unknown code.
     */
    public static String getErrorMessage(String code, Context context) {
        String message;
        try {
            // The code is trimmed only for parsing. A null, blank or non-numeric code, or any
            // failure while looking up the text, falls back to the default message.
            message = context.getString(ApiRequest.errorMessageRes(Integer.parseInt(code.trim())));
        } catch (Exception e) {
            message = context.getString(R.string.error_default_msg);
        }
        // The code is appended as it was given, e.g. "404" gives the message followed by "(404)".
        return message + "(" + code + ")";
    }

    /**
     * Opens the dialler with the number filled in.
     */
    public static void callPhone(Activity activity, String tel) {
        if (activity == null || tel == null) return;
        // ACTION_DIAL only opens the dialler with the number filled in, so no call permission is
        // needed and the user places the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }
}
