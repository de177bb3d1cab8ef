// Stand-in for the map SDK's route search (T map TMapData), whose SDK no registry serves.
package app.common;

/** Finds a path between two points: here the straight line, as no route service is reached. */
public class RouteSearcher {

    /** The kind of route; only walking is asked for. */
    public enum RouteType { PEDESTRIAN_PATH }

    public MapPolyline findRoute(RouteType type, GeoPoint start, GeoPoint end) {
        MapPolyline line = new MapPolyline();
        line.points.add(start);
        line.points.add(end);
        return line;
    }
}
