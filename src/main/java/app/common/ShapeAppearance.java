/*
 * Immutable description of a shape's outline: four corner curves, four size measurers that compute
 * each corner's size from the shape's bounds, and four edge treatments. Both constructors give all
 * four corners the same curve and size objects, while every edge gets its own default
 * EdgeTreatment.
 */
package app.common;

/**
 * The corners and edges of a shape: each corner has a curve and a size, each edge a treatment.
 */
public class ShapeAppearance {
    private final CornerCurve topLeftCorner;
    private final CornerCurve topRightCorner;
    private final CornerCurve bottomRightCorner;
    private final CornerCurve bottomLeftCorner;
    private final RectMeasurer topLeftCornerSize;
    private final RectMeasurer topRightCornerSize;
    private final RectMeasurer bottomRightCornerSize;
    private final RectMeasurer bottomLeftCornerSize;
    /**
     * Edges are always fresh default treatments; no constructor accepts edge settings.
     */
    private final EdgeTreatment topEdge = new EdgeTreatment();
    private final EdgeTreatment rightEdge = new EdgeTreatment();
    private final EdgeTreatment bottomEdge = new EdgeTreatment();
    private final EdgeTreatment leftEdge = new EdgeTreatment();

    /** A rectangle with sharp corners. */
    public ShapeAppearance() {
        // The measurer returns 0 for any bounds, so every corner has zero size and the outline
        // stays a plain rectangle.
        this(new CornerCurve(), bounds -> 0f);
    }

    /** Four equal corners with straight edges. */
    public ShapeAppearance(CornerCurve corner, RectMeasurer cornerSize) {
        // The same CornerCurve object is stored at all four corners, not a copy per corner.
        this.topLeftCorner = corner;
        this.topRightCorner = corner;
        this.bottomRightCorner = corner;
        this.bottomLeftCorner = corner;
        // Likewise one RectMeasurer is shared, so all corners get the same size for the same
        // bounds.
        this.topLeftCornerSize = cornerSize;
        this.topRightCornerSize = cornerSize;
        this.bottomRightCornerSize = cornerSize;
        this.bottomLeftCornerSize = cornerSize;
    }

    public CornerCurve getTopLeftCorner() {
        return this.topLeftCorner;
    }

    public CornerCurve getTopRightCorner() {
        return this.topRightCorner;
    }

    public CornerCurve getBottomRightCorner() {
        return this.bottomRightCorner;
    }

    public CornerCurve getBottomLeftCorner() {
        return this.bottomLeftCorner;
    }

    public RectMeasurer getTopLeftCornerSize() {
        return this.topLeftCornerSize;
    }

    public RectMeasurer getTopRightCornerSize() {
        return this.topRightCornerSize;
    }

    public RectMeasurer getBottomRightCornerSize() {
        return this.bottomRightCornerSize;
    }

    public RectMeasurer getBottomLeftCornerSize() {
        return this.bottomLeftCornerSize;
    }

    public EdgeTreatment getTopEdge() {
        return this.topEdge;
    }

    public EdgeTreatment getRightEdge() {
        return this.rightEdge;
    }

    public EdgeTreatment getBottomEdge() {
        return this.bottomEdge;
    }

    public EdgeTreatment getLeftEdge() {
        return this.leftEdge;
    }
}
