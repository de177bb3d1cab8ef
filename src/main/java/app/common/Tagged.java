/*
 * Empty interface with no methods, for classes to implement.
 */
package app.common;

public interface Tagged {
}
