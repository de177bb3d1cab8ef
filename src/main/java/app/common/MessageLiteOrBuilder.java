package app.common;

/**
 * Marks a type that is a lite message or builds one.
 */
public interface MessageLiteOrBuilder {
}
