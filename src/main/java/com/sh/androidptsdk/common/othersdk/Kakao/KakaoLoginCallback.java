/*
 * Receives a Kakao login outcome: two tokens, or an error message.
 */
package com.sh.androidptsdk.common.othersdk.Kakao;

/**
 * Kakao 登录结果回调
 */
public interface KakaoLoginCallback {
    void onSuccess(String token, String refreshToken);

    void onError(String msg);
}
