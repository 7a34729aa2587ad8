/*
 * Signs a user in through the Kakao SDK and passes the access and refresh tokens to a callback
 * supplied by the caller. init must run first and find a non-empty KAKAO_APP_KEY manifest value;
 * until then, Login and loginout do nothing. Login tries the KakaoTalk app when the SDK reports it
 * usable. If that attempt reports an error, Login falls back to Kakao account login; if KakaoTalk
 * is not usable, it goes straight to account login. The login callback sits in static state that
 * the asynchronous handlers read.
 */
package com.sh.androidptsdk.common.othersdk.Kakao;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.user.UserApiClient;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class KaKaoLoginHelper {
    /**
     * Set only by init, after KakaoSdk.init has been called with a non-empty key. Login and
     * loginout check it so the Kakao client is not used before the SDK has an app key.
     */
    private static boolean isinit = false;
    private static Activity mactivity = null;
    /**
     * The asynchronous login handlers read this field when they fire, not when Login is called. A
     * later Login call therefore replaces the callback that an earlier pending login reports to.
     */
    private static KakaoLoginCallback mLoginCallback = null;

    public static void init(Application application) {
        // A missing or empty manifest entry leaves the helper uninitialised instead of throwing.
        // Login and loginout then return without doing anything.
        String KAKAO_APP_KEY = CommonUtils.getManifestMeta(application, "KAKAO_APP_KEY");
        DGGLogUtils.d("KAKAO_APP_KEY = " + KAKAO_APP_KEY);
        if (!TextUtils.isEmpty(KAKAO_APP_KEY)) {
            KakaoSdk.init(application, KAKAO_APP_KEY);
            isinit = true;
        }
    }

    /**
     * Returns at once; the outcome arrives later on the callback. The KakaoTalk handler captures
     * the context so the fallback account login can reuse it.
     */
    public static void Login(Activity context , KakaoLoginCallback LoginCallback) {
        if (isinit) {
            mLoginCallback = LoginCallback;
            if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(context)) {
                DGGLogUtils.d("isKakaoTalkLoginAvailable");
                UserApiClient.getInstance().loginWithKakaoTalk(context, new Function2<OAuthToken, Throwable, Unit>() {
                    @Override
                    public Unit invoke(OAuthToken oAuthToken, Throwable throwable) {
                        if (oAuthToken != null) {
                            DGGLogUtils.d("oAuthToken received");
                        }
                        if (throwable != null ) {
                            DGGLogUtils.d("throwable=" + throwable.getMessage());
                        }
                        // Any error reported by the KakaoTalk attempt starts a second attempt
                        // through account login, even if a token also arrived. That token is then
                        // ignored.
                        if (throwable != null ) {
                            DGGLogUtils.d("isKakaoTalkLoginAvailable throwble != null    message=" + throwable.getMessage());
                            // Fall back to account login whenever KakaoTalk login fails
                            UserApiClient.getInstance().loginWithKakaoAccount(context, new Function2<OAuthToken, Throwable, Unit>() {
                                @Override
                                public Unit invoke(OAuthToken oAuthToken, Throwable throwable) {
                                    if (oAuthToken != null) {
                                        DGGLogUtils.d("oAuthToken2 received");
                                    }
                                    if (throwable != null ) {
                                        DGGLogUtils.d("throwable2="+throwable.getMessage());
                                    }
                                    // Only a non-empty access token reaches onSuccess. An error or
                                    // an empty token is only logged, and the callback is not
                                    // invoked.
                                    if (oAuthToken != null) {
                                        String accessToken = oAuthToken.getAccessToken();
                                        if (!TextUtils.isEmpty(accessToken)) {
                                            DGGLogUtils.d("loginWithKakaoAccount success");
                                            mLoginCallback.onSuccess(accessToken,oAuthToken.getRefreshToken());
                                        }
                                    }
                                    return null;
                                }
                            });
                        } else if (oAuthToken != null) {
                            // Reached only when the KakaoTalk attempt reported no error. The
                            // refresh token is the second onSuccess argument.
                            String accessToken = oAuthToken.getAccessToken();
                            if (!TextUtils.isEmpty(accessToken)) {
                                DGGLogUtils.d("loginWithKakao success");
                                mLoginCallback.onSuccess(accessToken,oAuthToken.getRefreshToken());
                            }
                        }
                        return null;
                    }
                });
            } else {
                DGGLogUtils.d("isKakaoTalkLoginAvailable no");
                UserApiClient.getInstance().loginWithKakaoAccount(context, new Function2<OAuthToken, Throwable, Unit>() {
                    @Override
                    public Unit invoke(OAuthToken oAuthToken, Throwable throwable) {
                        // Same success rule as the fallback path: the callback fires only for a
                        // non-empty access token. Errors are dropped here without even a log
                        // entry.
                        if (oAuthToken != null) {
                            String accessToken = oAuthToken.getAccessToken();
                            if (!TextUtils.isEmpty(accessToken)) {
                                DGGLogUtils.d("loginWithKakaoAccount success");
                                mLoginCallback.onSuccess(accessToken,oAuthToken.getRefreshToken());
                            }
                        }
                        return null;
                    }
                });
            }
        }
    }


    public static void loginout() {
        if (isinit) {
            // The logout result is only logged; callers get no notice of success or failure.
            UserApiClient.getInstance().logout(new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    if (throwable != null) {
                        DGGLogUtils.d("kakao  logout  fail :" + throwable.getMessage());
                    } else {
                        DGGLogUtils.d("kakao  logout  success ");
                    }
                    return null;
                }
            });

        }
    }
}
