/*
 * Declares the callbacks an image-load target receives from Glide. These cover size measurement,
 * the start, success, failure and clearing of a load, and access to the Request bound to the
 * target. It also inherits Glide's lifecycle start, stop and destroy hooks.
 */
package app.common;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;

public interface ImageTarget extends LifecycleListener {
    void getSize(SizeReadyCallback callback);

    void onLoadCleared(Drawable drawable);

    void removeCallback(SizeReadyCallback callback);

    void onResourceReady(Object resource, Transition transition);

    void onLoadFailed(Drawable drawable);

    Request getRequest();

    void onLoadStarted(Drawable drawable);

    void setRequest(Request request);
}
