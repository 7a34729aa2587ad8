/*
 * Holds two public int sizes for a menu, mSize and mItemSize, which are fixed once by the
 * constructor and then read directly.
 */
package com.sh.androidptsdk.common.floatball.menu;

/**
 * 功能：菜单三部曲定义菜单配置
 */

public class FloatMenuCfg {
    public int mSize;
    public int mItemSize;

    public FloatMenuCfg(int size, int itemSize) {
        mSize = size;
        mItemSize = itemSize;
    }
}
