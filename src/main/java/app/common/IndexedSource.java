package app.common;

/**
 * A source whose items are reached by index; PagedSource adds pages and ids.
 */
public interface IndexedSource {
}
