package app.common;

/**
 * Element message of a CardListResponse's items list.
 */
public final class ItemMessage implements MessageMarker {
}
