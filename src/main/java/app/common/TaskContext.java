package app.common;

/**
 * The elements a running task carries, looked up by key.
 */
interface TaskContext {
    /** The element stored under the key, or null. */
    Object get(Object key);
}
