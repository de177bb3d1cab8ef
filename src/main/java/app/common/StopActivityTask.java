/*
 * Reports an activity stop to the measurement service. execute fetches the service for the
 * callbacks' owner, passes it through Checks.checkNotNull, and sends the wrapped Activity with the
 * inherited timestamp.
 */
package app.common;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

final class StopActivityTask extends ServiceTask { final Activity activity; final LifecycleCallbacks client; StopActivityTask(LifecycleCallbacks callbacks, Activity activity) { super(callbacks.owner, true); this.client = callbacks; this.activity = activity; } @Override final void execute() throws RemoteException { ((MeasurementService)Checks.checkNotNull(AppMeasurementService.getService(this.client.owner))).onActivityStopped(ObjectWrapper.wrap(this.activity), this.timestamp); } }
