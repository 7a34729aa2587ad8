/*
 * Receives a Google login outcome: id token and account name, or error.
 */
package com.sh.androidptsdk.common.othersdk.googlepay;

/**
 * Google 登录结果回调
 */
public interface GoogleLoginCallback {
    void onSuccess(String idToken, String accountName);

    void onError(String msg);
}
