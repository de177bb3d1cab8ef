/*
 * Each get reads the raw value afresh from the registry, so a changed value shows on the next
 * read.
 */
package app.common;

/**
 * A named flag read from a Registry: the raw value is parsed by the subclass, and the default
 * is used when there is no value or it does not parse.
 */
abstract class Flag<T> {
    private final Registry<T> registry;
    private final String name;
    private final T defaultValue;

    Flag(Registry<T> registry, String name, T defaultValue, boolean cached, Object extra) {
        this.registry = registry;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /** The parsed value, or null when the raw value is invalid. */
    abstract Object parse(Object raw);

    String getName() {
        return this.name;
    }

    @SuppressWarnings("unchecked")
    T get() {
        Object raw = this.registry.lookup(this.name);
        Object value = raw == null ? null : parse(raw);
        // A missing raw value and one the subclass parses to null both fall back to defaultValue,
        // so get returns null only when the default itself is null.
        return value == null ? this.defaultValue : (T) value;
    }
}
