/*
 * Static wrappers over SafeParcelReader, used in a fixed order. beginObject gives the end
 * position. Each field is then read with readHeader, and getFieldId selects the matching reader,
 * or skipUnknownField passes over the field. Last, finishObject checks that reading stopped
 * exactly at that end.
 */
package app.common;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads the numbered fields of a safe-parcelable object from a Parcel.
 */
abstract class ParcelReader {
    /** Reads the object header; returns the position where the object's fields end. */
    static int beginObject(Parcel parcel) {
        return SafeParcelReader.validateObjectHeader(parcel);
    }

    /**
     * The header carries the field id and the field's length; pass it unchanged to the matching
     * read or skip call.
     */
    static int readHeader(Parcel parcel) {
        return SafeParcelReader.readHeader(parcel);
    }

    static int getFieldId(int header) {
        return SafeParcelReader.getFieldId(header);
    }

    static int readInt(Parcel parcel, int header) {
        return SafeParcelReader.readInt(parcel, header);
    }

    static long readLong(Parcel parcel, int header) {
        return SafeParcelReader.readLong(parcel, header);
    }

    static String readString(Parcel parcel, int header) {
        return SafeParcelReader.createString(parcel, header);
    }

    static <T extends android.os.Parcelable> T readParcelable(Parcel parcel, int header, android.os.Parcelable.Creator<T> creator) {
        return SafeParcelReader.createParcelable(parcel, header, creator);
    }

    /**
     * Skipping moves past the whole field when its id is not recognised, so the fields after it
     * still line up.
     */
    static void skipUnknownField(Parcel parcel, int header) {
        SafeParcelReader.skipUnknownField(parcel, header);
    }

    /** Throws when the fields did not end exactly at the given position. */
    static void finishObject(Parcel parcel, int end) {
        // Call after the field loop, with the position that beginObject returned.
        SafeParcelReader.ensureAtEnd(parcel, end);
    }
}
