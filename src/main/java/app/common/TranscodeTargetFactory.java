/*
 * Chooses the Glide ImageView target for the class a load produces. Exactly Bitmap gives a
 * BitmapImageViewTarget, and Drawable or any subclass gives a DrawableImageViewTarget. Any other
 * class throws IllegalArgumentException.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;

public class TranscodeTargetFactory {

    public ImageViewTarget buildTarget(ImageView view, Class<?> clazz) {
        // The Bitmap check uses equals, but Drawable uses isAssignableFrom. So
        // BitmapDrawable.class gets a Drawable target, while Object.class reaches the exception.
        if (Bitmap.class.equals(clazz)) {
            return new BitmapImageViewTarget(view);
        }
        if (Drawable.class.isAssignableFrom(clazz)) {
            return new DrawableImageViewTarget(view);
        }
        throw new IllegalArgumentException("Unhandled class: " + clazz + ", try .as*(Class).transcode(ResourceTranscoder)");
    }

}
