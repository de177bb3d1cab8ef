/*
 * Adapts Glide's BitmapPool and ArrayPool to FrameSource.BitmapProvider so decoding can reuse
 * bitmaps and buffers. Bitmaps always come from and go back to the bitmap pool. When arrayPool is
 * null, arrays are newly allocated and released arrays are simply dropped.
 */
package app.common;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class BitmapPoolAdapter implements FrameSource.BitmapProvider {
  private final BitmapPool pool;
  private final ArrayPool arrayPool;

  public BitmapPoolAdapter(BitmapPool pool, ArrayPool arrayPool) {
    this.pool = pool;
    this.arrayPool = arrayPool;
  }

  @Override
  public Bitmap obtainBitmap(int width, int height, Bitmap.Config config) {
    // getDirty may hand back a bitmap still holding old pixels, so callers must overwrite all of
    // them.
    return pool.getDirty(width, height, config);
  }

  @Override
  public void releaseByteArray(byte[] bytes) {
    if (arrayPool == null) return;
    arrayPool.put(bytes);
  }

  @Override
  public byte[] obtainByteArray(int size) {
    if (arrayPool == null) return new byte[size];
    return (byte[]) arrayPool.get(size, byte[].class);
  }

  @Override
  public void releaseIntArray(int[] ints) {
    if (arrayPool == null) return;
    arrayPool.put(ints);
  }

  @Override
  public int[] obtainIntArray(int size) {
    if (arrayPool == null) return new int[size];
    return (int[]) arrayPool.get(size, int[].class);
  }

  @Override
  public void releaseBitmap(Bitmap bitmap) {
    pool.put(bitmap);
  }
}
