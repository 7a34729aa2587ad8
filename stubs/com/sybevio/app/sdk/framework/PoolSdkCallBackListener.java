/** Stand-in for the game's aggregation framework (the host program that loads this adapter): init results. */
package com.sybevio.app.sdk.framework;

public interface PoolSdkCallBackListener {
    void poolSdkCallBack(int code, String msg);
}
