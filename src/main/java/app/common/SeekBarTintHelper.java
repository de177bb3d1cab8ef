/*
 * Extends ProgressBarHelper with tick-mark support for a SeekBar. loadFromAttributes reads the
 * thumb, tick-mark drawable, tint mode and tint list from styled attributes, then tints the tick
 * mark. drawTickMarks spaces max + 1 copies of the tick mark evenly across the padded width.
 * updateDrawableState and jumpToCurrentState keep its state in step with the bar. All three do
 * nothing while no tick mark is set, and each tint setting is applied only if its attribute was
 * present.
 */
package app.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The hasTint flags record whether each attribute was present, so a present attribute is applied
 * even when its parsed value is null.
 */
class SeekBarTintHelper extends ProgressBarHelper {
    private Drawable tickMark;
    private ColorStateList tintList = null;
    private PorterDuff.Mode tintMode = null;
    private boolean hasTintList = false;
    private boolean hasTintMode = false;
    private final SeekBar seekBar;

    SeekBarTintHelper(SeekBar seekBar) {
        super(seekBar);
        this.seekBar = seekBar;
    }

    @Override
    void loadFromAttributes(AttributeSet attributeSet, int defStyleAttr) {
        super.loadFromAttributes(attributeSet, defStyleAttr);
        Context context = this.seekBar.getContext();
        int[] attrs = Styleable.SeekBar;
        StyledAttributes styledAttrs = StyledAttributes.obtain(context, attributeSet, attrs, defStyleAttr, 0);
        SeekBar seekBar = this.seekBar;
        ViewSupport.saveAttributeData(seekBar, seekBar.getContext(), attrs, attributeSet, styledAttrs.getTypedArray(), defStyleAttr, 0);
        // The thumb is replaced only when a drawable is returned; otherwise the bar keeps its
        // current thumb.
        Drawable thumb = styledAttrs.getDrawableIfKnown(Styleable.SeekBar_thumb);
        if (thumb != null) {
            this.seekBar.setThumb(thumb);
        }
        // setTickMark runs before the tint attributes are read, so its own tint step uses the
        // previous flags; the final applyTickMarkTint below tints it with the values just loaded.
        setTickMark(styledAttrs.getDrawable(Styleable.SeekBar_tickMark));
        int tintModeIndex = Styleable.SeekBar_tickMarkTintMode;
        if (styledAttrs.hasValue(tintModeIndex)) {
            // The raw enum int, or -1 if it is missing, is parsed with the current mode as the
            // fallback.
            this.tintMode = TintModes.parse(styledAttrs.getInt(tintModeIndex, -1), this.tintMode);
            this.hasTintMode = true;
        }
        int tintIndex = Styleable.SeekBar_tickMarkTint;
        if (styledAttrs.hasValue(tintIndex)) {
            this.tintList = styledAttrs.getColorStateList(tintIndex);
            this.hasTintList = true;
        }
        // The attributes are recycled before tinting, which uses only the fields copied out of
        // them.
        styledAttrs.recycle();
        applyTickMarkTint();
    }

    /**
     * Draws nothing without a tick mark or when max is 0 or 1.
     */
    void drawTickMarks(Canvas canvas) {
        int halfWidth;
        if (this.tickMark != null) {
            int max = this.seekBar.getMax();
            if (max > 1) {
                int intrinsicWidth = this.tickMark.getIntrinsicWidth();
                int intrinsicHeight = this.tickMark.getIntrinsicHeight();
                int halfHeight = 1;
                // A negative intrinsic size, such as -1 for a drawable with no size, is treated as
                // a half-size of 1. A width of 9 gives bounds from -4 to 4.
                if (intrinsicWidth >= 0) {
                    halfWidth = intrinsicWidth / 2;
                } else {
                    halfWidth = 1;
                }
                if (intrinsicHeight >= 0) {
                    halfHeight = intrinsicHeight / 2;
                }
                // The bounds are centred on the origin, so each draw puts the mark's centre at the
                // current translate point.
                this.tickMark.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
                // For example, width 300, padding 10 on each side and max 4 give a step of (300 -
                // 20) / 4 = 70, so ticks are drawn at x = 10, 80, 150, 220 and 290.
                float width = ((float) ((this.seekBar.getWidth() - this.seekBar.getPaddingLeft()) - this.seekBar.getPaddingRight())) / max;
                // Saving the canvas and restoring it to that count undoes all the translates, so
                // later drawing on the canvas is not shifted.
                int save = canvas.save();
                canvas.translate(this.seekBar.getPaddingLeft(), this.seekBar.getHeight() / 2);
                for (int tick = 0; tick <= max; tick++) {
                    this.tickMark.draw(canvas);
                    canvas.translate(width, 0.0f);
                }
                canvas.restoreToCount(save);
            }
        }
    }

    /**
     * The bar is invalidated only when setState reports that the drawable changed, which avoids
     * needless redraws.
     */
    void updateDrawableState() {
        Drawable drawable = this.tickMark;
        if (drawable != null && drawable.isStateful() && drawable.setState(this.seekBar.getDrawableState())) {
            this.seekBar.invalidateDrawable(drawable);
        }
    }

    void jumpToCurrentState() {
        Drawable drawable = this.tickMark;
        if (drawable != null) {
            drawable.jumpToCurrentState();
        }
    }

    /**
     * Detaching the old drawable's callback stops it from invalidating this SeekBar after it is
     * replaced.
     */
    void setTickMark(Drawable tickMark) {
        Drawable drawable = this.tickMark;
        if (drawable != null) {
            drawable.setCallback(null);
        }
        this.tickMark = tickMark;
        if (tickMark != null) {
            tickMark.setCallback(this.seekBar);
            // The layout direction and current drawable state are copied so a new tick mark
            // matches the bar right away.
            DrawableSupport.setLayoutDirection(tickMark, ViewSupport.getLayoutDirection(this.seekBar));
            if (tickMark.isStateful()) {
                tickMark.setState(this.seekBar.getDrawableState());
            }
            applyTickMarkTint();
        }
        // The bar is invalidated even when the tick mark is cleared, so old marks are not left on
        // screen.
        this.seekBar.invalidate();
    }

    /**
     * mutate gives this drawable its own state before tinting, so other drawables that share the
     * same constant state are not tinted. The wrapper then replaces the stored tick mark.
     */
    private void applyTickMarkTint() {
        if (this.tickMark != null && (this.hasTintList || this.hasTintMode)) {
            Drawable wrapped = DrawableSupport.wrap(this.tickMark.mutate());
            this.tickMark = wrapped;
            if (this.hasTintList) {
                DrawableSupport.setTintList(wrapped, this.tintList);
            }
            if (this.hasTintMode) {
                DrawableSupport.setTintMode(this.tickMark, this.tintMode);
            }
            // The state is applied again because the wrapped drawable may not carry the state set
            // earlier.
            if (this.tickMark.isStateful()) {
                this.tickMark.setState(this.seekBar.getDrawableState());
            }
        }
    }
}
