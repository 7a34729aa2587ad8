/** Stand-in for the game's aggregation framework (the host program that loads this adapter): login results. */
package com.sybevio.app.sdk.framework;

public interface PoolLoginListener {
    void onLoginSuccess(PoolLoginInfo info);

    void onLoginFailed(String msg);
}
