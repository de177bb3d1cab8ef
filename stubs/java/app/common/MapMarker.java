// Stand-in for the map SDK's marker type (T map TMapMarkerItem), whose SDK no registry serves.
package app.common;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** A marker: an icon at a map point, anchored at a fraction of the icon's size. */
public class MapMarker {
    /** The state of a marker that is on a map. */
    static final int STATE_SHOWN = 2;

    public double latitude;
    public double longitude;
    String id;
    int state;
    int zIndex;
    private Bitmap icon;
    private String title;
    private float anchorX = 0.5f;
    private float anchorY = 1.0f;
    private Rect iconBounds;
    private Rect infoWindowBounds;

    public void setPosition(GeoPoint point) {
        latitude = point.getLatitude();
        longitude = point.getLongitude();
    }

    public String getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Markers with a higher index are drawn over the others. */
    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setAnchor(float x, float y) {
        anchorX = x;
        anchorY = y;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setIconBounds(Rect bounds) {
        iconBounds = bounds;
    }

    public Rect getIconBounds() {
        return iconBounds;
    }

    public void setInfoWindowBounds(Rect bounds) {
        infoWindowBounds = bounds;
    }

    public Rect getInfoWindowBounds() {
        return infoWindowBounds;
    }

    /** No caller gives a marker an info window, clustering, a tag or info icons. */
    public boolean isInfoWindowShown() {
        return false;
    }

    public boolean isInfoWindowEnabled() {
        return false;
    }

    public boolean isClusterable() {
        return false;
    }

    public Object getTag() {
        return null;
    }

    public String getSnippet() {
        return null;
    }

    public Bitmap getInfoIcon() {
        return null;
    }

    public Bitmap getInfoRightIcon() {
        return null;
    }

    public void setInfoRightIconBounds(Rect bounds) {
    }
}
