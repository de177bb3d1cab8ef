/*
 * Pings a URL with a blocking GET and logs, without throwing, when the status is not 2xx or the
 * request fails. The connection is always disconnected afterwards.
 */
package app.common;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends ping URLs with a plain GET; the answer is only checked for success.
 */
abstract class AdReporter {
    /** Blocks until the ping is answered; failures are logged, not thrown. */
    static void send(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode sends the request and waits for the status; the response body is
            // never read.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w("AdReporter", "Received non-success response code " + code + " from pinging URL: " + url);
            }
        } catch (IOException | RuntimeException e) {
            Log.w("AdReporter", "Error while pinging URL: " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
