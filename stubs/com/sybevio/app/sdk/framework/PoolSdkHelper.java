/** Stand-in for the game's aggregation framework (the host program that loads this adapter): shared state. */
package com.sybevio.app.sdk.framework;

public class PoolSdkHelper {
    /** Set by the adapter once its onCreate has run. */
    public static boolean hasInit;
}
