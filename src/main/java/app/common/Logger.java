package app.common;

/**
 * Receives what a Service logs.
 */
public interface Logger {
}
