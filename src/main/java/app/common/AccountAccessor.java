/*
 * Wraps the Play services helper that reads the Account behind an IAccountAccessor binder in one
 * package-private static call.
 */
package app.common;

import android.accounts.Account;

import com.google.android.gms.common.internal.IAccountAccessor;

/**
 * Reads the account behind an account accessor binder.
 */
abstract class AccountAccessor {
    /** The account, or null when the accessor is null or the call fails. */
    static Account getAccount(IAccountAccessor accessor) {
        return com.google.android.gms.common.internal.AccountAccessor.getAccountBinderSafe(accessor);
    }
}
