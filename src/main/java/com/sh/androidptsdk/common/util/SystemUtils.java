package com.sh.androidptsdk.common.util;

public class SystemUtils {

	public static final int DEFAULT_THREAD_POOL_SIZE = getDefaultThreadPoolSize();

	private SystemUtils() {
		throw new AssertionError();
	}

	public static int getDefaultThreadPoolSize(int maxeValue) {
		// Twice the core count plus one, capped at the limit. For example, 4 cores gives 9, which
		// is capped to 8 by default.
		int availableProcessors = Runtime.getRuntime().availableProcessors()
				* 2 + 1;
		return availableProcessors > maxeValue ? maxeValue : availableProcessors;
	}

	public static int getDefaultThreadPoolSize() {
		return getDefaultThreadPoolSize(8);
	}
}
