/*
 * Makes an ObjectPool usable from several threads. acquire and release each call the parent's
 * version while holding one private lock, so those calls never overlap across threads.
 */
package app.common;

public class SynchronizedCache extends ObjectPool {
    private final Object lock = new Object();

    public SynchronizedCache(int size) {
        super(size);
    }

    @Override
    public boolean release(Object instance) {
        synchronized (this.lock) {
            return super.release(instance);
        }
    }

    @Override
    public Object acquire() {
        synchronized (this.lock) {
            return super.acquire();
        }
    }
}
