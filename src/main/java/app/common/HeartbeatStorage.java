/*
 * Keeps heartbeat days in private shared preferences named after the persistence key. Each user
 * agent is a string-set key holding the UTC days on which it stored a heartbeat. Two plain string
 * keys hold the last day any heartbeat was stored and the last day the global heartbeat was sent.
 * All methods are synchronized on the instance, so a read followed by a write in one method is not
 * interleaved with another call on the same object.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Keeps, per user agent, the UTC days (yyyy-MM-dd) on which a heartbeat was stored, in shared
 * preferences named after the app's persistence key. At most one heartbeat is kept per day.
 */
public class HeartbeatStorage {
    /**
     * String key for the day the global heartbeat was last sent. Only set-valued keys count as
     * agents, so this key is never read as one.
     */
    private static final String GLOBAL_KEY = "fire-global";
    /**
     * String key for the day the last heartbeat for any agent was stored.
     */
    private static final String LAST_STORED_KEY = "last-used-date";
    private final SharedPreferences preferences;

    public HeartbeatStorage(Context context, String persistenceKey) {
        this.preferences = context.getSharedPreferences("FirebaseHeartBeat" + persistenceKey, Context.MODE_PRIVATE);
    }

    private static String dayOf(long millis) {
        // A new formatter is made on every call because SimpleDateFormat keeps state between uses.
        // The fixed locale keeps the digits and format the same on every device.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        // UTC makes the day boundary the same on every device, whatever its time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public synchronized List<HeartbeatEntry> getAllHeartbeats() {
        List<HeartbeatEntry> entries = new ArrayList<>();
        for (Map.Entry<String, ?> entry : this.preferences.getAll().entrySet()) {
            // Only string sets are agent entries, so the two string keys are skipped.
            if (entry.getValue() instanceof Set) {
                List<String> dates = new ArrayList<>((Set<String>) entry.getValue());
                // yyyy-MM-dd strings sort in date order as plain text, so this sorts oldest first.
                Collections.sort(dates);
                entries.add(new HeartbeatEntry(entry.getKey(), dates));
            }
        }
        return entries;
    }

    /** Drops the stored days; the day of the last stored heartbeat is kept. */
    public synchronized void clearHeartbeats() {
        SharedPreferences.Editor editor = this.preferences.edit();
        for (Map.Entry<String, ?> entry : this.preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof Set) {
                // Only the sets are removed. The last-stored day survives, so a storeHeartbeat
                // later on the same day still does nothing.
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    /** Stores today for the user agent unless a heartbeat was already stored today. */
    public synchronized void storeHeartbeat(long millis, String userAgent) {
        String day = dayOf(millis);
        // The check is shared by all agents: once any agent stores a day, a second agent calling
        // on the same UTC day is skipped.
        if (day.equals(this.preferences.getString(LAST_STORED_KEY, null))) {
            return;
        }
        // Copied because the set that getStringSet returns must not be changed in place. A new
        // agent starts from an empty set.
        Set<String> dates = new HashSet<>(this.preferences.getStringSet(userAgent, new HashSet<String>()));
        dates.add(day);
        // The agent's days and the last-stored day go in one edit, so they are applied together.
        this.preferences.edit().putStringSet(userAgent, dates).putString(LAST_STORED_KEY, day).apply();
    }

    /** True unless the global heartbeat was already sent on the day of millis. */
    public synchronized boolean isGlobalHeartbeatDue(long millis) {
        // Never sent yields null, which equals no day, so the heartbeat is due.
        return !dayOf(millis).equals(this.preferences.getString(GLOBAL_KEY, null));
    }

    public synchronized void markGlobalHeartbeatSent() {
        // Records the current time's day, not the millis that was passed to isGlobalHeartbeatDue.
        this.preferences.edit().putString(GLOBAL_KEY, dayOf(System.currentTimeMillis())).apply();
    }
}
