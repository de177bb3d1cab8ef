/*
 * Fixed-capacity pool of arbitrary objects; the caller sets the size limit and SimplePool supplies
 * all the behaviour.
 */
package app.common;

import androidx.core.util.Pools;

/**
 * Pool that keeps at most a fixed number of released instances; not thread safe on its own.
 */
public class ObjectPool extends Pools.SimplePool<Object> {
    public ObjectPool(int maxPoolSize) {
        super(maxPoolSize);
    }
}
