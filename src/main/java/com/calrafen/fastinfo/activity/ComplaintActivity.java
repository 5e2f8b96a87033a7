/*
 * Lets the user report another user. The reported person's uid and the complaint type arrive in
 * the "bundle" extra, and the checked radio option supplies the reason text. Pressing send posts
 * these together with the signed-in user's uid and token. The server's message is always toasted,
 * and the page closes only when code is 1. An empty response is only logged.
 */
package com.calrafen.fastinfo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.LogUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 投诉用户：三个原因选一个，提交到 reportsb
 */
public class ComplaintActivity extends BaseActivity implements OnClickListener {
	/** 投诉的请求码 */
	private static final int REPORT_CODE = 10234;
	private TextView activity_title_name;
	private ImageView title_btn;
	private Bundle mybundle;
	private RadioGroup radio_group;
	private TextView send_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_complaint);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title);
		// uid：被投诉的人，type：1 抢单人投诉发单人
		mybundle = getIntent().getBundleExtra("bundle");
		activity_title_name = (TextView) findViewById(R.id.my_activity_title_text);
		activity_title_name.setText("投诉");
		title_btn = (ImageView) findViewById(R.id.title_btn);
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		send_text = (TextView) findViewById(R.id.send_text);
		title_btn.setOnClickListener(this);
		send_text.setOnClickListener(this);
	}

	/** 提交投诉，原因是选中的那一项的文字 */
	public void reportjosn() {
		UserInfoBean user = SharedPreferencesUtil.getUserInfo(this);
		// The reason sent is the visible label of the checked option, so changing that label
		// changes what the server receives.
		RadioButton reason = (RadioButton) findViewById(radio_group.getCheckedRadioButtonId());
		Map<String, String> map = new HashMap<String, String>();
		// uid and token identify the reporter from saved preferences, while id below names the
		// person being reported.
		map.put("uid", user.getUid());
		map.put("token", user.getToken());
		map.put("id", mybundle.getString("uid"));
		map.put("type", mybundle.getString("type"));
		map.put("text", reason.getText().toString());
		requestJson(this, REPORT_CODE, UrlConstants.INDENT_REPORT_URL, map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:
			finish();
			break;
		case R.id.send_text:
			reportjosn();
			break;
		}
	}

	@Override
	public void getNetString(String json) {
		if (TextUtils.isEmpty(json)) {
			LogUtil.e("返回数据", "ERROR" + json);
		} else if (mTag == REPORT_CODE) {
			// mTag tells which request this reply answers; only REPORT_CODE replies are handled.
			ToastUtil.shortToast(this, JsonUtil.getStrValue(json, "message"));
			if (JsonUtil.getIntValue(json, "code") == 1) {
				finish();
			}
		}
	}
}
