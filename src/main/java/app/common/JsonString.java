/*
 * String value wrapping a Java string, with null taken as empty. Conversion to a number trims and
 * parses with Java's Double syntax, truth is whether the untrimmed text is non-empty, and toString
 * as a script method returns the value itself, since it cannot change.
 */
package app.common;

import java.util.Iterator;
import java.util.List;

/**
 * A string value; iterating it gives its characters as one-character strings.
 */
public final class JsonString implements Value {
    private final String value;

    public JsonString(String value) {
        this.value = value == null ? "" : value;
    }

    /**
     * Package access to the raw text without going through toText.
     */
    static String stringOf(JsonString string) {
        return string.value;
    }

    @Override
    public Value copy() {
        return new JsonString(this.value);
    }

    /** An empty or blank string is 0; text that is no number is NaN. */
    @Override
    public Double toNumber() {
        // Example: "  42 " gives 42.0 and "4 2" gives NaN.
        String trimmed = this.value.trim();
        if (trimmed.isEmpty()) {
            return 0.0;
        }
        try {
            return Double.valueOf(trimmed);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    public Boolean toBoolean() {
        // Only "" is false; " " is true because no trimming happens here.
        return !this.value.isEmpty();
    }

    @Override
    public String toText() {
        return this.value;
    }

    @Override
    public Iterator iterator() {
        return new CharIterator(this);
    }

    @Override
    public Value invokeMethod(String name, Scope scope, List arguments) {
        if ("toString".equals(name)) {
            return this;
        }
        throw new IllegalArgumentException(String.format("%s.%s is not a function.", this.value, name));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JsonString && this.value.equals(((JsonString) o).value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public String toString() {
        return this.value;
    }
}
