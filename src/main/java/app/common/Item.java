package app.common;

/**
 * Element message of an ItemListMessage.
 */
public final class Item implements MessageMarker {
}
