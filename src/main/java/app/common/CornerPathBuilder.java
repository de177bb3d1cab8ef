/*
 * Traces a closed outline inside a bounds rectangle by placing four corner shapes and four edges
 * between them. buildPathWithListener first fills, for each corner index, a CornerShape from the
 * ShapeAppearance, a matrix that moves it to its bounds corner, and an edge matrix anchored where
 * that corner ends. A second pass then appends corner and edge in turn for indices 0 to 3. Edges
 * whose treatment forces it, or whose outline overlaps a neighboring corner, go into a separate
 * boundary path that is unioned in at the end. All scratch paths, arrays and shapes are instance
 * fields, so one build must finish before another starts on the same instance, including the
 * shared getInstance one.
 */
package app.common;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Builds the outline path of a shape from its four corners and edges.
 */
public class CornerPathBuilder {

	/**
	 * Holder idiom: INSTANCE is created on the first getInstance call, when the JVM initializes
	 * this nested class.
	 */
	private static abstract class SingletonHolder {
	    static final CornerPathBuilder INSTANCE = new CornerPathBuilder();
	}

	/**
	 * Index i stands for the corner at (right,top), (right,bottom), (left,bottom) and (left,top)
	 * for i = 0 to 3, the same mapping that getCornerPoint, getCornerTreatment and getCornerCurve
	 * use.
	 */
	private final CornerShape[] cornerShapes;
	private final Matrix[] cornerMatrices;
	/**
	 * edgeMatrices[i] places edge i, which runs from the end of corner i to the start of corner (i
	 * + 1) % 4, in bounds coordinates.
	 */
	private final Matrix[] edgeMatrices;
    private final PointF tempPoint;
    /**
     * Collects clipped edges as separate subpaths; buildPathWithListener unions it into the result
     * only when it is non-empty.
     */
    private final Path boundaryPath;
    /**
     * Holds the bounds rectangle, added clockwise at the start of each build, as the operand
     * subtracted from clipped edges.
     */
    private final Path edgePath;
    /**
     * Reused for every edge's shape and reset to the origin before each one; this same object is
     * handed to onEdgePath.
     */
    private final CornerShape scratchCorner;
    /**
     * Two-element buffers for Matrix.mapPoints, which transforms them in place.
     */
    private final float[] pointA;
    private final float[] pointB;

    private final Path tempCornerPath;
    private final Path tempBoundsPath;

    private boolean clipEnabled;

	/*
	 * PathListener
	 */

	public interface PathListener {
		
		/**
		 * Each index gets onCornerPath and then onEdgePath during a build; the shape and matrix
		 * passed are the builder's own objects and are overwritten by later calls.
		 */
		void onEdgePath(CornerShape cornerShape, Matrix matrix, int index);
		void onCornerPath(CornerShape cornerShape, Matrix matrix, int index);
		
	} 

	/*
	 * BuildParams
	 */

	static final class BuildParams {
		
		public final PathListener listener;
		public final ShapeAppearance shapeAppearance;
		public final float interpolation;
		public final RectF bounds;
		public final Path path;

		BuildParams(ShapeAppearance shapeAppearance, float interpolation, RectF bounds, 
				PathListener listener, Path path) {
			this.listener = listener;
			this.shapeAppearance = shapeAppearance;
			this.interpolation = interpolation;
			this.bounds = bounds;
			this.path = path;
		}
		
	}

	/*
	 * CornerPathBuilder
	 */

	public CornerPathBuilder() {
		this.cornerShapes = new CornerShape[4];
		this.cornerMatrices = new Matrix[4];
		this.edgeMatrices = new Matrix[4];
		this.tempPoint = new PointF();
		this.boundaryPath = new Path();
		this.edgePath = new Path();
		this.scratchCorner = new CornerShape();
		this.pointA = new float[2];
		this.pointB = new float[2];
		this.tempCornerPath = new Path();
		this.tempBoundsPath = new Path();
		this.clipEnabled = true;
		for (int i = 0; i < 4; i++) {
			this.cornerShapes[i] = new CornerShape();
			this.cornerMatrices[i] = new Matrix();
			this.edgeMatrices[i] = new Matrix();
		}
	}

    /*
     * Member Functions
     */

	private float getAngle(int index) {
        // Indices 0 to 3 give 90, 180, 270 and 360 degrees; each corner's local shape is rotated
        // by this before being moved to its bounds corner.
        return 90 * (index + 1);
    }
 
 	/**
 	 * Corner 0 starts the subpath with moveTo; later corners use lineTo, which joins them to where
 	 * the previous edge ended, and then the corner shape itself is appended through its matrix.
 	 */
 	private void appendCornerPath(BuildParams buildParams, int index) {
		this.pointA[0] = this.cornerShapes[index].getStartX();
		this.pointA[1] = this.cornerShapes[index].getStartY();
		this.cornerMatrices[index].mapPoints(this.pointA);
		if (index == 0) {
			buildParams.path.moveTo(this.pointA[0], this.pointA[1]);
		} else {
			buildParams.path.lineTo(this.pointA[0], this.pointA[1]);
		} 
		this.cornerShapes[index].applyToPath(this.cornerMatrices[index], buildParams.path);
		if (buildParams.listener != null) {
			buildParams.listener.onCornerPath(this.cornerShapes[index], this.cornerMatrices[index], index);
		}
    }

    private void appendEdgePath(BuildParams buildParams, int i) {

        int j = (i + 1) % 4;
        
        this.pointA[0] = cornerShapes[i].getEndX();
        this.pointA[1] = cornerShapes[i].getEndY();
        
        cornerMatrices[i].mapPoints(this.pointA);
        this.pointB[0] = cornerShapes[j].getStartX();
        this.pointB[1] = cornerShapes[j].getStartY();
        
        cornerMatrices[j].mapPoints(this.pointB);
        float f1 = this.pointA[0];
        float f2 = this.pointA[1];
        float f3 = this.pointB[0];
        float f4 = this.pointB[1];
        // Edge length is the distance between the mapped end of corner i and the mapped start of
        // corner j, shortened by 0.001 and floored at zero. Example: ends at (100,10) and (100,90)
        // give 79.999; coincident points give 0.
        float f5 = Math.max((float) Math.hypot(f1 - f3, f2 - f4) - 0.001F, 0.0F);

        float f6 = getEdgeOffset(buildParams.bounds, i);
        scratchCorner.reset(0.0F, 0.0F);
        EdgeTreatment edgeTreatment = this.getEdgeTreatment(i, buildParams.shapeAppearance);
        // The treatment writes the edge shape into scratchCorner in edge-local coordinates;
        // edgeMatrices[i] later maps it into place.
        edgeTreatment.getEdgePath(f5, f6, buildParams.interpolation, scratchCorner);
        
        tempCornerPath.reset();
        scratchCorner.applyToPath(edgeMatrices[i], tempCornerPath);

        Path path = buildParams.path;
        CornerShape cornerShape = scratchCorner;
        Matrix matrix = edgeMatrices[i];
        
        // Clipping applies when the treatment forces it or the edge outline overlaps corner i or
        // corner j. Each intersectsCorner call replaces tempCornerPath with its intersection, so a
        // j test sees what the i test left. When clipping applies, the edge goes into boundaryPath
        // as its own subpath starting at its mapped start point, instead of continuing the main
        // path.
        if (clipEnabled && 
        		(edgeTreatment.forceIntersection() || 
                intersectsCorner(tempCornerPath, i) || intersectsCorner(tempCornerPath, j))) {

            tempCornerPath.op(tempCornerPath, edgePath, Path.Op.DIFFERENCE);

            pointA[0] = cornerShape.getStartX();
            pointA[1] = cornerShape.getStartY();
            edgeMatrices[i].mapPoints(pointA);

            boundaryPath.moveTo(pointA[0], pointA[1]);
            cornerShape = scratchCorner;
            matrix = edgeMatrices[i];
            path = boundaryPath;
        }
        
        // Without clipping, the edge continues the main path from where corner i ended.
        cornerShape.applyToPath(matrix, path);

        if (buildParams.listener != null) {
            buildParams.listener.onEdgePath(scratchCorner, edgeMatrices[i], i);
        }
    }

	/**
	 * Index 1 maps to (right,bottom), 2 to (left,bottom), 3 to (left,top), and 0 or any other
	 * value to (right,top).
	 */
	private void getCornerPoint(int index, RectF bounds, PointF point) {
		float x1;
		float y1;
		if (index != 1) {
			if (index != 2) {
				x1 = (index != 3) ? bounds.right : bounds.left;
				y1 = bounds.top;
			} else {
				x1 = bounds.left;
				y1 = bounds.bottom;
			}
		} else {
			x1 = bounds.right;
			y1 = bounds.bottom;
		} 
		point.set(x1, y1);
	}

	/**
	 * Uses the same index mapping as getCornerPoint; any index other than 1, 2 or 3 yields the
	 * top-right size.
	 */
	private RectMeasurer getCornerTreatment(int index, ShapeAppearance shapeAppearance) {
		if (index != 1) {
			if (index != 2) {
				if (index != 3) {
					return shapeAppearance.getTopRightCornerSize();
				}
				return shapeAppearance.getTopLeftCornerSize();
			}
			return shapeAppearance.getBottomLeftCornerSize();
		} 
		return shapeAppearance.getBottomRightCornerSize();
	}

	private CornerCurve getCornerCurve(int index, ShapeAppearance shapeAppearance) {
		if (index != 1) {
			if (index != 2) {
				if (index != 3) {
					return shapeAppearance.getTopRightCorner();
				}
				return shapeAppearance.getTopLeftCorner();
			}
			return shapeAppearance.getBottomLeftCorner();
		}
		return shapeAppearance.getBottomRightCorner();
	}

	/**
	 * Distance from the bounds center to where corner i ends, measured along x for edges 1 and 3
	 * and along y for edges 0 and 2. Example: bounds from left 0 to right 100 and corner 1 ending
	 * at x 90 gives |50 - 90| = 40.
	 */
	private float getEdgeOffset(RectF bounds, int i) {

		float centerVal;
		float pointVal;

		CornerShape cornerShape = cornerShapes[i];
		pointA[0] = cornerShape.endX;
		pointA[1] = cornerShape.endY;
		cornerMatrices[i].mapPoints(pointA);
		
		if (i == 1 || i == 3) {
            centerVal = bounds.centerX();
            pointVal = this.pointA[0];
        } else {
            centerVal = bounds.centerY();
            pointVal = this.pointA[1];
        }
		
		return Math.abs(centerVal - pointVal);
	}

	/**
	 * Edge i follows corner i: 0 is right, 1 bottom, 2 left and 3 top; any other index yields the
	 * right edge.
	 */
	private EdgeTreatment getEdgeTreatment(int index, ShapeAppearance shapeAppearance) {
		if (index != 1) {
			if (index != 2) {
				if (index != 3) {
					return shapeAppearance.getRightEdge();
				}
				return shapeAppearance.getTopEdge();
			}
			return shapeAppearance.getLeftEdge();
		}
		return shapeAppearance.getBottomEdge();
	}

	public static CornerPathBuilder getInstance() {
        return SingletonHolder.INSTANCE;
    }

	/**
	 * Draws corner i's outline into tempBoundsPath, replaces the given path with its intersection
	 * with that outline, and reports true when the intersection's bounds are non-empty; the
	 * caller's path is changed by this.
	 */
	private boolean intersectsCorner(Path path, int i) {
		tempBoundsPath.reset();
		cornerShapes[i].applyToPath(cornerMatrices[i], tempBoundsPath);
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
        tempBoundsPath.computeBounds(bounds, true);
        path.op(tempBoundsPath, Path.Op.INTERSECT);
        path.computeBounds(bounds, true);
        return !bounds.isEmpty() || (bounds.width() > 1.0F && bounds.height() > 1.0F);
    }

	private void setupCornerMatrix(BuildParams buildParams, int index) {
		RectMeasurer cornerTreatment = getCornerTreatment(index, buildParams.shapeAppearance);
		CornerCurve cornerCurve = getCornerCurve(index, buildParams.shapeAppearance);
		// The curve fills cornerShapes[index] in corner-local coordinates, given 90 as its angle
		// argument plus the interpolation, the bounds and this corner's size.
		cornerCurve.getCornerPath(cornerShapes[index], 90.0F, buildParams.interpolation, buildParams.bounds, cornerTreatment);

		float angle = getAngle(index);
		cornerMatrices[index].reset();
		getCornerPoint(index, buildParams.bounds, this.tempPoint);
		// setTranslate followed by preRotate rotates points about the local origin first and only
		// then moves them to the corner; postRotate would instead rotate around the bounds origin.
		cornerMatrices[index].setTranslate(this.tempPoint.x, this.tempPoint.y);
		cornerMatrices[index].preRotate(angle);
	}

	/**
	 * Anchors edge index at the mapped end of its corner with the same rotation; it reads
	 * cornerMatrices[index], so setupCornerMatrix must run first.
	 */
	private void setupEdgeMatrix(int index) {
		this.pointA[0] = this.cornerShapes[index].getEndX();
		this.pointA[1] = this.cornerShapes[index].getEndY();
		this.cornerMatrices[index].mapPoints(this.pointA);
		float angle = getAngle(index);
		this.edgeMatrices[index].reset();
		this.edgeMatrices[index].setTranslate(this.pointA[0], this.pointA[1]);
		this.edgeMatrices[index].preRotate(angle);
	}

	/**
	 * Builds a path for the given shapeAppearance and bounding box rect.
	 */
	public void buildPath(ShapeAppearance shapeAppearance, float interpolation, RectF bounds, Path a) {
		buildPathWithListener(shapeAppearance, interpolation, bounds, null, a);
	}

	/**
	 * Builds a path for the given shapeAppearance and bounding box rect, and passes the results of
	 * the path calculations to the listener interface as they occur.
	 */
	public void buildPathWithListener(ShapeAppearance shapeAppearance, float interpolation, RectF bounds, 
			PathListener listener, Path path) {
		// rewind clears contents while keeping allocated storage, which suits these reused paths.
		path.rewind();
		this.boundaryPath.rewind();
		this.edgePath.rewind();
		this.edgePath.addRect(bounds, Path.Direction.CW);
		BuildParams buildParams = new BuildParams(shapeAppearance, interpolation, bounds, listener, path);
		int i;
		// All eight matrices must exist before the append loop, because edge i also reads corner
		// (i + 1) % 4, and edge 3 needs corner 0.
		for (i = 0; i < 4; i++) {
			setupCornerMatrix(buildParams, i);
			setupEdgeMatrix(i);
		}
		for (i = 0; i < 4; i++) {
			appendCornerPath(buildParams, i);
			appendEdgePath(buildParams, i);
		}
		path.close();
		this.boundaryPath.close();
		if (!this.boundaryPath.isEmpty()) {
			path.op(this.boundaryPath, Path.Op.UNION);
		}
	}

}
