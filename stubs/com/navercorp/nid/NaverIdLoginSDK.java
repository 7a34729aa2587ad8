package com.navercorp.nid;

import android.content.Context;
import android.util.Log;

import com.navercorp.nid.oauth.OAuthLoginCallback;

/**
 * Stand-in for Naver's NaverIdLoginSDK (a Kotlin object, hence INSTANCE). authenticate signs in
 * the Naver account that a test or run set with {@link #setSignedInAccount}, keeping its tokens;
 * with none set it fails.
 */
public final class NaverIdLoginSDK {
    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();

    private static String accountAccessToken;
    private static String accountRefreshToken;

    private String clientId;
    private boolean developersLog;
    private String accessToken;
    private String refreshToken;

    private NaverIdLoginSDK() {
    }

    /** Test/run hook: the Naver account that signs in next (null accessToken: none). */
    public static void setSignedInAccount(String accessToken, String refreshToken) {
        accountAccessToken = accessToken;
        accountRefreshToken = accessToken == null ? null : refreshToken;
    }

    public void initialize(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
        log("initialize clientId=" + clientId + " clientName=" + clientName);
    }

    public void showDevelopersLog(boolean show) {
        developersLog = show;
    }

    public void authenticate(Context context, OAuthLoginCallback callback) {
        if (clientId == null) {
            callback.onError(-1, "NaverIdLoginSDK is not initialized");
        } else if (accountAccessToken == null) {
            log("authenticate: no Naver account signed in");
            callback.onFailure(401, "no Naver account signed in");
        } else {
            accessToken = accountAccessToken;
            refreshToken = accountRefreshToken;
            log("authenticate: success");
            callback.onSuccess();
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void logout() {
        accessToken = null;
        refreshToken = null;
        log("logout");
    }

    private void log(String message) {
        if (developersLog) Log.d("NaverIdLoginSDK", message);
    }
}
