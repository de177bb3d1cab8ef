/*
 * Base for in-process HashKey implementations.
 */
package app.common;

import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * A HashKey living in this process.
 */
abstract class HashKeyBase implements HashKey {
    /**
     * Redeclared without RemoteException, so in-process callers need no try block.
     */
    @Override
    public abstract int getHash();

    @Override
    public abstract ObjectWrapper toObjectWrapper() throws RemoteException;
}
