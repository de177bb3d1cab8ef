/*
 * Cancels the job stored in a TaskContext, if there is one.
 */
package app.common;

import java.util.concurrent.CancellationException;

/**
 * Cancels the job of a task context.
 */
abstract class JobCancellation {
    /** Does nothing when the context holds no job. */
    static void cancel(TaskContext context, CancellationException cause) {
        // The job is found by the JobElement.KEY object.
        JobElement job = (JobElement) context.get(JobElement.KEY);
        if (job != null) {
            job.cancel(cause);
        }
    }
}
