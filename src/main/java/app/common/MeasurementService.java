/*
 * Binder interface, so each call may cross processes and throws RemoteException when the remote
 * side fails. Results come back through a ResultListener, not as return values.
 */
package app.common;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * The measurement service calls used by the tasks: the app id, and activity state changes.
 */
interface MeasurementService extends IInterface {
    void getGmpAppId(ResultListener listener) throws RemoteException;

    void onActivitySaveInstanceState(IObjectWrapper activity, ResultListener listener, long timestamp) throws RemoteException;

    void onActivityStopped(IObjectWrapper activity, long timestamp) throws RemoteException;
}
