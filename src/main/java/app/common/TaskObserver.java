/*
 * A completion callback with a priority that is 0 unless an observer overrides it.
 */
package app.common;

import com.google.android.gms.tasks.Task;

/**
 * Told when a task completes; observers with a higher priority are told first.
 */
interface TaskObserver {
    void onComplete(Task task);

    default int getPriority() {
        return 0;
    }
}
