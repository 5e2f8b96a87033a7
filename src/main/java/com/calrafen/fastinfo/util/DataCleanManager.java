/*
 * Measures, formats and clears cache directories. Deletion empties a directory recursively but
 * keeps the directory itself, and the size helpers give the byte total and its display string for
 * the settings screen.
 */
package com.calrafen.fastinfo.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存的统计与清除
 */
public class DataCleanManager {

	/**
	 * 清除内部缓存目录 /data/data/包名/cache 里的内容
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除外部缓存目录 /mnt/sdcard/android/data/包名/cache 里的内容
	 */
	public static void cleanExternalCache(Context context) {
		// getExternalCacheDir can return null when external storage is unavailable; the null check
		// below then makes this a no-op.
		deleteFilesByDirectory(context.getExternalCacheDir());
	}

	/**
	 * 清除指定目录里的内容
	 */
	public static void cleanCustomCache(String filePath) {
		deleteFilesByDirectory(new File(filePath));
	}

	/**
	 * 删除目录里的文件和子目录，目录本身保留
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				if (item.isDirectory()) {
					// Contents go first because File.delete only removes empty directories.
					deleteFilesByDirectory(item);
				}
				item.delete();
			}
		}
	}

	/**
	 * 目录（含子目录）里所有文件的大小，字节；目录不存在时为 0
	 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] fileList = file.listFiles();
		if (fileList == null) {
			// listFiles returns null for a missing path or a plain file, so a file passed directly
			// counts as 0, not its length.
			return 0;
		}
		for (File f : fileList) {
			if (f.isDirectory()) {
				size = size + getFolderSize(f);
			} else {
				size = size + f.length();
			}
		}
		return size;
	}

	/**
	 * 格式化大小，例如 0B、12.50KB、3.20MB、1.05GB
	 */
	public static String getFormatSize(double size) {
		// Examples: 500 gives "500B" and 12800 gives 12.5 KB, shown as "12.50KB"; each step
		// divides by 1024.
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return (long) size + "B";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
