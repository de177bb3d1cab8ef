package app.common;

import android.graphics.drawable.Drawable;

/**
 * Lifecycle-aware target that a load request drives through start, ready, failed and cleared, and
 * that holds its current request.
 */
public interface ImageTarget extends LifecycleListener {
    void getSize(SizeReadyCallback callback);

    void onLoadCleared(Drawable drawable);

    void removeCallback(SizeReadyCallback callback);

    void onResourceReady(Object resource, ResourceTransition transition);

    void onLoadFailed(Drawable drawable);

    LoadRequest getRequest();

    void onLoadStarted(Drawable drawable);

    void setRequest(LoadRequest request);
}
