/*
 * Immutable value object with four public final fields set by its constructor; version and value
 * are plain ints with no checks.
 */
package app.common;

import android.accounts.Account;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** A sign-in result as SignInResultCreator reads it from a Parcel: version, account, a value and the signed-in account. */
public class SignInResult {
    public final int version;
    public final Account account;
    public final int value;
    public final GoogleSignInAccount signInAccount;

    public SignInResult(int version, Account account, int value, GoogleSignInAccount signInAccount) {
        this.version = version;
        this.account = account;
        this.value = value;
        this.signInAccount = signInAccount;
    }
}
