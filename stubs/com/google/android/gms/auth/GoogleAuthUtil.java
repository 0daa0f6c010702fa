// Stand-in for Google Play services' GoogleAuthUtil: Google's sign-in service is not rebuilt, so it
// hands on to Android's AccountManager for the device's com.google accounts and their granted tokens.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static String getToken(Context context, Account account, String scope) throws GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        if (!Arrays.asList(accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)).contains(account)) {
            throw new GoogleAuthException("BadUsername");
        }
        // Only reads a cached token; Play services' getToken fetches one from Google's servers.
        String token = accountManager.peekAuthToken(account, scope);
        if (token == null) {
            Intent consent = AccountManager.newChooseAccountIntent(account, null,
                    new String[] {GOOGLE_ACCOUNT_TYPE}, null, scope, null, null);
            throw new UserRecoverableAuthException("NeedPermission", consent);
        }
        return token;
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
