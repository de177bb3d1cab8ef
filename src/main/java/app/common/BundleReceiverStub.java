/*
 * Receives a Bundle over Binder IPC: the stub registers itself under the bundle-receiver interface
 * descriptor and turns transaction code 1 into an onBundle call.
 */
package app.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BundleReceiverStub extends RemoteStub implements BundleReceiver {
    public BundleReceiverStub() {
        super("com.google.android.gms.measurement.api.internal.IBundleReceiver");
    }

    @Override
    protected final boolean dispatchTransaction(int what, Parcel input, Parcel output, int flags) throws RemoteException {
        // Any transaction code other than 1 is reported as not handled, and the parcels are left
        // untouched.
        if (what != 1) {
            return false;
        }
        Bundle bundle = (Bundle) ParcelUtil.readParcelable(input, Bundle.CREATOR);
        ParcelUtil.enforceEnd(input);
        onBundle(bundle);
        output.writeNoException();
        return true;
    }
}
