package app.common;

/**
 * Where flags read their raw values, by flag name.
 */
public interface Registry<T> {
    /** The raw value of the flag, or null when none is set. */
    Object lookup(String name);
}
