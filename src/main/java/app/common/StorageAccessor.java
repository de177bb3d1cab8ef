/*
 * Abstract get by key, validity check for a LiteMessage, and put.
 */
package app.common;

abstract class StorageAccessor {
    abstract CacheEntry get(Object obj);

    abstract boolean isValid(LiteMessage messageLite);

    abstract void put(Object obj);
}
