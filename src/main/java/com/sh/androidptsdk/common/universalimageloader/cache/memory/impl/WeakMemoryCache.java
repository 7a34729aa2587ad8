/*
 * Keeps cached bitmaps in memory only through weak references, so the garbage collector may drop
 * any entry once nothing else holds that bitmap.
 */
package com.sh.androidptsdk.common.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 内存缓存
 *
 */
public class WeakMemoryCache extends BaseMemoryCache {

	@Override
	protected Reference<Bitmap> createReference(Bitmap value) {
		return new WeakReference<Bitmap>(value);
	}
}
