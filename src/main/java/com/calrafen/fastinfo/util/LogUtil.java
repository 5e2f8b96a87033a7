/*
 * Thin static wrappers that pass debug and error messages to android.util.Log.
 */
package com.calrafen.fastinfo.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
