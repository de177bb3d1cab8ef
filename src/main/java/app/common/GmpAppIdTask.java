/*
 * Runs as a service task that asks the measurement service for the app ID through getGmpAppId and
 * delivers the answer to the listener.
 */
package app.common;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

final class GmpAppIdTask extends ServiceTask {
    final ResultListener listener;
    final AppMeasurementService service;

    GmpAppIdTask(AppMeasurementService service, ResultListener listener) {
        super(service, true);
        this.service = service;
        this.listener = listener;
    }

    @Override
    final void execute() throws RemoteException {
        // checkNotNull makes a missing service fail with NullPointerException instead of skipping
        // the request.
        MeasurementService delegate = (MeasurementService) Preconditions.checkNotNull(AppMeasurementService.getService(this.service));
        delegate.getGmpAppId(this.listener);
    }

    @Override
    protected final void onCompleted() {
        // The listener is given a null result from onCompleted, so anything waiting on it still
        // gets an answer on that path.
        listener.setResult(null);
    }
}
