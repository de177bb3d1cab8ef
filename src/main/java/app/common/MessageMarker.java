package app.common;

/**
 * Marks a lite message type or its builder (the MessageLiteOrBuilder role of the message runtime).
 */
public interface MessageMarker {
}
