/*
 * An abstract menu entry that pairs a public Drawable with an action() method each subclass
 * implements to respond to the item.
 */
package com.sh.androidptsdk.common.floatball.menu;

import android.graphics.drawable.Drawable;

/**
 * 功能：菜单三部曲之item项
 */

public abstract class MenuItem {
    public Drawable mDrawable;

    public MenuItem(Drawable drawable) {
        mDrawable = drawable;
    }

    public abstract void action();
}
