/*
 * A package-private ActionCallback implementation that adds no members of its own.
 */
package app.common;

final class EmptyCallback implements ActionCallback {
}
