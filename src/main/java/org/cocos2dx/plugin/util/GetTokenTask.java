/*
 * Fetches a Google OAuth access token for one account email and scope on a background thread, then
 * passes it to UserGoogle.onGetToken. fetchToken first clears any earlier lastAccessToken from the
 * Google auth cache and nulls that field, so getToken cannot hand back the same cached token. An
 * IOException or a non-recoverable GoogleAuthException reports null to onGetToken. A
 * UserRecoverableAuthException launches the recovery intent instead, and onGetToken is not called
 * on that path.
 */
package org.cocos2dx.plugin.util;

import android.accounts.Account;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

import org.cocos2dx.plugin.UserGoogle;

public class GetTokenTask extends AsyncTask<Void, Void, Void>{

    protected UserGoogle userGoogle;
    protected String mScope;
    protected String mEmail;

    public GetTokenTask(UserGoogle userGoogle, String name, String scope) {
        this.userGoogle = userGoogle;
        this.mScope = scope;
        this.mEmail = name;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String token = fetchToken();
            this.userGoogle.onGetToken(token);
        } catch (IOException ex) {
            this.userGoogle.onGetToken(null);
        } catch (UserRecoverableAuthException e) {
            // show the UI the exception provides so the user can recover
            UserGoogle.LogD("UserRecoverableAuthException: " + e.getMessage() );
            // The outcome of the recovery screen comes back through the activity's
            // onActivityResult under request code 9002, not through this task.
            this.userGoogle.getActivity().startActivityForResult(e.getIntent(), 9002);
        }
        return null;
    }

    private String fetchToken() throws IOException, UserRecoverableAuthException {
        if(this.userGoogle.lastAccessToken != null)
        {
            try {
                // A failure to clear is only printed; the field is still nulled below, so the
                // stale value is never retried.
                GoogleAuthUtil.clearToken(this.userGoogle.getActivity(), this.userGoogle.lastAccessToken);
            }catch (GoogleAuthException e) {
                e.printStackTrace();
            }
            this.userGoogle.lastAccessToken = null;
        }
        try {
            UserGoogle.LogD("fetchToken: " + this.mEmail );
            Account account = new Account(this.mEmail, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
            String token = GoogleAuthUtil.getToken(this.userGoogle.getActivity(), account, this.mScope);
            return token;
        } catch (UserRecoverableAuthException e) {
            throw e;
        } catch (GoogleAuthException e) {
            UserGoogle.LogD("GoogleAuthException: " + e.getMessage() );

        }
        // Reached only after a non-recoverable GoogleAuthException, so the caller receives a null
        // token.
        return null;
    }
}
