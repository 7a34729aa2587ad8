package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for Facebook's LoginManager. Login starts an ACTION_LOGIN activity for result with
 * REQUEST_CODE; the result, forwarded to CallbackManager.onActivityResult, succeeds when it is
 * RESULT_OK and carries EXTRA_ACCESS_TOKEN and EXTRA_USER_ID (EXTRA_EXPIRES, epoch millis, is
 * optional), fails when it carries EXTRA_ERROR, and is a cancel otherwise.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.access_token";
    public static final String EXTRA_USER_ID = "com.facebook.login.user_id";
    public static final String EXTRA_EXPIRES = "com.facebook.login.expires";
    public static final String EXTRA_ERROR = "com.facebook.login.error";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Without a callback manager no result can arrive, so nothing is registered. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        // Returns quietly here; Facebook's LoginManager throws a FacebookException for a callback
        // manager not made by its Factory, null included.
        if (callbackManager == null) {
            return;
        }
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (resultCode == Activity.RESULT_OK && token != null && userId != null) {
                    AccessToken accessToken = new AccessToken(token, userId,
                            data.getLongExtra(EXTRA_EXPIRES, Long.MAX_VALUE));
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } else if (error != null) {
                    callback.onError(new FacebookException(error));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Passes any permissions on; Facebook's LoginManager rejects publish permissions in a
     * read-permission login.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
