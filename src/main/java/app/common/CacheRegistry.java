/*
 * Holds a shared version counter; invalidateAll bumps it atomically, so any thread may call it.
 */
package app.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Version of the cached settings values; invalidateAll makes every cached value stale.
 */
abstract class CacheRegistry {
    private static final AtomicInteger version = new AtomicInteger();

    static void invalidateAll() {
        version.incrementAndGet();
    }
}
