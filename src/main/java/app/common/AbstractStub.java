/*
 * Declares an empty abstract base class with no fields or methods.
 */
package app.common;

abstract public class AbstractStub {
}
