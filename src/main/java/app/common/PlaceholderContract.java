/*
 * Public interface with an empty body, declaring no methods or constants.
 */
package app.common;

public interface PlaceholderContract {
}
