package app.common;

import java.util.concurrent.CancellationException;

/**
 * Static cancel helpers working on a task context.
 */
abstract class CancelUtil {
    // Only looks up the job element; the result is not used.
    public static final void cancel(TaskContext context, CancellationException cancellationException) {
        context.get(JobElement.KEY);
    }

    /**
     * When bit 0 of mask is set, the job is cancelled with a null cause. No other bits are read.
     */
    public static void cancelDefault(TaskContext context, CancellationException cancellationException, int mask, Object marker) {
        JobCancellation.cancel(context, (mask & 1) != 0 ? null : cancellationException);
    }
}
