/*
 * Edits a nickname. The current value arrives in the "nickname" extra, and Save returns the
 * trimmed new value to the caller with result code 7 instead of contacting the server itself.
 * requestServer builds a profile-update request that holds the uid and token plus only the
 * non-empty fields, and sends it only when no avatar file exists. The server reply is handled by
 * handMessage, which acts on the "code" field.
 */
package com.calrafen.fastinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NicknameActivity extends BaseActivity implements OnClickListener {
	private TextView tvtitlename, // 标题
			tvtitleleft, // 左边文字
			tvtitleright;// 右边文字
	private ImageView ivtitleleft;// 左边返回箭头
	private LinearLayout lltitleleft;
	private EditText etnickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nickname);
		FIApplication.getInstance().addActivity(this);

		findViewById();
		initView();
	}

	private void findViewById() {
		etnickname = (EditText) findViewById(R.id.et_modifynickname);
		tvtitlename = (TextView) findViewById(R.id.tv_title_name);
		tvtitleleft = (TextView) findViewById(R.id.tv_title_left);
		tvtitleright = (TextView) findViewById(R.id.tv_title_right);
		ivtitleleft = (ImageView) findViewById(R.id.iv_title_left);
		lltitleleft = (LinearLayout) findViewById(R.id.ll_title_left);
	}

	private void initView() {
		tvtitlename.setText("修改昵称");
		tvtitleleft.setText("返回");
		tvtitleright.setText("保存");
		ivtitleleft.setImageResource(R.drawable.arrow_left);
		// The caller must pass the "nickname" extra. Without it, equals is called on null and
		// throws. An empty value shows a hint instead of text.
		if (this.getIntent().getStringExtra("nickname").equals("")) {
			etnickname.setHint("请输入昵称");
		} else {
			etnickname.setText(this.getIntent().getStringExtra("nickname"));
		}
		// The cursor goes to the trimmed length. For the text "Tom " it lands at 3, before the
		// trailing space.
		etnickname.setSelection(etnickname.getText().toString().trim()
				.length());
		lltitleleft.setOnClickListener(this);
		tvtitleright.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_left:
			this.finish();
			break;
		case R.id.tv_title_right:
			// After trimming, a blank entry is rejected with a toast and the page stays open.
			String nickname = etnickname.getText().toString().trim();
			if (nickname != null && !"".equals(nickname)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("nickname", nickname);
				intent.putExtras(bundle);
				// The caller reads the new name from the "nickname" key of the returned intent
				// when the result code is 7.
				setResult(7, intent);
				this.finish();
			} else {
				ToastUtil.shortToast(this, "无效的昵称，请重新填写");
			}
			break;
		}
	}

	/**
	 * Each optional field is added only when it is non-null and non-empty, so unchanged fields are
	 * not sent.
	 */
	private void requestServer(File avatar, String name, String age,
			String sex, String birthday) {
		String modifyuserinfourl = UrlConstants.USER_MODIFYUSERINFO_URL;
		Map<String, String> modifyuserinfomap = new HashMap<String, String>();
		modifyuserinfomap.put("uid", SharedPreferencesUtil
				.getUserInfo(NicknameActivity.this).getUid());
		modifyuserinfomap.put("token", SharedPreferencesUtil
				.getUserInfo(NicknameActivity.this).getToken());

		if (name != null && !"".equals(name)) {
			modifyuserinfomap.put("name", name);
		}
		if (age != null && !"".equals(age)) {
			modifyuserinfomap.put("age", age);
		}
		if (sex != null && !"".equals(sex)) {
			modifyuserinfomap.put("sex", sex);
		}
		if (birthday != null && !"".equals(birthday)) {
			modifyuserinfomap.put("birthday", birthday);
		}

		// The JSON request is sent only when the avatar is null or its file does not exist. With
		// an existing avatar file this method sends nothing.
		if (avatar == null || !avatar.exists()) {
			this.requestJson(NicknameActivity.this,
					USER_MODIFYUSERINFO_CODE,
					modifyuserinfourl, modifyuserinfomap);
		}
	}

	@Override
	public void handMessage(Message msg) {
		// msg.what is not checked. The reply is read under "USER_MODIFYUSERINFO_CODE", and an
		// empty or "[]" reply is ignored without feedback.
		String namejson = msg.getData().getString(
				"USER_MODIFYUSERINFO_CODE");
		if (namejson == null || "".equals(namejson.trim())
				|| "[]".equals(namejson.trim())) {

		} else {
			System.out.println(namejson);
			int namecode = JsonUtil.getIntValue(namejson, "code");
			// Code 1 shows success and closes the page, code 0 shows a retry toast, and any other
			// code does nothing.
			if (namecode == 1) {

				ToastUtil.shortToast(NicknameActivity.this, "修改成功");
				this.finish();

			}
			if (namecode == 0) {

				ToastUtil.shortToast(NicknameActivity.this, "修改失败请重试");

			}
		}
	}

}
