/*
 * Reading side of simple binder calls: a nullable parcelable arrives behind an int flag, and
 * enforceEnd rejects leftover bytes once all arguments are read.
 */
package app.common;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads values that a binder proxy wrote into a Parcel.
 */
abstract class ParcelUtil {
    /** A parcelable written after a presence flag; null when the flag is 0. */
    static Parcelable readParcelable(Parcel parcel, Parcelable.Creator creator) {
        // Any nonzero flag means an object follows, and the given creator reads it.
        if (parcel.readInt() == 0) {
            return null;
        }
        return (Parcelable) creator.createFromParcel(parcel);
    }

    /** Throws when the caller sent more data than the call reads. */
    static void enforceEnd(Parcel parcel) {
        // dataAvail counts the bytes after the current position, so call this only after every
        // argument has been read.
        int remaining = parcel.dataAvail();
        if (remaining > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + remaining);
        }
    }
}
