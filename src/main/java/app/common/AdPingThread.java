package app.common;

import android.net.Uri;

import java.util.Map;
import java.util.Set;

final class AdPingThread
        extends Thread {
    /**
     * The source argument is not stored; only the map is used.
     */
    AdPingThread(AdRequestSource source, Map params) {
        this.params = params;
    }

    public final void run() {
        Map params = this.params;
        Uri.Builder builder = Uri.parse("https://pagead2.googlesyndication.com/pagead/gen_204?id=gmob-apps").buildUpon();
        // Every entry of the map becomes a query parameter of the ping URL
        for (String key : (Set<String>) params.keySet()) {
            // Values are cast to String, so a non-String value throws ClassCastException.
            builder.appendQueryParameter(key, (String) params.get(key));
        }
        AdReporter.send(builder.build().toString());
    }

    final Map params;
}
