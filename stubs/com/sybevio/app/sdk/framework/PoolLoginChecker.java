/**
 * Stand-in for the game's aggregation framework (the host program that loads this adapter): the
 * login check. It accepts a login carrying a token and an open id, keeps the open id as the
 * framework's user id and reports it; anything else is reported as a failure.
 */
package com.sybevio.app.sdk.framework;

import android.text.TextUtils;

public class PoolLoginChecker {
    private final PoolLoginInfo info;
    private final PoolLoginListener listener;

    public PoolLoginChecker(PoolLoginInfo info, PoolLoginListener listener) {
        this.info = info;
        this.listener = listener;
    }

    public void startCheck() {
        PoolSdkLog.logError("login check " + info.getOpenId() + " at " + info.getTimestamp());
        if (TextUtils.isEmpty(info.getToken()) || TextUtils.isEmpty(info.getOpenId())) {
            if (listener != null) {
                listener.onLoginFailed("login check failed: missing token or open id");
            }
            return;
        }
        PoolProxy.sdkUserId = info.getOpenId();
        if (listener != null) {
            listener.onLoginSuccess(info);
        }
    }
}
