/*
 * Builds a runtime permission request step by step on one activity and sends it with request().
 * Only permissions the activity does not yet hold are asked for.
 */
package com.sh.androidptsdk.common.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：with(activity).addRequestCode(n).permissions(...).request()
 */
public class PermissionGen {
    private final Activity activity;
    /**
     * Stays 0 when addRequestCode is never called.
     */
    private int requestCode;
    /**
     * Starts empty, so request() asks for nothing unless permissions() was called.
     */
    private String[] permissions = new String[0];

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Asks the activity for the permissions it does not hold yet; the result arrives in its
     * onRequestPermissionsResult under the request code.
     */
    public void request() {
        // Below Android 6.0, permissions are granted at install, so nothing is asked and no result
        // callback follows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        // When every permission is already held, no request is made, so onRequestPermissionsResult
        // is never called.
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }
}
