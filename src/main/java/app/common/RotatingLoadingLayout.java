/*
 * Draws a pull-to-refresh indicator whose image turns 180 degrees once the pull passes the release
 * point and turns back if the pull drops below it. While refreshing, the image hides behind a
 * progress bar. Both rotations are built once in the constructor with opposite angles and
 * fill-after, so the image keeps its turned pose between them. When a drawable is set, the image
 * view is made square and a matrix centers the drawable and rotates it to face the pull direction.
 */
package app.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class RotatingLoadingLayout extends LoadingLayoutBase {
    private final Animation pullAnimation;
    private final Animation releaseAnimation;

    public RotatingLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDir, TypedArray attrs) {
        super(context, mode, scrollDir, attrs, true);
        int angle;
        // Start-side layouts rotate to -180 and end-side ones to 180, so each turns in its own
        // direction.
        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            angle = -180;
        } else {
            angle = 180;
        }
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so the pivot 0.5f, 0.5f rotates the image
        // about its own center.
        this.pullAnimation = new RotateAnimation(0, angle, 1, 0.5f, 1, 0.5f);
        this.pullAnimation.setInterpolator(LoadingLayoutBase.interpolator);
        this.pullAnimation.setDuration(150);
        this.pullAnimation.setFillAfter(true);
        this.releaseAnimation = new RotateAnimation(angle, 0, 1, 0.5f, 1, 0.5f);
        this.releaseAnimation.setInterpolator(LoadingLayoutBase.interpolator);
        this.releaseAnimation.setDuration(150);
        this.releaseAnimation.setFillAfter(true);
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
        if (imageDrawable != null) {
            int dHeight = imageDrawable.getIntrinsicHeight();
            int dWidth = imageDrawable.getIntrinsicWidth();
            ViewGroup.LayoutParams params = this.imageView.getLayoutParams();
            // The view takes the larger dimension on both sides so the drawable still fits after a
            // 90 or 270 degree turn; a 40x20 drawable gets a 40x40 view.
            params.width = Math.max(dHeight, dWidth);
            params.height = Math.max(dHeight, dWidth);
            this.imageView.requestLayout();
            this.imageView.setScaleType(ImageView.ScaleType.MATRIX);
            Matrix matrix = new Matrix();
            // The drawable is translated before it is rotated: a 40x20 drawable in a 40x40 view
            // moves by (0, 10), then turns about the point (20, 20).
            matrix.postTranslate((((float) params.width) - ((float) dWidth)) / 2.0f, (((float) params.height) - ((float) dHeight)) / 2.0f);
            matrix.postRotate(getDrawableRotationAngle(), ((float) params.width) / 2.0f, ((float) params.height) / 2.0f);
            this.imageView.setImageMatrix(matrix);
        }
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
    }

    @Override
    protected int getDefaultDrawableResId() {
        return DrawableIds.defaultDrawable;
    }

    @Override
    protected void pullToRefreshImpl() {
        // The release rotation plays only when the pull rotation is current, so a pull that never
        // crossed the release point does not spin back.
        if (this.pullAnimation == this.imageView.getAnimation()) {
            this.imageView.startAnimation(this.releaseAnimation);
        }
    }

    @Override
    protected void resetImpl() {
        // Clearing the animation drops the fill-after rotation, returning the image to its
        // unturned pose.
        this.imageView.clearAnimation();
        this.imageView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void releaseToRefreshImpl() {
        this.imageView.startAnimation(this.pullAnimation);
    }

    @Override
    protected void refreshingImpl() {
        this.imageView.clearAnimation();
        this.progressBar.setVisibility(View.VISIBLE);
        this.imageView.setVisibility(View.INVISIBLE);
    }

    private float getDrawableRotationAngle() {
        // Resulting angles: end and horizontal gives 90, end and vertical 180, start and
        // horizontal 270, start and vertical 0; any other mode gets 0.
        switch (this.mode) {
            case PULL_FROM_END:
                if (this.orientation == PullToRefreshBase.Orientation.HORIZONTAL) {
                    return 90.0f;
                }
                return 180.0f;
            case PULL_FROM_START:
                if (this.orientation == PullToRefreshBase.Orientation.HORIZONTAL) {
                    return 270.0f;
                }
                return 0.0f;
            default:
                return 0.0f;
        }
    }
}
