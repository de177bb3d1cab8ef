/*
 * Keeps a completion handler fixed at construction; the static getHandler lets code in the package
 * read it from a host.
 */
package app.common;

/**
 * Owns the handler that runs when a task it waits for completes.
 */
final class TaskHost {
    /** Work to do once the task completes. */
    interface CompletionHandler {
        void handle();
    }

    private final CompletionHandler handler;

    TaskHost(CompletionHandler handler) {
        this.handler = handler;
    }

    static CompletionHandler getHandler(TaskHost host) {
        return host.handler;
    }
}
