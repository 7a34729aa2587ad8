package com.kakao.sdk.common;

import android.content.Context;
import android.util.Log;

/** Stand-in for Kakao's KakaoSdk: keeps the app key that init is given. */
public class KakaoSdk {
    private static String appKey;

    public static void init(Context context, String key) {
        appKey = key;
        Log.d("KakaoSdk", "init " + context.getPackageName() + " appKey=" + key);
    }

    /** The app key from init, or null before it. */
    public static String getAppKey() {
        return appKey;
    }
}
