/*
 * No-op ImageLoadingListener: every callback ignores its arguments, so it can be passed wherever a
 * listener is required but no loading event needs handling.
 */
package app.common;

import android.graphics.Bitmap;
import android.view.View;

public class EmptyImageLoadingListener implements ImageLoadingListener {
    @Override
    public void onLoadingFailed(String str, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String str, View view, Bitmap bitmap) {
    }

    @Override
    public void onLoadingStarted(String str, View view) {
    }

    @Override
    public void onLoadingCancelled(String str, View view) {
    }
}
