/*
 * Stores one Listener behind a private monitor; setListener swaps it under that monitor, and the
 * static getLock and getListener give other code the same monitor and the current value.
 */
package app.common;

/**
 * Holds the listener that a pending result is delivered to, guarded by a lock so it can be
 * replaced or cleared while a delivery is queued.
 */
final class ResultDispatcher {
    /** Receives a delivered result. */
    interface Listener {
        void onResult(Object result);
    }

    private final Object lock = new Object();
    private Listener listener;

    void setListener(Listener listener) {
        synchronized (this.lock) {
            this.listener = listener;
        }
    }

    static Object getLock(ResultDispatcher dispatcher) {
        return dispatcher.lock;
    }

    static Listener getListener(ResultDispatcher dispatcher) {
        // Reads the field without taking the lock.
        return dispatcher.listener;
    }
}
