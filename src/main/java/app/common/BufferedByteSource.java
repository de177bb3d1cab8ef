package app.common;

import okio.BufferedSource;

/**
 * The buffered byte source a StreamResponseBody reads from.
 */
public interface BufferedByteSource extends BufferedSource {
}
