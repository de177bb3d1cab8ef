package app.common;

/**
 * Repeated field holding the items of a DelegateMessage.
 */
public interface ItemList<E> extends RepeatedList<E> {
}
