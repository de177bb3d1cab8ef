/*
 * Keeps one finished request's result, null allowed, until it is read back unchanged.
 */
package app.common;

/**
 * The result of a finished request, waiting to be delivered.
 */
final class PendingResult {
    private final Object result;

    PendingResult(Object result) {
        this.result = result;
    }

    Object getResult() {
        return this.result;
    }
}
