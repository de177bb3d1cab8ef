/*
 * No instance can be made from outside, so its only usable value is null.
 */
package app.common;

/**
 * Private-constructor token passed to builder constructors; it is only ever null.
 */
final class BuilderToken {
    private BuilderToken() {
    }
}
