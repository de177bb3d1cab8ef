/*
 * Callback for the stages of one image load, each identified by its URI and target view.
 */
package app.common;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Told about the stages of one image load: started, failed, completed or cancelled.
 */
public interface ImageLoadingListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
