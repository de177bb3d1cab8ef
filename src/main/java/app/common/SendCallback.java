package app.common;

/**
 * Callback that AbstractSender.sendWith hands the send over to.
 */
public interface SendCallback {
}
