/*
 * A Runnable that, when run, cancels the task a CompletionListener holds.
 */
package app.common;

/**
 * Calls a CompletionListener's callback, read under its lock; nothing happens if the callback was
 * cleared in the meantime.
 */
final class CallbackRunner implements Runnable {
    private final CompletionListener listener;

    CallbackRunner(CompletionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The callback is read and called under the listener's lock, so it cannot be cleared in
        // between; a null task means there is nothing to cancel.
        synchronized (CompletionListener.getLock(this.listener)) {
            ResultCallback callback = CompletionListener.getTask(this.listener);
            if (callback != null) {
                callback.onCanceled();
            }
        }
    }
}
