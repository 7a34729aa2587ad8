package com.navercorp.nid.oauth;

/** Stand-in for Naver's OAuthLoginCallback: the outcome of NaverIdLoginSDK.authenticate. */
public interface OAuthLoginCallback {
    void onSuccess();

    void onFailure(int httpStatus, String message);

    void onError(int errorCode, String message);
}
