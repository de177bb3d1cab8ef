/*
 * Empty interface; implementing it adds no methods or behavior.
 */
package app.common;

public interface MarkerInterface0
{
}
