/*
 * Fills one int per module, row by row, then copies the whole array into a new ARGB_8888 bitmap in
 * one call.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.common.BitMatrix;

/**
 * Draws a zxing BitMatrix as a bitmap: set modules black, the rest white.
 */
public class QrBitmapWriter {
    public Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Index is row-major: in a matrix 21 wide, module (3, 2) lands at 2*21+3 = 45.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width, because the array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
