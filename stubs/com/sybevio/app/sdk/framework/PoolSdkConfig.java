/**
 * Stand-in for the game's aggregation framework (the host program that loads this adapter): its
 * settings, read from the shipped asset poolsdk.properties (gameId, marketId, orientation and
 * store product ids as productId.AMOUNT.PRODUCTNAME).
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class PoolSdkConfig {
    private static final Properties settings = new Properties();

    /** Loads the settings from the app's assets; the host calls it before the adapter's onCreate. */
    public static void init(Context context) {
        try (InputStream in = context.getAssets().open("poolsdk.properties")) {
            settings.clear();
            settings.load(in);
        } catch (Exception e) {
            PoolSdkLog.logError("poolsdk.properties unreadable: " + e);
        }
    }

    /** The setting's value, or "" when it is not set. */
    public static String getConfigByKey(String key) {
        return settings.getProperty(key, "");
    }
}
