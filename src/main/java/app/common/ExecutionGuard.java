/*
 * Declares a lock-like contract: callers wrap work in a CriticalSection and runGuarded returns its
 * result.
 */
package app.common;

/**
 * Runs a piece of work while holding the guard, so that guarded work never overlaps.
 */
public interface ExecutionGuard {
    /** Work done under the guard. */
    interface CriticalSection<T> {
        T execute();
    }

    <T> T runGuarded(CriticalSection<T> section);
}
