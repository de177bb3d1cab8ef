// Stand-in for the map SDK's line type (T map TMapPolyLine), whose SDK no registry serves.
package app.common;

import java.util.ArrayList;
import java.util.List;

/** A line through map points, drawn by MapView in its colours and width. */
public class MapPolyline {
    final List<GeoPoint> points = new ArrayList<GeoPoint>();
    int lineColor = 0xff0000ff;
    int outlineColor = 0xff0000ff;
    float lineWidth = 4f;

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
