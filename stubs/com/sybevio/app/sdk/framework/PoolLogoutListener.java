/** Stand-in for the game's aggregation framework (the host program that loads this adapter): logouts. */
package com.sybevio.app.sdk.framework;

public interface PoolLogoutListener {
    void onLogoutSuccess();
}
