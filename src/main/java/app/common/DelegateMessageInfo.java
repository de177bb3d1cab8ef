package app.common;

/**
 * Element message of a DelegateMessage's items list.
 */
public final class DelegateMessageInfo implements MessageMarker {
}
