package app.common;

/**
 * Details of the payment that PaymentCallback.onResult reports on.
 */
public class PaymentInfo {
}
