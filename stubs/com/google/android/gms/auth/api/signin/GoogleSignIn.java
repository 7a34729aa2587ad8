package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google's GoogleSignIn. The sign-in result intent carries the account in
 * EXTRA_ID_TOKEN, EXTRA_EMAIL and EXTRA_ID; without an id token and an email the sign-in was
 * cancelled and the task fails with ApiException SIGN_IN_CANCELLED.
 */
public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.server_client_id";
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.request_email";
    public static final String EXTRA_REQUEST_ID = "com.google.android.gms.auth.request_id";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.id_token";
    public static final String EXTRA_ID = "com.google.android.gms.auth.id";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.email";
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (idToken == null || email == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        return Task.forResult(new GoogleSignInAccount(idToken, data.getStringExtra(EXTRA_ID), email));
    }
}
