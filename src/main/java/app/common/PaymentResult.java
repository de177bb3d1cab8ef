package app.common;

/**
 * Outcome of a payment as PaymentCallback.onResult reports it.
 */
public class PaymentResult {
}
