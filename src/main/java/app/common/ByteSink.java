/*
 * A closeable, flushable sink contract that writes byteCount bytes from an okio Buffer under a
 * Timeout.
 */
package app.common;

import okio.Timeout;

import java.io.Closeable;
import java.io.Flushable;

public interface ByteSink extends Closeable, Flushable {
  @Override
  void close();
  
  @Override
  void flush();
  
  Timeout timeout();
  
  void write(okio.Buffer source, long byteCount);
}
