/*
 * Null checks that return their argument, so a check can wrap a value inline in an assignment or a
 * call.
 */
package app.common;

/**
 * Checks of provided values.
 */
abstract class ProviderChecks {
    /** Throws NullPointerException with the message when the value is null. */
    static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
