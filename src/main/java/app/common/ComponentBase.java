/*
 * Holds the connected service object; the field is volatile, so a value set on one thread is seen
 * by reads on other threads.
 */
package app.common;

/**
 * A client of a remote service; the service is null until the client is connected.
 */
abstract class ComponentBase {
    private volatile Object remoteService;

    Object getRemoteService() {
        return this.remoteService;
    }

    void setRemoteService(Object remoteService) {
        this.remoteService = remoteService;
    }
}
