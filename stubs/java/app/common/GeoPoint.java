// Stand-in for the map SDK's point type (T map TMapPoint), whose SDK no registry serves.
package app.common;

/** A place on the map, latitude first. */
public class GeoPoint {
    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
