/* Stand-in for Google Sign-In's client: builds the sign-in intent and signs out. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("server_client_id", options.serverClientId)
                .putExtra("request_email", options.requestEmail);
    }

    /**
     * Only logs here; Google Sign-In really clears the signed-in account.
     */
    public Task<Void> signOut() {
        Log.i("GoogleSignIn", "signOut");
        return Task.forResult(null);
    }
}
