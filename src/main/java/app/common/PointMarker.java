package app.common;

/**
 * The interface Point marker.
 */
public interface PointMarker {
}
