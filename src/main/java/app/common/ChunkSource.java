package app.common;

/**
 * Where a ChunkHolder's bytes come from.
 */
interface ChunkSource {
}
