/*
 * An empty abstract class that declares no fields or methods.
 */
package app.common;

public abstract class AbstractHelper {
}
