/*
 * A single static counter shared by all callers, starting at zero.
 */
package app.common;

/**
 * Counts the chunks that were read.
 */
abstract class ChunkCounter {
    static int count;
}
