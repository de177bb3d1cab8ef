/*
 * Gives the alpha attribute the AndroidX core id, for color state list items.
 */
package app.common;

/**
 * The app's own attributes that a color state list item may use.
 */
abstract class AppAttrs {
    static final int alpha = androidx.core.R.attr.alpha;
    /** Not declared by the app: no state attribute has this id. */
    static final int lStar = 0;
}
