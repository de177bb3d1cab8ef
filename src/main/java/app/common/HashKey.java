/*
 * Key whose hash and object wrapper are read through calls that may fail with RemoteException.
 */
package app.common;

import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * A key whose hash and bytes may come from another process.
 */
interface HashKey {
    int getHash() throws RemoteException;

    ObjectWrapper toObjectWrapper() throws RemoteException;
}
