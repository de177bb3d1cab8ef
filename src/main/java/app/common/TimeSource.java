/*
 * A one-method clock interface that returns the current time in milliseconds.
 */
package app.common;

/**
 * Tells the current time.
 */
public interface TimeSource {
    long currentTimeMillis();
}
