package app.common;

/**
 * Repeated field of a message whose element type is given by its message info.
 */
public interface ProtoFieldList<E> extends RepeatedList<E> {
}
