package app.common;

/**
 * Error of a failed payment as PaymentCallback.onResult reports it.
 */
public class PaymentError {
}
