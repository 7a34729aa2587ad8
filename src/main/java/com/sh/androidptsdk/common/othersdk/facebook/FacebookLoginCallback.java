/*
 * Receives a Facebook login outcome: token and user id, or error.
 */
package com.sh.androidptsdk.common.othersdk.facebook;

/**
 * Facebook 登录结果回调
 */
public interface FacebookLoginCallback {
    void onSuccess(String token, String userId);

    void onError(String msg);
}
