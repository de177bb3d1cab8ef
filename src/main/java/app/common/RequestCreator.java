/*
 * Serializes a ConnectRequest as a SafeParcel object: a header, then fields tagged by id, with the
 * total size patched in at the end. createFromParcel walks the tagged fields up to the recorded
 * end and matches them by id, so the field order on the wire does not matter, but the ids written
 * in writeToParcel must match the cases read back.
 */
package app.common;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Writes a ConnectRequest into a Parcel as numbered fields and reads it back.
 */
public class RequestCreator implements Parcelable.Creator<ConnectRequest> {
    static void writeToParcel(ConnectRequest request, Parcel dest, int flags) {
        // beginObjectHeader returns the start position that finishObjectHeader needs to write the
        // object's length.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, request.serverVersion);
        SafeParcelWriter.writeInt(dest, 2, request.clientVersion);
        SafeParcelWriter.writeInt(dest, 3, request.flags);
        // With false, a null string, binder, array, bundle or parcelable is left out rather than
        // written, which is why the reader's defaults can stand in for it.
        SafeParcelWriter.writeString(dest, 4, request.packageName, false);
        SafeParcelWriter.writeIBinder(dest, 5, request.binder, false);
        SafeParcelWriter.writeTypedArray(dest, 6, request.scopes, flags, false);
        SafeParcelWriter.writeBundle(dest, 7, request.extras, false);
        SafeParcelWriter.writeParcelable(dest, 8, request.account, flags, false);
        // Id 9 is not written; if it appears, the reader's default branch skips it.
        SafeParcelWriter.writeTypedArray(dest, 10, request.features, flags, false);
        SafeParcelWriter.writeTypedArray(dest, 11, request.clientFeatures, flags, false);
        SafeParcelWriter.writeBoolean(dest, 12, request.usesAuth);
        SafeParcelWriter.writeInt(dest, 13, request.authProtocol);
        SafeParcelWriter.writeBoolean(dest, 14, request.authenticated);
        // The token comes from getToken rather than from a field.
        SafeParcelWriter.writeString(dest, 15, request.getToken(), false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    /** Unknown field ids are skipped; absent fields keep 0, false or null. */
    @Override
    public ConnectRequest createFromParcel(Parcel parcel) {
        // Reads the object header and returns the position where this object's fields end.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int serverVersion = 0;
        int clientVersion = 0;
        int flags = 0;
        String packageName = null;
        IBinder binder = null;
        Scope[] scopes = null;
        Bundle extras = null;
        Account account = null;
        Feature[] features = null;
        Feature[] clientFeatures = null;
        boolean usesAuth = false;
        int authProtocol = 0;
        boolean authenticated = false;
        String token = null;
        // Each pass reads one field header, whose id picks the slot and whose size tells the
        // reader how far to advance.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: serverVersion = SafeParcelReader.readInt(parcel, header); break;
                case 2: clientVersion = SafeParcelReader.readInt(parcel, header); break;
                case 3: flags = SafeParcelReader.readInt(parcel, header); break;
                case 4: packageName = SafeParcelReader.createString(parcel, header); break;
                case 5: binder = SafeParcelReader.readIBinder(parcel, header); break;
                case 6: scopes = SafeParcelReader.createTypedArray(parcel, header, Scope.CREATOR); break;
                case 7: extras = SafeParcelReader.createBundle(parcel, header); break;
                case 8: account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR); break;
                case 10: features = SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR); break;
                case 11: clientFeatures = SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR); break;
                case 12: usesAuth = SafeParcelReader.readBoolean(parcel, header); break;
                case 13: authProtocol = SafeParcelReader.readInt(parcel, header); break;
                case 14: authenticated = SafeParcelReader.readBoolean(parcel, header); break;
                case 15: token = SafeParcelReader.createString(parcel, header); break;
                // Skipping by the header's size keeps the position aligned for the next field.
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws when reading did not stop exactly at end, for example when a field ran past the
        // object's length.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ConnectRequest(serverVersion, clientVersion, flags, packageName, binder, scopes, extras, account, features, clientFeatures, usesAuth, authProtocol, authenticated, token);
    }

    @Override
    public ConnectRequest[] newArray(int size) {
        // Used by Parcel when it reads arrays of ConnectRequest; the slots start null.
        return new ConnectRequest[size];
    }
}
