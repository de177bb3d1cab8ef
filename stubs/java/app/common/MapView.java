// Stand-in for the map SDK's view (T map TMapView), a renderer that no registry serves.
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map view that keeps its centre, zoom, markers and lines and converts between map points and
 * pixels with the Web Mercator projection (256 px tiles). Like the provider's licence check, it
 * accepts no key, so it draws no map tiles: only the markers, lines and location icon on a plain
 * ground. A drag moves the centre, a tap reports the markers under the finger.
 */
public class MapView extends View {
    private static final String TAG = "MapView";
    private static final int MIN_ZOOM = 6;
    private static final int MAX_ZOOM = 19;

    /** Where the provider's logo goes; no logo is drawn here. */
    public enum TMapLogoPosition { POSITION_BOTTOMLEFT }

    /** Told of taps on the map, with the markers and lines under the finger. */
    public interface OnMapClickListenerCallBack {
        boolean onMapClick(ArrayList<MapMarker> markers, ArrayList<MapPolyline> polylines, GeoPoint point, PointF pointF);

        boolean onMapLongClick(ArrayList<MapMarker> markers, ArrayList<MapPolyline> polylines, GeoPoint point, PointF pointF);
    }

    /** Told when a drag starts moving the map. */
    public interface OnEnableScrollWithZoomListener {
        void onScrollEnabled(float zoom, GeoPoint center);
    }

    /** Told when a drag that moved the map ends. */
    public interface OnDisableScrollWithZoomListener {
        void onScrollDisabled(float zoom, GeoPoint center);
    }

    public float zoomLevel = 15;
    private double centerLatitude = 37.566535;
    private double centerLongitude = 126.977969;
    private final Map<String, MapMarker> markers = new LinkedHashMap<String, MapMarker>();
    private final Map<String, MapPolyline> polylines = new LinkedHashMap<String, MapPolyline>();
    private Bitmap locationIcon;
    private boolean locationIconVisible;
    private GeoPoint location;
    private boolean trackingMode;
    private Bitmap defaultIcon;
    private OnMapClickListenerCallBack clickListener;
    private OnEnableScrollWithZoomListener scrollStartListener;
    private OnDisableScrollWithZoomListener scrollEndListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(Color.rgb(0xee, 0xee, 0xe8));
    }

    /** The provider's licence check: no key is accepted here, so no tiles are ever loaded. */
    public void setSKTMapApiKey(String key) {
        Log.w(TAG, "map key refused: no licence, no map tiles");
    }

    /** Tile options: there are no tiles to fetch or label. */
    public void setMapType(int type) {
    }

    public void setHttpsMode(boolean https) {
    }

    public void setLanguage(int language) {
    }

    public void setTMapLogoPosition(TMapLogoPosition position) {
    }

    /** The direction cone of the location icon is not drawn. */
    public void setSightVisible(boolean visible) {
    }

    public void setZoomLevel(int zoom) {
        setZoomScale(zoom);
    }

    public void setZoomScale(float zoom) {
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        invalidate();
    }

    public void zoomIn() {
        setZoomScale(zoomLevel + 1);
    }

    public void zoomOut() {
        setZoomScale(zoomLevel - 1);
    }

    public void setCenterPoint(double longitude, double latitude) {
        centerLongitude = longitude;
        centerLatitude = latitude;
        invalidate();
    }

    /** Moves there at once: the stand-in doesn't animate. */
    public void setCenterAnimated(double longitude, double latitude, boolean animated) {
        setCenterPoint(longitude, latitude);
    }

    /** The user's location; while tracking, the map follows it. */
    public void setLocationPoint(double longitude, double latitude, boolean animated) {
        location = new GeoPoint(latitude, longitude);
        if (trackingMode) {
            setCenterPoint(longitude, latitude);
        }
        invalidate();
    }

    public void setTrackingMode(boolean tracking) {
        trackingMode = tracking;
        if (tracking && location != null) {
            setCenterPoint(location.getLongitude(), location.getLatitude());
        }
    }

    /** The icon drawn at the user's location. */
    public void setIcon(Bitmap icon) {
        locationIcon = icon;
        invalidate();
    }

    public void setIconVisibility(boolean visible) {
        locationIconVisible = visible;
        invalidate();
    }

    public void addMarker(String id, MapMarker marker) {
        marker.id = id;
        marker.state = MapMarker.STATE_SHOWN;
        MapMarker old = markers.put(id, marker);
        if (old != null && old != marker) {
            old.state = 0;
        }
        invalidate();
    }

    public MapMarker getMarker(String id) {
        return markers.get(id);
    }

    public void removeAllMarkers() {
        for (MapMarker marker : markers.values()) {
            marker.state = 0;
        }
        markers.clear();
        invalidate();
    }

    public void addPolyLine(String id, MapPolyline line) {
        polylines.put(id, line);
        invalidate();
    }

    public MapPolyline getPolyLine(String id) {
        return polylines.get(id);
    }

    public void removePolyLine(String id) {
        polylines.remove(id);
        invalidate();
    }

    public void setOnClickListenerCallBack(OnMapClickListenerCallBack listener) {
        clickListener = listener;
    }

    public void setOnEnableScrollWithZoomLevelListener(OnEnableScrollWithZoomListener listener) {
        scrollStartListener = listener;
    }

    public void setOnDisableScrollWithZoomLevelListener(OnDisableScrollWithZoomListener listener) {
        scrollEndListener = listener;
    }

    // ---- projection: world pixels at the current zoom, the centre in the middle of the view

    private double worldSize() {
        return 256 * Math.pow(2, zoomLevel);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double rad = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * worldSize();
    }

    public GeoPoint pixelToGeoPoint(float x, float y) {
        double wx = worldX(centerLongitude) + x - getWidth() / 2.0;
        double wy = worldY(centerLatitude) + y - getHeight() / 2.0;
        double longitude = wx / worldSize() * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
        return new GeoPoint(latitude, longitude);
    }

    public int getMapX(double longitude, double latitude) {
        return (int) Math.round(worldX(longitude) - worldX(centerLongitude) + getWidth() / 2.0);
    }

    public int getMapY(double longitude, double latitude) {
        return (int) Math.round(worldY(latitude) - worldY(centerLatitude) + getHeight() / 2.0);
    }

    /** Screen pixels: the same as map pixels, as the map is never rotated. */
    public int getScreenX(double latitude, double longitude) {
        return getMapX(longitude, latitude);
    }

    public int getScreenY(double latitude, double longitude) {
        return getMapY(longitude, latitude);
    }

    public float getRotateData() {
        return 0;
    }

    public int getCenterPointX() {
        return getWidth() / 2;
    }

    public int getCenterPointY() {
        return getHeight() / 2;
    }

    /** Moves the map so that its content shifts by (dx, dy) pixels. */
    public void panBy(int dx, int dy) {
        GeoPoint center = pixelToGeoPoint(getWidth() / 2f - dx, getHeight() / 2f - dy);
        setCenterPoint(center.getLongitude(), center.getLatitude());
    }

    public boolean getEnableClustering() {
        return false;
    }

    /** The icon of a marker that has none: a plain square. */
    public Bitmap getDefaultIcon() {
        if (defaultIcon == null) {
            defaultIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
            defaultIcon.eraseColor(Color.RED);
        }
        return defaultIcon;
    }

    public Bitmap getClusteringeIcon() {
        return getDefaultIcon();
    }

    /** A marker overlay reports a newly tapped marker; it is drawn again as selected. */
    public void onMarkerTap(MapMarker marker) {
        postInvalidate();
    }

    private Rect iconBounds(MapMarker marker) {
        Bitmap icon = marker.getIcon() != null ? marker.getIcon() : getDefaultIcon();
        int left = getMapX(marker.longitude, marker.latitude) - (int) (marker.getAnchorX() * icon.getWidth());
        int top = getMapY(marker.longitude, marker.latitude) - (int) (marker.getAnchorY() * icon.getHeight());
        return new Rect(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    private List<MapMarker> markersByZ() {
        List<MapMarker> list = new ArrayList<MapMarker>(markers.values());
        Collections.sort(list, new Comparator<MapMarker>() {
            @Override
            public int compare(MapMarker a, MapMarker b) {
                return Integer.compare(a.zIndex, b.zIndex);
            }
        });
        return list;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        for (MapPolyline line : polylines.values()) {
            for (int pass = 0; pass < 2; pass++) {
                paint.setColor(pass == 0 ? line.outlineColor : line.lineColor);
                paint.setStrokeWidth(pass == 0 ? line.lineWidth + 2 : line.lineWidth);
                for (int i = 1; i < line.points.size(); i++) {
                    GeoPoint a = line.points.get(i - 1);
                    GeoPoint b = line.points.get(i);
                    canvas.drawLine(getMapX(a.getLongitude(), a.getLatitude()), getMapY(a.getLongitude(), a.getLatitude()),
                            getMapX(b.getLongitude(), b.getLatitude()), getMapY(b.getLongitude(), b.getLatitude()), paint);
                }
            }
        }
        for (MapMarker marker : markersByZ()) {
            Rect bounds = iconBounds(marker);
            marker.setIconBounds(bounds);
            canvas.drawBitmap(marker.getIcon() != null ? marker.getIcon() : getDefaultIcon(), bounds.left, bounds.top, null);
        }
        if (locationIconVisible && locationIcon != null && location != null) {
            canvas.drawBitmap(locationIcon,
                    getMapX(location.getLongitude(), location.getLatitude()) - locationIcon.getWidth() / 2f,
                    getMapY(location.getLongitude(), location.getLatitude()) - locationIcon.getHeight() / 2f, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    if (scrollStartListener != null) {
                        scrollStartListener.onScrollEnabled(zoomLevel, pixelToGeoPoint(getWidth() / 2f, getHeight() / 2f));
                    }
                }
                if (dragging) {
                    panBy((int) (event.getX() - lastX), (int) (event.getY() - lastY));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (scrollEndListener != null) {
                        scrollEndListener.onScrollDisabled(zoomLevel, pixelToGeoPoint(getWidth() / 2f, getHeight() / 2f));
                    }
                } else if (clickListener != null) {
                    reportTap(event);
                }
                dragging = false;
                return true;
            default:
                dragging = false;
                return true;
        }
    }

    /** The markers under the finger, the topmost first, go to the click listener. */
    private void reportTap(MotionEvent event) {
        ArrayList<MapMarker> hit = new ArrayList<MapMarker>();
        List<MapMarker> ordered = markersByZ();
        for (int i = ordered.size() - 1; i >= 0; i--) {
            if (iconBounds(ordered.get(i)).contains((int) event.getX(), (int) event.getY())) {
                hit.add(ordered.get(i));
            }
        }
        GeoPoint point = pixelToGeoPoint(event.getX(), event.getY());
        PointF pointF = new PointF(event.getX(), event.getY());
        if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
            clickListener.onMapLongClick(hit, new ArrayList<MapPolyline>(), point, pointF);
        } else {
            clickListener.onMapClick(hit, new ArrayList<MapPolyline>(), point, pointF);
        }
        performClick();
    }
}
