package app.common;

import android.graphics.Rect;

/**
 * Picks the camera preview size that best fits a view and says which part of the preview to show.
 */
public abstract class PreviewScaler {
    /** How well the size fits the target; higher is better. */
    protected abstract float score(Dimensions size, Dimensions target);

    /** The part of the preview shown in the target. */
    public abstract Rect cropRect(Dimensions size, Dimensions target);
}
