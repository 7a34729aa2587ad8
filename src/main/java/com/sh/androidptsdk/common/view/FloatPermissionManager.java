package com.sh.androidptsdk.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Checks and requests the "draw over other apps" (overlay) permission.
 */
public class FloatPermissionManager {

    /**
     * Below Android 6.0 the manifest's SYSTEM_ALERT_WINDOW grants it; from 6.0 the user must allow it.
     */
    public boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user allows this app to draw over others, unless it already may.
     */
    public void applyPermission(Activity activity) {
        if (checkPermission(activity)) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
