/*
 * Reads a flag's raw value by name from its FlagSource on every get and parses it through the
 * subclass. Example: a null raw value, or one that parseValue rejects by returning null, both give
 * the default.
 */
package app.common;

/**
 * A named config flag read from a FlagSource: the raw value is parsed by the subclass, and the
 * default is used when there is no value or it does not parse.
 */
abstract class ConfigFlag {
    private final FlagSource source;
    private final String name;
    private final Object defaultValue;

    /**
     * cached and extra are accepted but not stored.
     */
    ConfigFlag(FlagSource source, String name, Object defaultValue, boolean cached, Object extra) {
        this.source = source;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /** The parsed value, or null when the raw value is invalid. */
    abstract Object parseValue(Object raw);

    String getName() {
        return this.name;
    }

    Object get() {
        Object raw = this.source.lookup(this.name);
        Object value = raw == null ? null : parseValue(raw);
        return value == null ? this.defaultValue : value;
    }
}
