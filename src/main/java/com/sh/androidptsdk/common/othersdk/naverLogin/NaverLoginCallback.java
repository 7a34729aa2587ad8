/*
 * Receives a Naver login outcome: two tokens, or an error message.
 */
package com.sh.androidptsdk.common.othersdk.naverLogin;

/**
 * Naver 登录结果回调
 */
public interface NaverLoginCallback {
    void onSuccess(String token, String refreshToken);

    void onError(String msg);
}
