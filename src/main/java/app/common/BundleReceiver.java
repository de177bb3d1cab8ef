/*
 * Binder interface with a single call that delivers a Bundle and may throw RemoteException.
 */
package app.common;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface that receives one Bundle.
 */
public interface BundleReceiver extends IInterface {
    void onBundle(Bundle bundle) throws RemoteException;
}
