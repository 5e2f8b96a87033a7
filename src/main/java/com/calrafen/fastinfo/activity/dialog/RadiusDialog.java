/*
 * Sets up the push radius dialog layout only; the caller binds the radius picker and the confirm
 * and cancel buttons after show().
 */
package com.calrafen.fastinfo.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.calrafen.fastinfo.R;

/**
 * 推送半径选择框: 只设置布局, 半径选择器与确定/取消按钮由调用者在show()之后绑定
 */
public class RadiusDialog extends Dialog {

	public RadiusDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radius_diaog);
	}

}
