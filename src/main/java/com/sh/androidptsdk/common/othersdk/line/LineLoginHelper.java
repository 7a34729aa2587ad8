/*
 * Starts LINE login from an activity with the PROFILE scope and turns the returned activity result
 * into a callback carrying the access token and the LINE user id. The activity and callback are
 * kept in static fields, so only the most recent login's callback is reached. The host activity
 * must forward its own onActivityResult here for the result to be handled.
 */
package com.sh.androidptsdk.common.othersdk.line;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;

import java.util.Arrays;

public class LineLoginHelper {
    private static Activity mactivity;
    private static LineLoginCallback mLineLoginCallback;
    /**
     * Marks this helper's login request; onActivityResult ignores results with any other code.
     */
    private static int REQUEST_CODE = 987456;

    // login
    public static void lineLogin(Activity activity, LineLoginCallback lineLoginCallback) {
        mactivity = activity;
        mLineLoginCallback = lineLoginCallback;
        String Line_ChannelID = CommonUtils.getManifestMeta(activity, "Line_ChannelID");
        // When the manifest has no channel id, no login is started and the callback is never
        // called.
        if (!TextUtils.isEmpty(Line_ChannelID)) {
            try {
                Intent loginIntent = LineLoginApi.getLoginIntent(mactivity, Line_ChannelID,
                        new LineAuthenticationParams.Builder()
                                .scopes(Arrays.asList(Scope.PROFILE))
                                .build());
                mactivity.startActivityForResult(loginIntent, REQUEST_CODE);
            } catch (Exception e) {
                DGGLogUtils.d("ERROR" + e.toString());
            }
        }
    }

    /**
     * Line登录 回调
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            DGGLogUtils.d("ERRORUnsupported Request");
            return;
        }

        // Only this request code reaches the parsing step, so results meant for other screens are
        // not read as LINE results.
        final LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        switch (result.getResponseCode()) {

            case SUCCESS: {

                // Login successful
                String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                // An empty token sends no callback; cancel and other failures below are only
                // logged, so the caller hears back on success only.
                if (!TextUtils.isEmpty(accessToken)) {
                    if (mLineLoginCallback != null) {
                        mLineLoginCallback.onSuccess(accessToken, result.getLineProfile().getUserId());
                    }
                }
                break;
            }

            case CANCEL:
                // Login canceled by user
                DGGLogUtils.d("ERRORLINE Login Canceled by user.");
                break;

            default:
                // Login canceled due to other error
                DGGLogUtils.d("ERRORLogin FAILED!");
                DGGLogUtils.d("ERROR" + result.getErrorData().toString());
        }
    }

}
