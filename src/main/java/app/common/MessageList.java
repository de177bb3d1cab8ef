package app.common;

/**
 * Repeated field holding nested messages.
 */
public interface MessageList<E> extends RepeatedList<E> {
}
