package com.sh.androidptsdk.utils;

import android.content.Context;

/**
 * 按名称查找应用包内的资源ID
 */
public class MResource {
    public static final String layout = "layout";
    public static final String id = "id";
    public static final String string = "string";
    public static final String drawable = "drawable";
    public static final String dimen = "dimen";

    /**
     * The id of the resource of that type and name in the app's package, 0 when there is none.
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
