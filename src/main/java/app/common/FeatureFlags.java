/*
 * A single on/off switch, queried through isEnabled.
 */
package app.common;

/**
 * Feature switches.
 */
public interface FeatureFlags {
    boolean isEnabled();
}
