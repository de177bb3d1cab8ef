/*
 * Gives subclasses the client side of a Binder call. A subclass gets a request Parcel already
 * stamped with the interface descriptor, writes its arguments into it, and passes it to transact
 * or transactAndRead. Both send the call synchronously with flags 0 and rethrow any exception the
 * remote side wrote into the reply. Both always recycle the request parcel.
 */
package app.common;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AbstractBinderProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected AbstractBinderProxy(IBinder iBinder, String str) {
        this.binder = iBinder;
        this.descriptor = str;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * The caller owns the returned reply and must recycle it. If a RuntimeException occurs, the
     * reply is recycled here before the exception is rethrown.
     */
    protected final Parcel transactAndRead(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(i, parcel, obtain, 0);
            obtain.readException();
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
        return obtain;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    /**
     * Use this for calls with no return value, because the reply is recycled as soon as any remote
     * exception has been checked.
     */
    protected final void transact(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(i, parcel, obtain, 0);
            obtain.readException();
        } finally {
            parcel.recycle();
            obtain.recycle();
        }
    }
}
