/*
 * Writes bitmaps as JPEG files into the app's external cache directory and gives the path of each
 * file by name.
 */
package com.calrafen.fastinfo.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存：图片存在应用的外部缓存目录里（设置里的“清除缓存”会清掉它）
 */
public class JsonCacheUtil {
	private File cacheDir;

	public JsonCacheUtil(Context context) {
		// The directory is fixed at construction, so the paths from getImgPath match what
		// saveBitmap writes.
		cacheDir = context.getExternalCacheDir();
	}

	/**
	 * saveBitmap(fileName, …) 写入的文件的路径
	 */
	public String getImgPath(String fileName) {
		return new File(cacheDir, fileName).getAbsolutePath();
	}

	/**
	 * 把图片以 JPEG 存为 fileName，已有的同名文件被覆盖；bitmap 为 null 时什么也不写
	 */
	public void saveBitmap(String fileName, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return;
		}
		// Recreates the directory in case a cache clear removed it.
		cacheDir.mkdirs();
		FileOutputStream out = new FileOutputStream(getImgPath(fileName));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			// Closed even when compressing fails.
			out.close();
		}
	}
}
