/*
 * Applies a wrapped bitmap Transformation to an animated GIF by way of its first frame. transform
 * wraps that frame in a pooled BitmapResource and runs the wrapped transformation on it. It then
 * registers the transformation and the transformed frame on the GifDrawable and returns the same
 * GIF resource. The disk cache key, equals and hashCode all defer to the wrapped transformation,
 * so wrappers around equal transformations count as equal.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public class TransformationWrapper implements Transformation {
    private final Transformation transformation;
    public TransformationWrapper(Transformation transformation){
        this.transformation = (Transformation) Preconditions.checkNotNull(transformation);
    }

    @Override
    public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        // The resource must hold a GifDrawable; any other content makes this cast throw
        // ClassCastException.
        GifDrawable image = (GifDrawable) resource.get();
        BitmapPool bitmapPool = com.bumptech.glide.Glide.get(context).getBitmapPool();
        Bitmap frame = image.getFirstFrame();
        Resource frameResource = new BitmapResource(frame, bitmapPool);
        Resource transformed = this.transformation.transform(context, frameResource, outWidth, outHeight);
        // release the intermediate frame when the transformation produced a new resource
        if (!frameResource.equals(transformed)) {
            frameResource.recycle();
        }
        Bitmap transformedFrame = (Bitmap) transformed.get();
        image.setFrameTransformation(this.transformation, transformedFrame);
        // The original resource is returned because the drawable now carries the frame
        // transformation itself.
        return resource;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        this.transformation.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TransformationWrapper) {
            TransformationWrapper other = (TransformationWrapper)o;
            return this.transformation.equals(other.transformation);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.transformation.hashCode();
    }
}
