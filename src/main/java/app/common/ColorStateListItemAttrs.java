/*
 * Attribute ids for reading one item of a color state list, with constants that give each
 * attribute's position in attrs.
 */
package app.common;

/**
 * The attributes of an item of a color state list, in id order, and their indexes.
 */
abstract class ColorStateListItemAttrs {
    /**
     * The index constants below must match this order; the fourth entry is the app's own alpha
     * attribute.
     */
    static final int[] attrs = {android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, AppAttrs.alpha};
    static final int color = 0;
    static final int androidAlpha = 1;
    static final int androidLStar = 2;
    static final int alpha = 3;
    /** The app declares no lStar attribute of its own, so this reads the platform's. */
    static final int lStar = androidLStar;
}
