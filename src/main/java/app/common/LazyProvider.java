/*
 * One-method supplier that callers hold in place of the value itself.
 */
package app.common;

/**
 * Supplies a value when asked, possibly creating it on first use.
 */
public interface LazyProvider {
    Object get();
}
