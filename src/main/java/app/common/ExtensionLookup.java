/*
 * Supplies one shared, empty extension registry to message parsing.
 */
package app.common;

/**
 * Registry of message extensions used while parsing; no extensions are registered.
 */
public class ExtensionLookup {
    public static final ExtensionLookup EMPTY = new ExtensionLookup();
}
