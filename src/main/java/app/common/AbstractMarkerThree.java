/*
 * Declares an empty abstract class that adds no fields or methods.
 */
package app.common;

public abstract class AbstractMarkerThree {
}
