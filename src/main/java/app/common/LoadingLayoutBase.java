/*
 * Template for pull-to-refresh indicators: the constructor builds a centred row holding an image
 * and an initially hidden progress bar, and each public final method forwards one refresh state to
 * an abstract hook. The pull-to-refresh view calls onPull while the user drags, then pullToRefresh
 * or releaseToRefresh, then refreshing while it loads and reset afterwards. Subclasses decide only
 * what each state looks like; mode and orientation are kept for them to read.
 */
package app.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The header or footer of a pull-to-refresh view: an image and a progress bar that subclasses
 * animate while the user pulls, releases and waits for the refresh.
 */
public abstract class LoadingLayoutBase extends FrameLayout {
    /**
     * Shared by all instances and by subclasses in the package; this class itself never uses it.
     */
    static final Interpolator interpolator = new LinearInterpolator();

    protected final ImageView imageView;
    protected final ProgressBar progressBar;
    protected final PullToRefreshBase.Mode mode;
    protected final PullToRefreshBase.Orientation orientation;

    /**
     * @param attrs the pull-to-refresh view's attributes; not read here
     * @param useDefaultDrawable whether to show getDefaultDrawableResId() at once
     */
    public LoadingLayoutBase(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation, TypedArray attrs, boolean useDefaultDrawable) {
        super(context);
        this.mode = mode;
        this.orientation = orientation;
        LinearLayout inner = new LinearLayout(context);
        inner.setGravity(Gravity.CENTER);
        this.imageView = new ImageView(context);
        this.progressBar = new ProgressBar(context);
        // Hidden until a subclass shows it, so at first only the image is visible.
        this.progressBar.setVisibility(View.GONE);
        inner.addView(this.imageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        inner.addView(this.progressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (useDefaultDrawable) {
            // These abstract calls run during construction, before subclass fields are
            // initialised, so subclass versions of getDefaultDrawableResId and
            // onLoadingDrawableSet must not rely on their own fields.
            setLoadingDrawable(context.getResources().getDrawable(getDefaultDrawableResId(), context.getTheme()));
        }
    }

    /**
     * Final, so the image view and the subclass hook always change together.
     */
    public final void setLoadingDrawable(Drawable drawable) {
        this.imageView.setImageDrawable(drawable);
        onLoadingDrawableSet(drawable);
    }

    /** scaleOfLayout is how far the user pulled, 1 being the layout's own size. */
    public final void onPull(float scaleOfLayout) {
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        refreshingImpl();
    }

    public final void reset() {
        resetImpl();
    }

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract int getDefaultDrawableResId();

    protected abstract void pullToRefreshImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void resetImpl();
}
