package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/** Stand-in for Google's GoogleSignInAccount: the id token, id and email of a signed-in user. */
public class GoogleSignInAccount {
    private final String idToken;
    private final String id;
    private final String email;

    GoogleSignInAccount(String idToken, String id, String email) {
        this.idToken = idToken;
        this.id = id;
        this.email = email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getId() {
        return id;
    }

    /** The Google account named by the email. */
    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
