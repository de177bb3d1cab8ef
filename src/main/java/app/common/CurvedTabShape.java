/*
 * Draws a curved tab corner: r times angle gives the arc radius, the shape is reset at that height
 * and a matching arc is added.
 */
package app.common;

public class CurvedTabShape extends CornerCurve {

    float radius = -1.0f;
    public CurvedTabShape() {

    }

    @Override
    public void drawShape(CornerShape shape, float radius, float angle, float r) {
        float mRadius = r * angle;
        float mDiameter=mRadius*2f;
        shape.reset(0,mRadius,180,180-radius);
        shape.addArc(0,0,mDiameter,mDiameter,180,radius);
    }

}
