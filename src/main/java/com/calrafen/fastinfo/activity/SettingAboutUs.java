/*
 * Shows the About page with a back link, the app's version name and a link to the service
 * agreement. onCreate binds the views and fills their text, getVersion supplies the version
 * string, and onClick handles the two tappable views.
 */
package com.calrafen.fastinfo.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.AgreementTextActivity;
import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;

/**
 * 我的-设置-关于我们
 * 
 */
public class SettingAboutUs extends BaseActivity implements OnClickListener {

	private ImageView iv_title_left;
	private TextView tv_title_left;
	private TextView tv_title_name;
	private LinearLayout ll_title_left;
	private TextView tv_version;
	private TextView tv_serviceagreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_aboutus);
		FIApplication.getInstance().addActivity(SettingAboutUs.this);
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_left = (TextView) findViewById(R.id.tv_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		ll_title_left = (LinearLayout) findViewById(R.id.ll_title_left);
		tv_version = (TextView) findViewById(R.id.tv_setting_aboutus_version);
		tv_serviceagreement = (TextView) findViewById(R.id.tv_aboutus_serviceagreement);

		iv_title_left.setImageResource(R.drawable.arrow_left);
		tv_title_left.setText("返回");
		tv_title_name.setText("关于我们");
		tv_version.setText("版本号：" + getVersion());
		ll_title_left.setOnClickListener(this);
		tv_serviceagreement.setOnClickListener(this);
	}

	/**
	 * 获取版本号
	 * @return 版本号
	 */
	private String getVersion() {
		// Stays empty if the lookup fails, so the label then reads "版本号：" with no number after it.
		String version = "";
		try {
			// Looks up this app's own package; only versionName is read from the result.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_ACTIVITIES);
			version = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			// The exception is only printed, and the method still returns the empty string.
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void onClick(View v) {
		// Only the back area and the agreement link have this listener set, so other ids fall
		// through to the default.
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;

		case R.id.tv_aboutus_serviceagreement://服务协议
			startActivity(new Intent(this, AgreementTextActivity.class));
			break;

		default:
			break;
		}
	}
}
