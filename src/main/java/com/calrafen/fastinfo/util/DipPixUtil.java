package com.calrafen.fastinfo.util;

import android.content.Context;

/**
 * dp 与 px 的换算
 */
public class DipPixUtil {

	/**
	 * 把 dp 换算成 px，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
