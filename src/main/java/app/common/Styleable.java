/*
 * Re-exports AppCompat's seek bar attribute array and the indexes into it under shorter names.
 * Each index is a position in SeekBar and only has meaning for attributes obtained with that
 * array.
 */
package app.common;

/**
 * Attribute arrays and indexes of the seek bar's layout attributes.
 */
abstract class Styleable {
    static final int[] SeekBar = androidx.appcompat.R.styleable.AppCompatSeekBar;
    static final int SeekBar_thumb = androidx.appcompat.R.styleable.AppCompatSeekBar_android_thumb;
    static final int SeekBar_tickMark = androidx.appcompat.R.styleable.AppCompatSeekBar_tickMark;
    static final int SeekBar_tickMarkTint = androidx.appcompat.R.styleable.AppCompatSeekBar_tickMarkTint;
    static final int SeekBar_tickMarkTintMode = androidx.appcompat.R.styleable.AppCompatSeekBar_tickMarkTintMode;
}
