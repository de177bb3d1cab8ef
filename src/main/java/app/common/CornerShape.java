/*
 * Records a piece of outline as segments in its own coordinates and tracks where the pen ends
 * after each step. applyToPath later replays the segments onto a shared Path through a placement
 * matrix. Call reset before building a new piece, then lineTo and addArc in drawing order, and
 * then applyToPath.
 */
package app.common;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A piece of outline (a corner or an edge) in its own coordinates: a start point followed by lines
 * and arcs, replayed onto a Path through a matrix.
 */
public class CornerShape {
    /**
     * The start is set only by reset. The end follows each added segment, so callers can read
     * where the next piece must join.
     */
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    /**
     * Segments run in insertion order; each one captures its own coordinates when it is added.
     */
    private final List<Segment> segments = new ArrayList<>();

    /** One line or arc of the outline, in the shape's own coordinates. */
    private interface Segment {
        void addTo(Path path);
    }

    public CornerShape() {
        // A new shape starts empty at the origin.
        reset(0, 0);
    }

    public float getStartX() {
        return this.startX;
    }

    public float getStartY() {
        return this.startY;
    }

    public float getEndX() {
        return this.endX;
    }

    public float getEndY() {
        return this.endY;
    }

    /** Starts over at the given point. */
    public void reset(float startX, float startY) {
        // The default angles 270 and 0 describe a shadow that sweeps nothing.
        reset(startX, startY, 270, 0);
    }

    /** Starts over at the given point; the angles say where a shadow would start and how far it sweeps. */
    public void reset(float startX, float startY, float shadowStartAngle, float shadowSweepAngle) {
        this.startX = startX;
        this.startY = startY;
        this.endX = startX;
        this.endY = startY;
        // The end point returns to the start and earlier segments are dropped, so a reused shape
        // never replays old geometry.
        this.segments.clear();
    }

    public void lineTo(final float x, final float y) {
        // The lambda captures x and y now, so changing the fields later does not move this line.
        this.segments.add(path -> path.lineTo(x, y));
        this.endX = x;
        this.endY = y;
    }

    /**
     * Adds an arc of the oval inside the given box, from startAngle sweeping sweepAngle degrees
     * (clockwise for positive values).
     */
    public void addArc(float left, float top, float right, float bottom, final float startAngle, final float sweepAngle) {
        final RectF oval = new RectF(left, top, right, bottom);
        this.segments.add(path -> path.arcTo(oval, startAngle, sweepAngle, false));
        double end = Math.toRadians(startAngle + sweepAngle);
        // The end point is the point on the oval at startAngle + sweepAngle. For the oval (0, 0,
        // 20, 20) with start 180 and sweep 90, the end angle is 270°, giving endX = 10 + 10·0 = 10
        // and endY = 10 + 10·(−1) = 0.
        this.endX = (float) (oval.centerX() + oval.width() / 2 * Math.cos(end));
        this.endY = (float) (oval.centerY() + oval.height() / 2 * Math.sin(end));
    }

    /** Appends the lines and arcs to the path, placed by the matrix. */
    public void applyToPath(Matrix transform, Path path) {
        // Maps the path back into the shape's own coordinates, appends one segment there, and maps
        // the path forward again. Each segment is therefore placed by the matrix while it still
        // connects to the path's current point.
        Matrix inverse = new Matrix();
        transform.invert(inverse);
        for (Segment segment : this.segments) {
            path.transform(inverse);
            segment.addTo(path);
            path.transform(transform);
        }
    }
}
