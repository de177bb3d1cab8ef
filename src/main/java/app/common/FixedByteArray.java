/*
 * Base for hash keys made of exactly 25 bytes. The constructor checks the length and caches
 * Arrays.hashCode of the bytes, which serves as both getHash and hashCode. Subclasses supply the
 * bytes through getRawBytes, and toObjectWrapper wraps them. equals accepts any HashKey: it
 * compares hashes first, then unwraps the other key's bytes and compares contents.
 */
package app.common;

import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

abstract class FixedByteArray extends HashKeyBase
{
    private final int hash;

    protected FixedByteArray(byte[] bytes)
    {
        Checks.require(bytes.length == 25);
        // The hash comes from the constructor argument, so getRawBytes must return the same
        // contents or equals and hashCode disagree.
        hash = Arrays.hashCode(bytes);
    }

    protected static byte[] toLatin1Bytes(String string)
    {
        try
        {
            // ISO-8859-1 maps each char to one byte, so a 25-char string yields the 25 bytes the
            // constructor requires.
            return string.getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support ISO-8859-1, so this branch is treated as
            // impossible.
            throw new AssertionError(e);
        }
    }

    abstract byte[] getRawBytes();

    @Override
    public final int getHash()
    {
        return hash;
    }

    @Override
    public final ObjectWrapper toObjectWrapper()
    {
        return ObjectWrapperHelper.wrap(getRawBytes());
    }

    @Override
    public final boolean equals(Object other)
    {
        if (other != null && other instanceof HashKey)
        {
            try
            {
                HashKey otherKey = (HashKey)other;
                // Cheap hash check first; the byte comparison runs only when the hashes match.
                if (otherKey.getHash() != hash)
                {
                    return false;
                }
                ObjectWrapper wrappedOtherBytes = otherKey.toObjectWrapper();
                if (wrappedOtherBytes == null)
                {
                    return false;
                }
                byte[] otherBytes = (byte[]) ObjectWrapperHelper.unwrap(wrappedOtherBytes);
                return Arrays.equals(getRawBytes(), otherBytes);
            }
            catch (RemoteException e)
            {
                // A RemoteException while wrapping or unwrapping counts as not equal.
                return false;
            }
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        return hash;
    }
}
