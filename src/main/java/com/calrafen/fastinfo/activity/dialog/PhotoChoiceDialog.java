/*
 * Sets up the photo choice dialog layout only; the caller binds the take, album, delete and cancel
 * buttons after show().
 */
package com.calrafen.fastinfo.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.calrafen.fastinfo.R;

/**
 * 照片选择框(拍照/相册/删除/取消): 只设置布局, 点击事件由调用者在show()之后绑定
 */
public class PhotoChoiceDialog extends Dialog {

	public PhotoChoiceDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_dialog);
	}

}
