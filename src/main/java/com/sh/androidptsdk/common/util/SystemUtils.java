package com.sh.androidptsdk.common.util;

public class SystemUtils {

	public static final int DEFAULT_THREAD_POOL_SIZE = getDefaultThreadPoolSize();

	private SystemUtils() {
		throw new AssertionError();
	}

	public static int getDefaultThreadPoolSize(int maxValue) {
		// Twice the core count plus one, capped at the limit.
		int poolSize = Runtime.getRuntime().availableProcessors()
				* 2 + 1;
		return poolSize > maxValue ? maxValue : poolSize;
	}

	public static int getDefaultThreadPoolSize() {
		return getDefaultThreadPoolSize(8);
	}
}
