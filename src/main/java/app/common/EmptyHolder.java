/*
 * Declares an abstract class that has no fields or methods at all.
 */
package app.common;

public abstract class EmptyHolder {
}
