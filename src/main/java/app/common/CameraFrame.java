/*
 * Holds one camera preview frame and turns its crop area into either a ZXing luminance source or a
 * Bitmap, and setCropRect must be called before either. The luminance path rotates the raw bytes
 * with the static rotate helpers. The Bitmap path crops through JPEG compression, decodes with
 * subsampling and then rotates the decoded Bitmap with a Matrix.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.ByteArrayOutputStream;

public class CameraFrame {

    private byte[] data;
    private int width;
    private int height;
    private int rotation;
    private int format;
    private Rect cropRect;


    public CameraFrame(byte[] data, int width, int height, int format, int rotation) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.format = format;

        // Every pixel needs at least one byte, so a 640x480 frame needs 307200 bytes; shorter
        // arrays are rejected before any use.
        if (width * height > data.length) {
            throw new IllegalArgumentException("Image data does not match the resolution. "
                    + width + "" + height + " > " + data.length);
        }
    }

    private Bitmap decodeCropped(Rect cropRect, int scaleFactor) {
        if (this.isRotated()) {
            // For 90 or 270 degrees the rectangle's x and y coordinates are swapped, because the
            // YUV bytes are still in unrotated frame order.
            cropRect = new Rect(cropRect.top, cropRect.left, cropRect.bottom, cropRect.right);
        }
        YuvImage yuv = new YuvImage(data, format, width, height, null);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuv.compressToJpeg(cropRect, 90, out);

        byte[] imageData = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scaleFactor;
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);


        if (rotation != 0) {
            Matrix mat = new Matrix();
            mat.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, false);
        }
        return bitmap;
    }

    /**
     * Reverses the first width*height bytes, which is a 180-degree turn: a 2x2 frame [a b / c d]
     * becomes [d c / b a]. Bytes past width*height are not copied.
     */
    public static byte[] rotate180(byte[] input, int width, int height) {
        byte[] output = new byte[width * height];

        int i = 0;
        int length = width * height;

        while (length > 0) {
            output[i] = input[length - 1];
            i++;
            length--;
        }

        return output;
    }

    /**
     * Walks columns right to left, reading each top to bottom, for a counter-clockwise turn: 3x2
     * [a b c / d e f] becomes 2x3 [c f / b e / a d].
     */
    public static byte[] rotate270(byte[] input, int width, int height) {
        byte[] output = new byte[width * height];

        int i = 0;
        for (int x = width - 1; x >= 0; x--) {
            for (int y = 0; y < height; y++) {
                output[i] = input[(y * width) + x];
                i++;
            }
        }

        return output;
    }

    /**
     * Walks columns left to right, reading each bottom to top, for a clockwise turn: 3x2 [a b c /
     * d e f] becomes 2x3 [d a / e b / f c].
     */
    public static byte[] rotate90(byte[] input, int width, int height) {
        byte[] output = new byte[width * height];

        int i = 0;
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                output[i] = input[(y * width) + x];
                i++;
            }
        }

        return output;
    }

    /**
     * Only 90, 180 and 270 transform the data; 0 or any other value returns the same array
     * unchanged.
     */
    public static byte[] rotate(int degree, byte[] originalData, int imageWidth, int imageHeight) {
        byte[] data = originalData;
        switch (degree) {
            case 90:
                data = rotate90(originalData, imageWidth, imageHeight);
                break;
            case 180:
                data = rotate180(originalData, imageWidth, imageHeight);
                break;
            case 270:
                data = rotate270(originalData, imageWidth, imageHeight);
                break;
        }
        return data;
    }


    public PlanarYUVLuminanceSource buildLuminanceSource() {
        byte[] rotatedData = rotate(rotation, data, width, height);
        // After a quarter turn the buffer is height wide and width tall, so the dimensions are
        // passed swapped and the crop rectangle is read in that rotated space.
        if (isRotated()) {
            return new PlanarYUVLuminanceSource(rotatedData, height, width,
                    cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), false);
        }

        return new PlanarYUVLuminanceSource(rotatedData, width, height,
                cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), false);
    }

    /**
     * Converts camera frame image bitmap.
     *
     * @param scale scale factor to apply (eg 2 will decode in 1/2 the size)
     * @return bitmap of decoded, rotated, cropped image
     */
    public Bitmap toBitmap(int scale) {
        return decodeCropped(cropRect, scale);
    }


    /**
     * True for 90 and 270, false for 0 and 180, since only quarter turns swap width and height.
     */
    public boolean isRotated() {
        return this.rotation % 180 != 0;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

}
