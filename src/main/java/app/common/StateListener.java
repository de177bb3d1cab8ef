/*
 * Callback reporting a change as an enabled flag plus a status value.
 */
package app.common;

public interface StateListener {
    void onStateChanged(boolean enabled, int statusChanged);
}
