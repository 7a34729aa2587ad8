/** Stand-in for the game's aggregation framework (the host program that loads this adapter): exit dialog result. */
package com.sybevio.app.sdk.framework;

public interface PoolExitDialogListener {
    void onDialogResult(int code, String msg);
}
