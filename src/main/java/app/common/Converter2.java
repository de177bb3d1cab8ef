/*
 * Single-method contract that turns any object into a ConvertedValue.
 */
package app.common;

public interface Converter2 {
    ConvertedValue convert(Object value);
}
