package app.common;

/**
 * One entry a StorageAccessor finds for an object.
 */
final class CacheEntry {
}
