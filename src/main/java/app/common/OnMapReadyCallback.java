/*
 * Single-method callback that receives the map delegate once it is ready.
 */
package app.common;

/**
 * Told when the map behind a map view is ready to use.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMapDelegate map);
}
