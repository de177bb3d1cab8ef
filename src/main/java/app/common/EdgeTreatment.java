/*
 * Draws one edge of an outline into a CornerShape, along the x axis of the edge's own coordinates.
 * Subclasses can draw a different edge or require clipping against the corners.
 */
package app.common;

/**
 * How one edge of a shape is drawn: a straight line by default.
 */
public class EdgeTreatment {
    /**
     * Draws the edge from (0, 0) to (length, 0).
     *
     * @param center distance from the edge's start to the middle of the shape's bounds
     */
    public void getEdgePath(float length, float center, float interpolation, CornerShape shape) {
        // The default is one straight line to the edge's far end; center and interpolation are not
        // used here.
        shape.lineTo(length, 0);
    }

    /** True when the edge must always be clipped against the corners it meets. */
    public boolean forceIntersection() {
        // With false, the outline does not have to clip this edge against its corners.
        return false;
    }
}
