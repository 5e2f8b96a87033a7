/*
 * Saves bitmaps as JPEG files on external storage and scales bitmaps to an exact size. Saving only
 * happens when external storage is mounted.
 */
package com.calrafen.fastinfo.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// 圖片處理類
public class ImageTools {
	// 檢查SD 卡是否可用
	public static boolean checkSDCardAvailable() {
		// Any state other than mounted, including read-only, counts as unavailable.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	// 保存圖像到SDCard
	public static void savePhotoToSDCard(Bitmap photoBitmap, String patch,
			String photoName) {
		// When storage is unavailable nothing is written and no error is reported.
		if (checkSDCardAvailable()) {
			File dir = new File(patch);
			if (!dir.exists()) {
				dir.mkdirs(); // 创建文件夹
			}
			File photoFile = new File(patch,photoName+".jpg");
			FileOutputStream fileOutputStream = null;
			try {
				// The file is created before the null check, so a null bitmap leaves an empty .jpg
				// behind.
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.JPEG,
							100, fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (FileNotFoundException e) {
				// A failed write deletes the file so no partial image remains.
				photoFile.delete();
				e.printStackTrace();
			} catch (IOException e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 把圖像縮放到 width x height
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// Width and height are scaled independently, so the aspect ratio is not kept; for example,
		// 200x100 to 100x100 uses factors 0.5 and 1.0.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
