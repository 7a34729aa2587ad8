/*
 * Routes SDK logging to Android's Log under one tag. Debug messages print only while isDebug is
 * true; that flag starts from the build's DEBUG value and setIsDebug can change it at run time.
 * Error messages always print.
 */
package com.sh.androidptsdk.utils;

import android.util.Log;

import com.sh.androidptsdk.BuildConfig;

/**
 * SDK日志：统一TAG，debug日志可开关（debug构建默认打开）
 */
public class DGGLogUtils {
    private static final String TAG = "DGG_SDK";
    private static boolean isDebug = BuildConfig.DEBUG;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        if (isDebug) {
            // String.valueOf lets a null message print as "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
