/*
 * Holds the AppMeasurementService it was built with; nothing else is stored.
 */
package app.common;

/**
 * Activity lifecycle hooks that report to the measurement service connection they hold.
 */
final class LifecycleCallbacks {
    final AppMeasurementService owner;

    LifecycleCallbacks(AppMeasurementService owner) {
        this.owner = owner;
    }
}
