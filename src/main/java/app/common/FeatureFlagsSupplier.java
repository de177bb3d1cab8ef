/*
 * Default FeatureFlags implementation whose switch always reports disabled.
 */
package app.common;

/**
 * The built-in feature switches: the feature is off.
 */
final class FeatureFlagsSupplier implements FeatureFlags {
    @Override
    public boolean isEnabled() {
        return false;
    }
}
