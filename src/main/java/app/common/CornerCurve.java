/*
 * Draws one corner of an outline into a CornerShape. The base class draws nothing, so the outline
 * meets in a sharp point; subclasses override drawShape.
 */
package app.common;

import android.graphics.RectF;

/**
 * How one corner of a shape is drawn: draws nothing by default, so the outline meets in a sharp
 * corner.
 */
public class CornerCurve {
    /**
     * Draws the corner into the shape with a size measured from the bounds.
     *
     * @param angle the angle of the corner in degrees, 90 for a rectangle
     * @param interpolation how far the corner is shown, from 0 (none) to 1 (full)
     */
    public void getCornerPath(CornerShape shape, float angle, float interpolation, RectF bounds, RectMeasurer size) {
        // The measurer turns the bounds into one size, so drawShape never sees the bounds, only
        // that number.
        drawShape(shape, angle, interpolation, size.measure(bounds));
    }

    /** Draws a corner of the given size into the shape. */
    public void drawShape(CornerShape shape, float angle, float interpolation, float size) {
    }
}
