/*
 * Declares an empty marker interface that has no methods.
 */
package app.common;

public interface PaymentMarker
{

}
