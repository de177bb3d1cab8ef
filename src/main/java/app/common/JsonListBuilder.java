/*
 * Array value of the script runtime: a growable list of Values that never holds Java null, because
 * set stores UNDEFINED in its place and fills any gap with UNDEFINED. Reads past either end also
 * give UNDEFINED, so get and length never throw. Conversions follow JavaScript arrays: text joins
 * elements with commas, a one-element array takes its element's number, and truth is always true.
 */
package app.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An array value. Setting an index past the end fills the gap with undefined.
 */
public final class JsonListBuilder implements Value {
    /**
     * Never contains null; copy and toText call methods on every element and rely on that.
     */
    private final List<Value> items = new ArrayList<>();

    public int length() {
        return this.items.size();
    }

    public Value get(int index) {
        // Out-of-range indexes, negative ones included, read as UNDEFINED instead of throwing.
        return index >= 0 && index < this.items.size() ? this.items.get(index) : Value.UNDEFINED;
    }

    /**
     * Example: set(3, x) on an empty list appends three UNDEFINED entries and then stores x,
     * leaving length 4.
     */
    public void set(int index, Value value) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("Negative index " + index);
        }
        while (this.items.size() <= index) {
            this.items.add(Value.UNDEFINED);
        }
        this.items.set(index, value == null ? Value.UNDEFINED : value);
    }

    @Override
    public Value copy() {
        // Deep copy: each element is copied too, so later changes to nested values don't reach the
        // original.
        JsonListBuilder copy = new JsonListBuilder();
        for (Value item : this.items) {
            copy.items.add(item.copy());
        }
        return copy;
    }

    /** Empty is 0 and one element is that element's number, as in JavaScript; more give NaN. */
    @Override
    public Double toNumber() {
        if (this.items.isEmpty()) {
            return 0.0;
        }
        // Example: an array holding the string "7" gives 7.0 through the string's own conversion,
        // while [1, 2] gives NaN.
        return this.items.size() == 1 ? this.items.get(0).toNumber() : Double.NaN;
    }

    @Override
    public Boolean toBoolean() {
        return true;
    }

    /** The elements joined by commas; null and undefined elements print as empty. */
    @Override
    public String toText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < this.items.size(); i++) {
            if (i > 0) {
                text.append(',');
            }
            Value item = this.items.get(i);
            // Example: the elements 1, NULL and "a" print as "1,,a".
            if (item != Value.NULL && item != Value.UNDEFINED) {
                text.append(item.toText());
            }
        }
        return text.toString();
    }

    @Override
    public Iterator iterator() {
        return this.items.iterator();
    }

    @Override
    public Value invokeMethod(String name, Scope scope, List arguments) {
        if ("toString".equals(name)) {
            return new JsonString(toText());
        }
        // Only toString is supported; any other name throws with the array's text in the message,
        // e.g. "1,2.push is not a function."
        throw new IllegalArgumentException(String.format("%s.%s is not a function.", toText(), name));
    }

    @Override
    public boolean equals(Object o) {
        // Element-wise equality through each Value's equals, in order; hashCode uses the same
        // list, so equal arrays hash alike.
        return o instanceof JsonListBuilder && this.items.equals(((JsonListBuilder) o).items);
    }

    @Override
    public int hashCode() {
        return this.items.hashCode();
    }
}
