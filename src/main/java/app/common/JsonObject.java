/*
 * Object value backed by an insertion-ordered map from names to Values. Missing names read as
 * UNDEFINED and a null put is stored as UNDEFINED, so containsKey is the only way to tell an
 * absent key from one set to undefined. Iteration yields the keys as JsonString values in
 * insertion order, from a snapshot taken when the iterator is made, so later puts don't affect it.
 */
package app.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An object value: named values in the order they were put; iterating it gives its keys.
 */
public final class JsonObject implements Value, KeyValueStore {
    private final Map<String, Value> values = new LinkedHashMap<>();

    @Override
    public Value get(String key) {
        // The map never stores null, so a null here always means the key is absent.
        Value value = this.values.get(key);
        return value == null ? Value.UNDEFINED : value;
    }

    @Override
    public boolean containsKey(String key) {
        return this.values.containsKey(key);
    }

    @Override
    public void put(String key, Value value) {
        this.values.put(key, value == null ? Value.UNDEFINED : value);
    }

    /**
     * Returns a fresh list, so callers may change it without touching this object.
     */
    List<String> keys() {
        return new ArrayList<>(this.values.keySet());
    }

    @Override
    public Value copy() {
        // Deep copy that keeps key order, since entries are put in iteration order.
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, Value> entry : this.values.entrySet()) {
            copy.put(entry.getKey(), entry.getValue().copy());
        }
        return copy;
    }

    @Override
    public Double toNumber() {
        return Double.NaN;
    }

    @Override
    public Boolean toBoolean() {
        return true;
    }

    @Override
    public String toText() {
        return "[object Object]";
    }

    @Override
    public Iterator iterator() {
        List<Value> keys = new ArrayList<>();
        for (String key : this.values.keySet()) {
            keys.add(new JsonString(key));
        }
        return keys.iterator();
    }

    @Override
    public Value invokeMethod(String name, Scope scope, List arguments) {
        if ("toString".equals(name)) {
            return new JsonString(toText());
        }
        throw new IllegalArgumentException(String.format("%s.%s is not a function.", toText(), name));
    }

    @Override
    public boolean equals(Object o) {
        // Map equality ignores key order, so two objects with the same entries in a different
        // order are equal.
        return o instanceof JsonObject && this.values.equals(((JsonObject) o).values);
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }
}
