/*
 * Wraps one TintTypedArray obtained through obtain and forwards each read to it by attribute
 * index. The indexes must belong to the attrs array passed to obtain, such as the Styleable seek
 * bar indexes. Reads are valid only until recycle, which must be called once when reading is done.
 */
package app.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.TintTypedArray;

/**
 * Styled attribute values of a view, read through AppCompat's TintTypedArray so that drawables
 * and colors get their tints.
 */
final class StyledAttributes {
    private final TintTypedArray array;

    private StyledAttributes(TintTypedArray array) {
        this.array = array;
    }

    static StyledAttributes obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes) {
        return new StyledAttributes(TintTypedArray.obtainStyledAttributes(context, set, attrs, defStyleAttr, defStyleRes));
    }

    TypedArray getTypedArray() {
        // This is the same underlying array that recycle releases, so it is unusable after recycle
        // too.
        return this.array.getWrappedTypeArray();
    }

    boolean hasValue(int index) {
        return this.array.hasValue(index);
    }

    Drawable getDrawable(int index) {
        return this.array.getDrawable(index);
    }

    Drawable getDrawableIfKnown(int index) {
        return this.array.getDrawableIfKnown(index);
    }

    int getInt(int index, int defValue) {
        return this.array.getInt(index, defValue);
    }

    ColorStateList getColorStateList(int index) {
        return this.array.getColorStateList(index);
    }

    void recycle() {
        this.array.recycle();
    }
}
