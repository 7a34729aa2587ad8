/*
 * Wraps the NaverIdLoginSDK singleton: init sets it up with the client id, secret and app name,
 * and Login and loginout do nothing until init has succeeded. Login results arrive at one shared
 * static OAuthLoginCallback, which forwards them to the callback from the most recent Login call.
 */
package com.sh.androidptsdk.common.othersdk.naverLogin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.oauth.OAuthLoginCallback;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;

public class NaverLoginHelper {

    private static Activity mactivity;
    private static boolean isinit = false;
    private static NaverLoginCallback mLoginCallback;

    /**
     * 初始化 client_id, client_secret, client_name
     */
    public static void init(Context context, String Naver_ClientID,
                            String Naver_Client_Secret) {
        // Both values must be non-empty; otherwise the SDK is not set up and isinit stays false,
        // so later Login calls are silently ignored.
        if (!TextUtils.isEmpty(Naver_ClientID)
                && !TextUtils.isEmpty(Naver_Client_Secret)) {
            NaverIdLoginSDK.INSTANCE.initialize(context, Naver_ClientID,
                    Naver_Client_Secret, CommonUtils.getAppName(context));
            NaverIdLoginSDK.INSTANCE.showDevelopersLog(true);
            DGGLogUtils.d("naver init");
            isinit = true;
        }
    }

    public static void Login(Activity activity,
                             NaverLoginCallback loginCallback) {
        if (isinit) {
            // The callback is stored before authenticate starts so it is in place when the shared
            // result handler runs.
            mLoginCallback = loginCallback;
            NaverIdLoginSDK.INSTANCE.authenticate(activity, oAuthLoginCallback);
        }
    }

    // 登出
    public static void loginout() {
        if (isinit) {
            DGGLogUtils.d("naver loginout");
            NaverIdLoginSDK.INSTANCE.logout();
        }
    }

    // Naver 登录 回调
    private static OAuthLoginCallback oAuthLoginCallback = new OAuthLoginCallback() {
        @Override
        public void onSuccess() {
            DGGLogUtils.d("naverlogin  success");
            if (mLoginCallback != null) {
                // After success the access and refresh tokens are read from the SDK itself rather
                // than from this callback's arguments.
                mLoginCallback.onSuccess(NaverIdLoginSDK.INSTANCE.getAccessToken(), NaverIdLoginSDK.INSTANCE.getRefreshToken());
            }
        }

        @Override
        public void onFailure(int httpStatus, String message) {
            DGGLogUtils.d("naverlogin  fail :" + message);
            if (mLoginCallback != null) {
                mLoginCallback.onError(message);
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            if (mLoginCallback != null) {
                mLoginCallback.onError(message);
            }

        }

    };

}
