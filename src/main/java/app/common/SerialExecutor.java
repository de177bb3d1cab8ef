/*
 * Runs submitted runnables one at a time, in submission order, on a delegate executor. execute
 * wraps each runnable in a Task and queues it, and it starts the head of the queue only when no
 * task is active. Each Task calls runNext in a finally block, so the next task starts even if the
 * one before it threw.
 */
package app.common;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class SerialExecutor implements Executor {
    private final ArrayDeque taskQueue;
    private final Executor executor;
    private volatile Runnable activeTask;
    private final Object lock;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
        this.taskQueue = new ArrayDeque();
        this.lock = new Object();
    }

    /**
     * Counts only queued tasks that have not started; the active task has already left the queue.
     */
    public boolean hasPending(){
        boolean empty;
        synchronized (lock){
            empty = this.taskQueue.isEmpty();
        }
        return !empty;
    }

    void runNext(){
        synchronized (lock) {
            Runnable act = (Runnable) this.taskQueue.poll();
            // With an empty queue, activeTask becomes null, so the next execute call starts its
            // task at once.
            if ((this.activeTask = act) != null) this.executor.execute(act);
        }
    }

    @Override
    public void execute(Runnable runnable) {
        synchronized (lock) {
            this.taskQueue.add(new Task(this, runnable));
            if (this.activeTask == null) runNext();
        }
    }

    static class Task implements Runnable{

        final Runnable runnable;
        final SerialExecutor owner;

        Task(SerialExecutor owner, Runnable runnable){
            this.owner = owner;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                this.runnable.run();
            } finally {
                this.owner.runNext();
            }
        }
    }
}
