/*
 * Runnable that passes a pending request's result to its owner's listener. It reads the listener
 * under the owner's lock and calls getResult only when a listener is set, so with no listener the
 * run does nothing.
 */
package app.common;

/**
 * 결과를 등록된 리스너에 전달하는 Runnable.
 */
final class CallbackNotifier implements Runnable {
    final ResultDispatcher owner;
    final PendingResult request;

    CallbackNotifier(ResultDispatcher owner, PendingResult request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void run() {
        synchronized (ResultDispatcher.getLock(this.owner)) {
            ResultDispatcher owner = this.owner;
            if (ResultDispatcher.getListener(owner) != null) {
                ResultDispatcher.getListener(owner).onResult(this.request.getResult());
            }
        }
    }
}
