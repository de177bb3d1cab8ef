/*
 * Receives the result, payment info and error in one call.
 */
package app.common;

public interface PaymentCallback
{
    void onResult(PaymentResult result, PaymentInfo paymentInfo, PaymentError paymentError);
}
