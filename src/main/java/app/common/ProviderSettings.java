/*
 * Caches the key/value rows a content provider exposes at a URI, keeping one instance per URI.
 * getInstance creates and registers instances under the class lock, and the constructor subscribes
 * a ChangeObserver to the URI. getMap loads the whole table into a volatile cache once, using
 * double-checked locking. invalidate drops the cache and calls CacheRegistry.invalidateAll, so the
 * next read queries the provider again. lookup reads one value through getMap, and clearAll
 * unregisters every observer and empties the registry.
 */
package app.common;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Settings provider.
 */
public final class ProviderSettings implements StringConverter {
    /**
     * The constant PROJECTION.
     */
    public static final String[] PROJECTION = {"key", "value"};

    /**
     * The registry is keyed by Uri. It is guarded by the class lock, which getInstance's
     * synchronized block and the static synchronized clearAll both take.
     */
    private static final Map instances = new CompactMap();
    private final Object lock = new Object();
    private final List pending = new ArrayList<>();

    /**
     * The field is volatile so the unlocked first read in getMap sees a map fully built and
     * published by another thread.
     */
    private volatile Map cache;

    private final ContentResolver resolver;

    private final Uri uri;

    private final ContentObserver observer = new ChangeObserver(this, null);

    private ProviderSettings(ContentResolver resolver, Uri uri) {
        // fail fast on null arguments
        resolver.getClass();
        uri.getClass();
        this.resolver = resolver;
        this.uri = uri;

        // notifyForDescendants is false, so only changes reported for this exact URI reach the
        // observer.
        this.resolver.registerContentObserver(this.uri, false, this.observer);
    }

    /**
     * Get provider settings.
     *
     * @param resolver        the resolver
     * @param uri          the uri
     * @return the provider settings
     */
    public static ProviderSettings getInstance(ContentResolver resolver, Uri uri) {
        synchronized (ProviderSettings.class) {
            Map map = instances;
            ProviderSettings settings = (ProviderSettings) map.get(uri);
            if (settings == null) {
                try {
                    settings = new ProviderSettings(resolver, uri);
                } catch (SecurityException e) {
                    // If the constructor throws SecurityException, this returns null and nothing
                    // is registered, so a later call tries again.
                    return settings;
                }
                try {
                    map.put(uri, settings);
                } catch (SecurityException e) {
                }
            }
            return settings;
        }
    }

    static synchronized void clearAll() {
        for (ProviderSettings settings : (Collection<ProviderSettings>) instances.values()) {
            settings.resolver.unregisterContentObserver(settings.observer);
        }
        instances.clear();
    }

    @Override
    public final Object lookup(String key) {
        // Values are stored from cursor strings. A missing key, or a failed load, gives null.
        return (String) getMap().get(key);
    }

    /**
     * Gets map.
     *
     * @return the map
     */
    public final Map getMap() {
        Map map = cache;
        // A fast path without locking runs once the map is loaded. The second check inside the
        // lock keeps concurrent first callers from querying twice.
        if (map == null) {
            synchronized (lock) {
                map = cache;
                if (map == null) {
                    // Disk reads are allowed on the calling thread for this query, and the
                    // previous StrictMode policy is restored in the finally block.
                    final StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskReads();
                    try {
                        map = (Map) QueryRunner.run(() -> {
                            Cursor cursor = resolver.query(uri, PROJECTION, null, null, null);
                            if (cursor == null) {
                                return Collections.emptyMap();
                            }
                            Map map1;
                            try {
                                int count = cursor.getCount();
                                if (count == 0) {
                                    return Collections.emptyMap();
                                }
                                // Up to 256 rows use CompactMap. Larger tables use a HashMap sized
                                // to the row count with load factor 1.0, which holds all rows
                                // without resizing.
                                if (count <= 256) {
                                    map1 = new CompactMap(count);
                                } else {
                                    map1 = new HashMap(count, 1.0f);
                                }
                                while (cursor.moveToNext()) {
                                    // If two rows share a key, the later row's value wins.
                                    map1.put(cursor.getString(0), cursor.getString(1));
                                }
                            } finally {
                                cursor.close();
                            }
                            return map1;
                        });
                    } catch (SecurityException | SQLiteException | IllegalStateException e) {
                        // On failure the cache stays null, so the caller gets an empty map and the
                        // next call queries again.
                        map = null;
                    } finally {
                        StrictMode.setThreadPolicy(savedPolicy);
                    }
                    cache = map;
                }
            }
        }
        return (map != null) ? map : Collections.emptyMap();
    }

    /**
     * Invalidate.
     */
    public final void invalidate() {
        // This takes the same lock as the load, so a load in progress finishes before the cache is
        // dropped.
        synchronized (lock) {
            cache = null;
            CacheRegistry.invalidateAll();
        }
        synchronized (this) {
            Iterator iterator = this.pending.iterator();

            if (iterator.hasNext()) {
                Checks.consume(iterator.next());
                throw null;
            }
        }
    }
}
