/*
 * Parcelable request carrying version numbers, a package name, an optional binder and account,
 * scopes, extras, feature lists and auth data. Writing is delegated to RequestCreator, which is
 * also the CREATOR. The long constructor sets every field, and the short one sets only the
 * versions, flags, usesAuth and the token.
 */
package app.common;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class ConnectRequest extends AbstractSafeParcelable
{
    public static final Parcelable.Creator<ConnectRequest> CREATOR = new RequestCreator();
    final int serverVersion;
    final int clientVersion;
    int flags;
    String packageName;
    IBinder binder;
    Scope[] scopes;
    Bundle extras;
    Account account;
    Feature[] features;
    Feature[] clientFeatures;
    boolean usesAuth;
    int authProtocol;
    boolean authenticated;
    private String token;

    ConnectRequest(int cVersion, int sVersion, int f, String pName, IBinder aBinder, Scope[] s, Bundle bExtras, Account b, Feature[] featureInfo, Feature[] feature, boolean a, int b2, boolean c, String tokn)
    {
        serverVersion = cVersion;
        clientVersion = sVersion;
        flags = f;

        if ("com.google.android.gms".equals(pName))
        {
            packageName = "com.google.android.gms";
        }
        else
        {
            packageName = pName;
        }

        // When the first version argument is below 2, the binder is resolved through
        // AccountAccessor into the account and is not stored, and the passed account is ignored; a
        // null binder gives a null account.
        if (cVersion < 2)
            account = aBinder != null ? AccountAccessor.getAccount(BinderHelper.BinderProxy.asInterface(aBinder)): null;
        else
        {
            binder = aBinder;
            account = b;
        }

        scopes = s;
        extras = bExtras;
        features = featureInfo;
        clientFeatures = feature;
        usesAuth = a;
        authProtocol = b2;
        authenticated = c;
        token = tokn;
    }
    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        RequestCreator.writeToParcel(this, dest, flags);
    }

    public ConnectRequest(int clientV, String tokn)
    {
        // A fixed 6 goes into serverVersion, and flags come from Constants.VERSION_CODE.
        serverVersion = 6;
        clientVersion = clientV;
        flags = Constants.VERSION_CODE;
        usesAuth = true;
        token = tokn;
    }

    public final String getToken()
    {
        return token;
    }
}
