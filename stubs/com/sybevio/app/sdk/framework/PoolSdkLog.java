/** Stand-in for the game's aggregation framework (the host program that loads this adapter): its log. */
package com.sybevio.app.sdk.framework;

import android.util.Log;

public class PoolSdkLog {
    public static void logError(String msg) {
        Log.e("PoolSDK", msg);
    }
}
