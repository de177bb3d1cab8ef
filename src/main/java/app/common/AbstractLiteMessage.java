package app.common;

/**
 * Common base of the lite messages that a builder can merge.
 */
public abstract class AbstractLiteMessage implements LiteMessage {
}
