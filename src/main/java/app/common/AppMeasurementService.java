/*
 * Keeps the bound measurement service in a volatile field, so a bind on one thread is seen by
 * readers on other threads.
 */
package app.common;

/**
 * Connection to the measurement service; the service is null while not bound.
 */
final class AppMeasurementService {
    private volatile MeasurementService service;

    void bind(MeasurementService service) {
        this.service = service;
    }

    static MeasurementService getService(AppMeasurementService connection) {
        return connection.service;
    }
}
