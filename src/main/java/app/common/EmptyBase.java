/*
 * Declares an empty abstract class with no members or behavior.
 */
package app.common;

public abstract class EmptyBase {
}
