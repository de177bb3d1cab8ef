/*
 * A fixed Value that keeps one text and one number: it converts to that number and that text, it
 * is always false as a boolean, and any method called on it throws.
 */
package app.common;

import java.util.Iterator;
import java.util.List;

/**
 * The null and undefined values: false as booleans, without methods.
 */
final class ConstantValue implements Value {
    private final String text;
    private final double number;

    ConstantValue(String text, double number) {
        this.text = text;
        this.number = number;
    }

    @Override
    public Value copy() {
        // Both fields are final, so handing out the same instance cannot change anyone's value.
        return this;
    }

    @Override
    public Double toNumber() {
        return this.number;
    }

    @Override
    public Boolean toBoolean() {
        return false;
    }

    @Override
    public String toText() {
        return this.text;
    }

    @Override
    public Iterator iterator() {
        return null;
    }

    @Override
    public Value invokeMethod(String name, Scope scope, List arguments) {
        // With text "null" and name "length", the message reads "Cannot read property 'length' of
        // null.".
        throw new IllegalArgumentException(String.format("Cannot read property '%s' of %s.", name, this.text));
    }

    @Override
    public String toString() {
        return this.text;
    }
}
