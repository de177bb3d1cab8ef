/*
 * Callback for per-camera errors and status updates, keyed by a camera id string.
 */
package app.common;

public interface StatusListener {
    void onError(String cameraId);
    void onStatus(String cameraId, StatusInfo status);
}
