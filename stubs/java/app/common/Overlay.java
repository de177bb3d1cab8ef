// Stand-in for the map SDK's overlay type (T map), whose SDK no registry serves.
package app.common;

import android.graphics.Canvas;
import android.graphics.RectF;

/** Something drawn over the map, such as MarkerOverlay. */
public interface Overlay {
    void draw(Canvas canvas, RectF mapRect, boolean shadow);

    boolean isClickable();

    void attachTo(MapView view);
}
