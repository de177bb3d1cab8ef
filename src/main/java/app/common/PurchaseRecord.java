/*
 * Stores nine final values set once by the constructor and writes them as a safe parcel. The
 * fields sit inside an object header whose size is filled in after the last field. CREATOR is the
 * creator the parcel framework uses to read the record back.
 */
package app.common;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A safe-parcelable record of three ints, two longs, two strings and two more ints, written as
 * fields 1 to 9 in that order.
 */
public final class PurchaseRecord extends AbstractSafeParcelable {
    /**
     * A Parcelable class must expose a static CREATOR; this one is a PurchaseRecordCreator.
     */
    public static final PurchaseRecordCreator CREATOR = new PurchaseRecordCreator();

    final int field1;
    final int field2;
    final int field3;
    final long field4;
    final long field5;
    final String field6;
    final String field7;
    final int field8;
    final int field9;

    public PurchaseRecord(int field1, int field2, int field3, long field4, long field5, String field6, String field7, int field8, int field9) {
        this.field1 = field1;
        this.field2 = field2;
        this.field3 = field3;
        this.field4 = field4;
        this.field5 = field5;
        this.field6 = field6;
        this.field7 = field7;
        this.field8 = field8;
        this.field9 = field9;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Returns the header's start position, which finishObjectHeader needs to write the total
        // length.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        // Field ids 1 to 9 follow constructor order. A reader matches values by id, so changing an
        // id breaks reading of parcels written earlier.
        SafeParcelWriter.writeInt(dest, 1, this.field1);
        SafeParcelWriter.writeInt(dest, 2, this.field2);
        SafeParcelWriter.writeInt(dest, 3, this.field3);
        SafeParcelWriter.writeLong(dest, 4, this.field4);
        SafeParcelWriter.writeLong(dest, 5, this.field5);
        // With false as the last argument, a null string writes nothing at all for its id, rather
        // than an empty entry.
        SafeParcelWriter.writeString(dest, 6, this.field6, false);
        SafeParcelWriter.writeString(dest, 7, this.field7, false);
        SafeParcelWriter.writeInt(dest, 8, this.field8);
        SafeParcelWriter.writeInt(dest, 9, this.field9);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
