/*
 * Wraps a raw IBinder in the Google Play services account accessor interface through its generated
 * Stub.
 */
package app.common;

import android.os.IBinder;

import com.google.android.gms.common.internal.IAccountAccessor;

/**
 * Turns binders into the interfaces they carry.
 */
abstract class BinderHelper {
    /** The account accessor interface of a binder. */
    abstract static class BinderProxy {
        static IAccountAccessor asInterface(IBinder binder) {
            return IAccountAccessor.Stub.asInterface(binder);
        }
    }
}
