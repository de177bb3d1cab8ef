/*
 * Runnable that, when run, tells the connection to give up on one request, identified only by the
 * request's id.
 */
package app.common;

/**
 * Drops a pending request that was not answered in time.
 */
final class RequestTimeout implements Runnable {
    private final MessengerConnection connection;
    private final IpcRequest request;

    RequestTimeout(MessengerConnection connection, IpcRequest request) {
        this.connection = connection;
        this.request = request;
    }

    @Override
    public void run() {
        this.connection.timeout(this.request.id);
    }
}
