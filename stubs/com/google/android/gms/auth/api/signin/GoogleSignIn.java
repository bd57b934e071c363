/*
 * Stand-in for Google Sign-In (a sign-in service that can't be reached here). The sign-in intent
 * names the options; the account comes back in the result intent's extras "account_id",
 * "account_email" and "id_token". A result without an account fails with ApiException.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("account_id") == null) {
            return Task.forException(new ApiException("Sign-in failed: the result holds no account."));
        }
        return Task.forResult(new GoogleSignInAccount(data.getStringExtra("account_id"),
                data.getStringExtra("account_email"), data.getStringExtra("id_token")));
    }
}
