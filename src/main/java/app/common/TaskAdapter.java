/*
 * Observer that asks the owning host's handler to handle the event whenever a Task completes,
 * whatever the outcome, and reports a fixed priority of 4.
 */
package app.common;

import com.google.android.gms.tasks.Task;

final class TaskAdapter implements TaskObserver {

    final TaskHost owner;

    TaskAdapter(TaskHost owner) {
        this.owner = owner;
    }

    @Override
    public final int getPriority() {
        return 4;
    }

    @Override
    public final void onComplete(Task result) {
        TaskHost.getHandler(owner).handle();
    }
}
