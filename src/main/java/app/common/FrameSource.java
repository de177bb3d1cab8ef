/*
 * Declares a frame-by-frame image source: its width and height, a byte buffer, a frame count with
 * a current index that advance moves, a Bitmap for the current frame, and a nested provider that
 * hands out and takes back bitmaps and int and byte arrays.
 */
package app.common;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface FrameSource {

  public int getWidth();

  public int getHeight();

  public ByteBuffer getBuffer();

  public int getFrameCount();

  public int getCurrentFrame();

  public void advance();

  public Bitmap getBitmap();

  public void clear();

  public void setConfig(Bitmap.Config config);

  public void recycle();

  interface BitmapProvider {
    public Bitmap obtainBitmap(int width, int height, Bitmap.Config config);

    public void releaseBitmap(Bitmap bitmap);

    public int[] obtainIntArray(int size);

    public void releaseIntArray(int[] array);

    public byte[] obtainByteArray(int size);

    public void releaseByteArray(byte[] array);
  }
}
