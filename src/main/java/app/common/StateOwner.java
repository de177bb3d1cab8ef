/*
 * Carries one AppMeasurementService reference, fixed at construction, for code that saves activity
 * state.
 */
package app.common;

/**
 * Holds the measurement service connection that saves activity state.
 */
final class StateOwner {
    final AppMeasurementService service;

    StateOwner(AppMeasurementService service) {
        this.service = service;
    }
}
