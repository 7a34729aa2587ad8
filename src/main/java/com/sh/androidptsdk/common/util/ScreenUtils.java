/*
 * Turns pixels into density-independent pixels by dividing by screen density, so 300 px at density
 * 2 is 150 dp.
 */
package com.sh.androidptsdk.common.util;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
