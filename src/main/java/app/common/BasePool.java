/*
 * Keeps released objects in a deque and hands them back last-in-first-out. Both methods lock the
 * pool, so the duplicate check and the add happen as one step.
 */
package app.common;

import androidx.core.util.Pools;

import java.util.ArrayDeque;

/**
 * Thread-safe pool without a size limit: release keeps every instance not already kept, acquire
 * hands back the one kept last, or null.
 */
public class BasePool implements Pools.Pool<Object> {
    private final ArrayDeque<Object> instances = new ArrayDeque<>();

    @Override
    public synchronized Object acquire() {
        return this.instances.pollLast();
    }

    @Override
    public synchronized boolean release(Object instance) {
        // contains compares with equals, so an instance equal to a pooled one counts as already
        // pooled.
        if (this.instances.contains(instance)) {
            throw new IllegalStateException("Already in the pool!");
        }
        return this.instances.add(instance);
    }
}
