/*
 * Declares a store that maps string keys to Value entries.
 */
package app.common;

public interface KeyValueStore {
    public Value get(String key);
    public boolean containsKey(String key);
    public void put(String key, Value value);
}
