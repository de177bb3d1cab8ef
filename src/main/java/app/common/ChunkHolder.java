/*
 * Holds no fields, and its construction only reads the static ChunkCounter.count.
 */
package app.common;

public final class ChunkHolder { public ChunkHolder(ChunkSource source, byte[] bytes) { int count = ChunkCounter.count; } }
