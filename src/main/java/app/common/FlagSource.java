package app.common;

/**
 * Where config flags read their raw values, by flag name.
 */
interface FlagSource {
    /** The raw value of the flag, or null when none is set. */
    Object lookup(String name);
}
