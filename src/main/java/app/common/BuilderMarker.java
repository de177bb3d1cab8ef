/*
 * A class with a private constructor, so no outside code can make one.
 */
package app.common;

/**
 * Private-constructor token that message classes hand to their builders; it is only ever null.
 */
final class BuilderMarker {
    private BuilderMarker() {
    }
}
