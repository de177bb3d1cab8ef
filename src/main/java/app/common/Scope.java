/*
 * Map-backed store of expression variables, keyed by name.
 */
package app.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Variables an expression is evaluated with.
 */
public class Scope implements KeyValueStore {
    private final Map<String, Value> variables = new HashMap<>();

    @Override
    public Value get(String key) {
        Value value = this.variables.get(key);
        // Missing keys, and keys stored with a null value, both read as Value.UNDEFINED;
        // containsKey tells the second case apart.
        return value == null ? Value.UNDEFINED : value;
    }

    @Override
    public boolean containsKey(String key) {
        return this.variables.containsKey(key);
    }

    @Override
    public void put(String key, Value value) {
        this.variables.put(key, value);
    }
}
