/*
 * Rebuilds a SignInResult from a parcel written as an object of tagged fields, and creates typed
 * arrays for it. createFromParcel finds where the object ends, reads one field header at a time,
 * dispatches on the field id, and then passes the collected values to the SignInResult
 * constructor.
 */
package app.common;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class SignInResultCreator implements Parcelable.Creator {
   @Override
   public final Object[] newArray(int size) {
      return new SignInResult[size];
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = ParcelReader.beginObject(parcel);
      GoogleSignInAccount signInAccount = null;
      int version = 0;
      Account account = null;
      // A field missing from the parcel keeps its default here: 0 for the two ints and null for
      // the two objects.
      int value = 0;

      int header;
      // Fields may arrive in any order, and reading stops at the end offset returned by
      // beginObject.
      while (parcel.dataPosition() < end) {
         header = ParcelReader.readHeader(parcel);
         switch (ParcelReader.getFieldId(header)) {
            case 1:
               version = ParcelReader.readInt(parcel, header);
               break;
            case 2:
               account = (Account)ParcelReader.readParcelable(parcel, header, Account.CREATOR);
               break;
            case 3:
               value = ParcelReader.readInt(parcel, header);
               break;
            case 4:
               signInAccount = (GoogleSignInAccount)ParcelReader.readParcelable(parcel, header, GoogleSignInAccount.CREATOR);
               break;
            default:
               // Fields with unknown ids are skipped, so a parcel carrying extra fields can still
               // be read.
               ParcelReader.skipUnknownField(parcel, header);
         }
      }

      ParcelReader.finishObject(parcel, end);
      return new SignInResult(version, account, value, signInAccount);
   }
}
