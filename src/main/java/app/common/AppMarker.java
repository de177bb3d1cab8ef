/*
 * Declares a public interface with no members, so implementing it adds nothing.
 */
package app.common;

public interface AppMarker {
}
