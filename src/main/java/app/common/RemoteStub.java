/*
 * Binder base that registers itself under its descriptor, checks each incoming call's interface
 * token, and passes the call to the subclass's dispatchTransaction.
 */
package app.common;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the binder stubs: checks the interface descriptor of each call and hands the call to
 * dispatchTransaction.
 */
public abstract class RemoteStub extends InterfaceBinder {
    private final String descriptor;

    protected RemoteStub(String descriptor) {
        this.descriptor = descriptor;
        // Registering the descriptor lets a local queryLocalInterface return this object instead
        // of a proxy.
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** Handles one call; false means the code is unknown. */
    protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Reads the caller's interface token and throws SecurityException when it differs from
            // the descriptor.
            data.enforceInterface(this.descriptor);
        }
        return dispatchTransaction(code, data, reply, flags);
    }
}
