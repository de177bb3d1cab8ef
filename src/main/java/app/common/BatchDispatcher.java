/*
 * Runs one pass over the config's entries away from the caller's thread. start hands a task to the
 * executor, and that task runs processEntries through the guard's runGuarded. Each entry is then
 * passed to the client's onSelectionCleared with the argument 1.
 */
package app.common;

import java.util.Iterator;
import java.util.concurrent.Executor;

public class BatchDispatcher {

    private final Executor executor;
    private final ClientConfig repository;
    private final HttpClient processor;
    private final ExecutionGuard scheduler;

    BatchDispatcher(Executor executor, ClientConfig repository, HttpClient processor, ExecutionGuard scheduler) {
        this.executor = executor;
        this.repository = repository;
        this.processor = processor;
        this.scheduler = scheduler;
    }

    private Object processEntries() {
        Iterator it = repository.getEntries().iterator();

        while (it.hasNext()) {
            // The cast is unchecked, so an element that is not a BatchEntry throws
            // ClassCastException and stops the pass.
            BatchEntry entry = (BatchEntry) it.next();
            processor.onSelectionCleared(entry, 1);
        }

        return null;
    }

    private void scheduleProcessing() {
        scheduler.runGuarded(() -> processEntries());
    }

    public void start() {
        executor.execute(() -> scheduleProcessing());
    }
}
