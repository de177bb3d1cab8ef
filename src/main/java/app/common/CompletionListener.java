/*
 * Runs follow-up work on an executor when an observed task finishes canceled; other outcomes are
 * ignored. The callback is checked under a private lock and, if it is still set, a CallbackRunner
 * built on this listener is queued. The static accessors expose that callback and lock to code in
 * the same package.
 */
package app.common;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class CompletionListener implements TaskObserver {

    private final Object lock = new Object();

    private final Executor executor;

    private ResultCallback pendingTask;



    public CompletionListener(Executor executor, ResultCallback callback) {
        this.executor = executor;
        pendingTask = callback;
    }

    @Override
    public final void onComplete(Task task) {
        if (task.isCanceled()) {
            synchronized(lock) {
                if (pendingTask == null) {
                    return;
                }
            }
            executor.execute(new CallbackRunner(this));
        }
    }

    static ResultCallback getTask(CompletionListener listener) {
        return listener.pendingTask;
    }

    static Object getLock(CompletionListener listener) {
        return listener.lock;
    }
}
