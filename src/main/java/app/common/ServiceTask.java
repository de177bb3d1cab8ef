/*
 * Base for one service call: subclasses put the call in execute, and the final run catches its
 * failures and turns them into onCompleted.
 */
package app.common;

import android.os.RemoteException;
import android.util.Log;

/**
 * One call to the measurement service, stamped with its creation time. run makes the call; when
 * it fails (or the service is not bound), onCompleted runs so that a waiting listener still gets
 * an answer.
 */
abstract class ServiceTask implements Runnable {
    final AppMeasurementService service;
    final long timestamp;
    private final boolean logFailure;

    ServiceTask(AppMeasurementService service, boolean logFailure) {
        this.service = service;
        // Taken at construction, so it records when the task was made, not when it ran.
        this.timestamp = System.currentTimeMillis();
        this.logFailure = logFailure;
    }

    abstract void execute() throws RemoteException;

    /** Runs after a failed call; nothing by default. */
    protected void onCompleted() {
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (RemoteException | RuntimeException e) {
            if (this.logFailure) {
                Log.w("ServiceTask", "Measurement service call failed", e);
            }
            onCompleted();
        }
    }
}
