package app.common;

/**
 * Something whose items can be selected by index.
 */
public interface SelectionSource {
}
