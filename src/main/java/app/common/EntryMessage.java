package app.common;

/**
 * Element message of a CardListResponse's entries list.
 */
public final class EntryMessage implements MessageMarker {
}
