/*
 * Empty abstract class with no fields or methods to inherit.
 */
package app.common;

public abstract class AbstractSlot
{
}
