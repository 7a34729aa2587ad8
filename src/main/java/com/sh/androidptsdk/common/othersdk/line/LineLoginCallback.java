/*
 * Receives a LINE login outcome: token and user id, or error.
 */
package com.sh.androidptsdk.common.othersdk.line;

/**
 * LINE 登录结果回调
 */
public interface LineLoginCallback {
    void onSuccess(String token, String userId);

    void onError(String msg);
}
