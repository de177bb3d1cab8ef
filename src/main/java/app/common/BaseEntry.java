/*
 * Empty abstract base class that other classes can extend.
 */
package app.common;

public abstract class BaseEntry {
}
