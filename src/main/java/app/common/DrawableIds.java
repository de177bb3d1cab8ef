package app.common;

/**
 * Drawables the loading layouts use.
 */
abstract class DrawableIds {
    /** The arrow shown by RotatingLoadingLayout until it refreshes. */
    static final int defaultDrawable = android.R.drawable.arrow_down_float;
}
