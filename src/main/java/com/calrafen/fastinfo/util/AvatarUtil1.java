/*
 * Helpers for picking a reply image: camera, gallery and crop intents started with request codes
 * 1, 2 and 3, plus reading a scaled-down bitmap and correcting its rotation. The camera writes to
 * a file whose Uri is returned to the caller. A typical path is to resolve the file path, compress
 * it, read its EXIF degree and rotate.
 */
package com.calrafen.fastinfo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.calrafen.fastinfo.activity.IssueEmergencyActivity;

import java.io.File;
import java.io.IOException;

/**
 * 回复页面选图片：拍照（请求码 1）、相册（请求码 2）、裁剪（请求码 3），以及图片的压缩和旋转
 */
public class AvatarUtil1 {
	// 拍照的照片存放的目录
	private static final String CAMERA_FOLDER = Environment.getExternalStorageDirectory()
			+ "/android/data/com/xinerkuaifei/image/";
	// 压缩后图片的最大边长
	private static final int MAX_SIDE = 800;

	/**
	 * 打开相机拍照，照片存入一个新文件，返回这个文件的 Uri（相机不返回 data）
	 */
	public static Uri camera(Activity activity) {
		File folder = new File(CAMERA_FOLDER);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// The file name uses the current milliseconds, so two captures in the same millisecond
		// would share a file.
		Uri uri = Uri.fromFile(new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set the camera writes to this file, so the caller must keep the
		// returned Uri for request code 1.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, 1);
		return uri;
	}

	/**
	 * 从相册选一张图片，选中的图片在返回的 data.getData() 里
	 */
	public static void localPic(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The result for request code 2 is handled by the caller's onActivityResult.
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * 图片 Uri 在系统中的文件路径
	 */
	public static String getImagePath(Context context, Uri uri) {
		return IssueEmergencyActivity.getRealFilePath(context, uri);
	}

	/**
	 * 按比例缩小读取图片，最大边不超过 MAX_SIDE；文件不存在或读不出时为 null
	 */
	public static Bitmap compressImageFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 只读宽高
		// With inJustDecodeBounds no pixels are allocated; a missing or unreadable file leaves
		// outWidth and outHeight at -1.
		BitmapFactory.decodeFile(path, options);
		// Integer division: a 3264x2448 photo gives 4, decoding at about 816x612; sides under 1600
		// give 1, which is full size.
		int be = Math.max(options.outWidth, options.outHeight) / MAX_SIDE;
		// Values below 1, including the -1 case of an unreadable file, become 1; the second decode
		// then returns null for such a file.
		options.inSampleSize = be < 1 ? 1 : be;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 照片拍摄时的旋转角度（读 EXIF），0、90、180 或 270
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations are mapped; flipped or missing orientations stay 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 把图片旋转 degree 度；bitmap 为 null 或不用旋转时原样返回
	 */
	public static Bitmap rotate(Bitmap bitmap, int degree) {
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Returns a new bitmap; the original is not recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 裁剪图片，裁剪结果以 Bitmap 放在返回 data 的 "data" 里
	 */
	public static void galleryPhoto(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		// Asks for a 1:1 crop scaled to 300x300, with the result returned under request code 3.
		activity.startActivityForResult(intent, 3);
	}
}
