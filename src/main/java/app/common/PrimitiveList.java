package app.common;

/**
 * Repeated field holding primitive (boxed) values.
 */
public interface PrimitiveList<E> extends RepeatedList<E> {
}
