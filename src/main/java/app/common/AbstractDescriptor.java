/*
 * Abstract class with no members; subclasses inherit nothing beyond Object.
 */
package app.common;

public abstract class AbstractDescriptor {
}
