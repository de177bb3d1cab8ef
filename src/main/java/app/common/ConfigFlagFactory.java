package app.common;

/**
 * A FlagSource that makes config flags.
 */
interface ConfigFlagFactory extends FlagSource {
}
