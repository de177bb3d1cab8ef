package app.common;

/**
 * A lite message: the type that builders merge from.
 */
public interface LiteMessage extends MessageMarker {
}
