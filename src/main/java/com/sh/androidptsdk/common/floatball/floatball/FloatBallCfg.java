package com.sh.androidptsdk.common.floatball.floatball;

import android.graphics.drawable.Drawable;

/**
 * The float ball's look: its size in pixels, its icon and where it sits on the screen.
 */
public class FloatBallCfg {
    public int mSize;
    public Drawable mIcon;
    public Gravity mGravity;

    public FloatBallCfg(int size, Drawable icon, Gravity gravity) {
        mSize = size;
        mIcon = icon;
        mGravity = gravity;
    }

    /**
     * Screen positions of the ball, each with its android.view.Gravity flags.
     */
    public enum Gravity {
        LEFT_CENTER(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);

        public final int mGravity;

        Gravity(int gravity) {
            mGravity = gravity;
        }
    }
}
