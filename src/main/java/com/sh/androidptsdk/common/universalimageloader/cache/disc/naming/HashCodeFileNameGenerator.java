/*
 * Names a disk-cached image file by the decimal hash code of its URI string, so equal URIs map to
 * the same file.
 */
package com.sh.androidptsdk.common.universalimageloader.cache.disc.naming;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * 获取图片名字
 *
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {
	@Override
	public String generate(String imageUri) {
		return String.valueOf(imageUri.hashCode());
	}
}
