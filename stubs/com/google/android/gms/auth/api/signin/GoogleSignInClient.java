package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Stand-in for Google's GoogleSignInClient: makes the sign-in intent and signs out. */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** An ACTION_SIGN_IN intent naming what the options ask for. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
                .putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.email)
                .putExtra(GoogleSignIn.EXTRA_REQUEST_ID, options.id);
    }

    /** No account is kept here, so signing out completes at once. */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }

    /** No grant is kept here, so revoking completes at once. */
    public Task<Void> revokeAccess() {
        return Task.forResult(null);
    }
}
