/*
 * Public interface declaring no methods, so any class may implement it as a marker.
 */
package app.common;

public interface ActionCallback {}
