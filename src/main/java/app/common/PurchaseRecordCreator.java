/*
 * Rebuilds a PurchaseRecord from a Parcel that holds a block of tagged fields. createFromParcel
 * first reads the block's end from the header. It then sends each field header, by its id, into
 * one of nine local slots. Finally it passes all nine slots to the PurchaseRecord constructor.
 * newArray supplies the typed array that the Parcelable framework asks for.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An implementation of {@link android.os.Parcelable.Creator}
 * for {@link PurchaseRecord} class.
 */
public final class PurchaseRecordCreator
    implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
    // These defaults stand for fields missing from the parcel: zero for numbers and null for
    // strings.
    int intValue0 = 0;
    int intValue1 = 0;
    int intValue2 = 0;
    long longValue3 = 0;
    long longValue4 = 0;
    String stringValue5 = null;
    String stringValue6 = null;
    int intValue7 = 0;
    // Field 9 alone defaults to -1 rather than 0, so a parcel without it yields intValue8 == -1.
    int intValue8 = -1;
    int __blockEndIndex = ParcelReader.beginObject(parcel);
  // Reads headers until the position reaches the end index from beginObject. Fields may arrive in
  // any order, and a repeated id overwrites the earlier value.
  while (parcel.dataPosition() < __blockEndIndex) {
  int __continueBlockEndIndex;
  int __fieldId = ParcelReader.readHeader(parcel);
  switch (ParcelReader.getFieldId(__fieldId)) {
    case 1: __continueBlockEndIndex =
            ParcelReader.readInt(parcel, __fieldId);
      intValue0 = __continueBlockEndIndex;
        break;
    case 2: __continueBlockEndIndex =
            ParcelReader.readInt(parcel, __fieldId);
      intValue1 = __continueBlockEndIndex;
        break;
    case 3: __continueBlockEndIndex =
            ParcelReader.readInt(parcel, __fieldId);
      intValue2 = __continueBlockEndIndex;
        break;
    case 4: longValue3 =
            ParcelReader.readLong(parcel, __fieldId);
        break;
    case 5: longValue4 =
            ParcelReader.readLong(parcel, __fieldId);
        break;
    case 6: java.lang.String __continueStringValue =
            ParcelReader.readString(parcel, __fieldId);
      stringValue5 = __continueStringValue;
        break;
    case 7: java.lang.String __continueStringValue0 =
            ParcelReader.readString(parcel, __fieldId);
      stringValue6 = __continueStringValue0;
        break;
    case 8: __continueBlockEndIndex =
            ParcelReader.readInt(parcel, __fieldId);
      intValue7 = __continueBlockEndIndex;
        break;
    case 9: __continueBlockEndIndex =
            ParcelReader.readInt(parcel, __fieldId);
      intValue8 = __continueBlockEndIndex;
        break;
    // Unknown ids are skipped rather than rejected, so the loop still moves past them to the block
    // end.
    default: ParcelReader.skipUnknownField(parcel, __fieldId);
  }
  }
  // Runs once the loop has stopped, with the same end index that beginObject returned.
  ParcelReader.finishObject(parcel, __blockEndIndex);
  return new PurchaseRecord(intValue0, intValue1, intValue2, longValue3, longValue4, stringValue5, stringValue6, intValue7, intValue8);
    }

    @Override
    public final Object[] newArray(int size) {
        // Every slot starts as null and is filled later by the framework.
        return new PurchaseRecord[size];
    }
}
