package com.kakao.sdk.user;

import android.content.Context;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.KakaoSdk;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Stand-in for Kakao's UserApiClient. There is no KakaoTalk app here. Account login answers with
 * the tokens of the Kakao account that a test or run set with {@link #setSignedInAccount}, else
 * with an error.
 */
public class UserApiClient {
    private static final UserApiClient INSTANCE = new UserApiClient();
    private static OAuthToken signedInAccount;

    private OAuthToken session;

    public static UserApiClient getInstance() {
        return INSTANCE;
    }

    /** Test/run hook: the Kakao account that signs in next (null accessToken: none). */
    public static void setSignedInAccount(String accessToken, String refreshToken) {
        signedInAccount = accessToken == null ? null : new OAuthToken(accessToken, refreshToken);
    }

    /** KakaoTalk is not installed on this device. */
    public boolean isKakaoTalkLoginAvailable(Context context) {
        return false;
    }

    public void loginWithKakaoTalk(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        callback.invoke(null, new IllegalStateException("KakaoTalk is not installed"));
    }

    public void loginWithKakaoAccount(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        if (KakaoSdk.getAppKey() == null) {
            callback.invoke(null, new IllegalStateException("KakaoSdk is not initialized"));
        } else if (signedInAccount == null) {
            callback.invoke(null, new IllegalStateException("no Kakao account signed in"));
        } else {
            session = signedInAccount;
            callback.invoke(session, null);
        }
    }

    public void logout(Function1<Throwable, Unit> callback) {
        if (session == null) {
            callback.invoke(new IllegalStateException("no Kakao session"));
        } else {
            session = null;
            callback.invoke(null);
        }
    }
}
