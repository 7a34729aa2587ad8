/** Stand-in for the game's aggregation framework (the host program that loads this adapter): pay failures. */
package com.sybevio.app.sdk.framework;

public interface PoolPayListener {
    void onPayFailed(String custom, String msg);
}
