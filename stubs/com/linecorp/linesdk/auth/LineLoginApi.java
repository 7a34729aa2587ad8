package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

/**
 * Stand-in for LINE's LineLoginApi. The login intent (started for result) names the channel and
 * scopes; the result intent carries the access token and user id in the EXTRA_* extras, and lacks
 * them when the user cancelled.
 */
public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "com.linecorp.linesdk.channel_id";
    public static final String EXTRA_SCOPES = "com.linecorp.linesdk.scopes";
    public static final String EXTRA_ACCESS_TOKEN = "com.linecorp.linesdk.access_token";
    public static final String EXTRA_USER_ID = "com.linecorp.linesdk.user_id";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) scopes.add(scope.getCode());
        return new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (token == null || token.isEmpty() || userId == null || userId.isEmpty()) {
            return new LineLoginResult(LineLoginResult.ResponseCode.CANCEL, null, null);
        }
        return new LineLoginResult(LineLoginResult.ResponseCode.SUCCESS, token, userId);
    }
}
