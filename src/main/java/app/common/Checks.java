/*
 * Small static guards that fail fast with unchecked exceptions.
 */
package app.common;

/**
 * Argument checks.
 */
public abstract class Checks {
    /**
     * Returns its argument, so a check can wrap an assignment; null throws a NullPointerException
     * with no message.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /** Throws IllegalArgumentException when the condition is false. */
    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /** Takes a value that is read only for its side effects and drops it. */
    public static void consume(Object value) {
    }
}
