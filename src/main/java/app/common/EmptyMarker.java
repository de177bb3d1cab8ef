/*
 * Defines an abstract type whose body is empty; it adds nothing.
 */
package app.common;

public abstract class EmptyMarker {
}
