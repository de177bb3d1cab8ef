/*
 * Static bitmap helpers for preparing a photo for upload. A caller can read the EXIF rotation with
 * getRotation, apply it with rotateBitmap, scale to a width with scaleBitmap and write the result
 * with saveBitmap. Every helper that changes an image returns a new bitmap and leaves the source
 * untouched.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for photos taken or picked for upload: EXIF rotation, turning, scaling and saving
 * as JPEG.
 */
public abstract class ImageUtil {
    /**
     * Clockwise rotation in degrees (0, 90, 180, 270) that the photo's EXIF orientation asks for; 0
     * when the file has none or cannot be read.
     */
    public static int getRotation(String path) {
        try {
            // A file without the tag counts as normal. Mirrored orientations also fall to the
            // default case and give 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * A copy turned clockwise by degrees; the bitmap itself when degrees is 0.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // A null bitmap and any whole number of turns, such as 0, 360 or -360, return the same
        // object.
        if (bitmap == null || degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the turned pixels. For 90 or 270 degrees the width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A copy scaled to the given width, keeping the aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float width) {
        // Example: a 1000×750 bitmap scaled to width 500 gives a ratio of 0.5 and a height of
        // round(375.0) = 375.
        float ratio = width / bitmap.getWidth();
        // The floor of 1 keeps a tiny width or an extreme aspect ratio from giving a zero size,
        // which createScaledBitmap rejects.
        int newWidth = Math.max(1, Math.round(width));
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Writes the bitmap to path as JPEG; returns false when it cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // JPEG at quality 90. A failed encode also returns false, and the file may still have
            // been created.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on every path, including when opening it failed and out is
            // still null.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
