/*
 * Declares a two-argument function that combines two objects into one result.
 */
package app.common;

public interface BinaryOperator {
    Object apply(Object obj, Object obj2);
}
