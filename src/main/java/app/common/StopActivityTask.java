package app.common;

import android.app.Activity;
import android.os.RemoteException;

/**
 * Stops measurement for an activity; the true flag goes to the base task, and the service must
 * already be bound or checkNotNull throws.
 */
final class StopActivityTask extends MeasurementTask { final Activity activity; final LifecycleCallbacks client; StopActivityTask(LifecycleCallbacks callbacks, Activity activity) { super(callbacks.owner, true); this.client = callbacks; this.activity = activity; } @Override final void execute() throws RemoteException { ((MeasurementService)Checks.checkNotNull(MeasurementClient.getService(this.client.owner))).onActivityStopped(Wrappers.wrap(this.activity), this.timestamp); } }
