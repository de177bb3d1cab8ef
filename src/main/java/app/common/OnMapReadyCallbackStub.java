/*
 * Receives the map-ready callback over Binder: transaction code 1 carries a map delegate binder.
 * That binder is unwrapped to the local object when in the same process, or wrapped in a
 * MapDelegateProxy otherwise, and then passed to onMapReady.
 */
package app.common;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class OnMapReadyCallbackStub extends RemoteStub implements OnMapReadyCallback {
    public OnMapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int what, Parcel input, Parcel output, int flags) {
        if (what != 1) {
            return false;
        }
        IBinder binder = input.readStrongBinder();
        // A null binder in the parcel reaches onMapReady as a null delegate.
        GoogleMapDelegate delegate = null;
        if (binder != null) {
            IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
            // queryLocalInterface returns the object itself in-process; across processes it gives
            // null, so a proxy is built.
            delegate = iface instanceof GoogleMapDelegate ? (GoogleMapDelegate) iface : new MapDelegateProxy(binder);
        }
        onMapReady(delegate);
        output.writeNoException();
        return true;
    }
}
