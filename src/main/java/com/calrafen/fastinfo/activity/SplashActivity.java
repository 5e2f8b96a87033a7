/*
 * Acts as the launch screen and routes at once: on first use it goes to GuiderActivity, otherwise
 * to MainActivity with any extras the launch intent carried. It then finishes itself so Back does
 * not return to it.
 */
package com.calrafen.fastinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.MainActivity;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;

/**
 * 启动页: 首次使用进入使用指南, 否则进入主界面
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		Intent intent = new Intent();
		// 首次使用标志由主界面清除, 指南最后一页据此进入主界面
		if (SharedPreferencesUtil.getFirstApplyTag(this)) {
			intent.setClass(this, GuiderActivity.class);
		} else {
			intent.setClass(this, MainActivity.class);
			// 推送等附带的数据交给主界面处理
			if (getIntent().getExtras() != null) {
				intent.putExtras(getIntent().getExtras());
			}
		}
		startActivity(intent);
		finish();
	}
}
