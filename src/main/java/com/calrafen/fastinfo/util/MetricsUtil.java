/*
 * Hides the soft keyboard for the window that holds a given view.
 */
package com.calrafen.fastinfo.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class MetricsUtil {

	/**
	 * 收起 view 所在窗口的软键盘
	 */
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view must be attached to a window, since a null token has no keyboard to hide; flag
		// 0 hides it unconditionally.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
