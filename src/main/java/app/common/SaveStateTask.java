/*
 * Forwards an activity save-instance-state event to the measurement service as a service task. The
 * activity is wrapped with ObjectWrapper and sent with the listener and the task's timestamp.
 */
package app.common;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

final class SaveStateTask extends ServiceTask {
    final Activity activity;
    final ResultListener listener;
    final StateOwner owner;

    SaveStateTask(StateOwner owner, Activity activity, ResultListener listener) {
        // The task is bound to the owner's service, and execute later reaches that same service
        // through the owner.
        super(owner.service, true);
        this.owner = owner;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    final void execute() throws RemoteException {
        ((MeasurementService) Preconditions.checkNotNull(AppMeasurementService.getService(this.owner.service))).onActivitySaveInstanceState(ObjectWrapper.wrap(this.activity), this.listener, this.timestamp);
    }
}
