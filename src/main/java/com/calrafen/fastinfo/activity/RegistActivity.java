/*
 * Runs the first step of registration on top of the shared verify-code flow: it binds the title
 * bar and the four input fields, asks for a code for a new number, checks the inputs and, once the
 * server accepts the code, opens Regist2Activity with the phone number and password. The base
 * class sends the requests and handles the replies; this class supplies the 10-second limit on
 * code requests and the next step.
 */
package com.calrafen.fastinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.AgreementTextActivity;
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.util.ToastUtil;

/**
 * 注册第一步：手机号、验证码、密码，验证通过后进入Regist2Activity填写资料
 */
public class RegistActivity extends VerifyCodeActivity implements View.OnClickListener
{
	private TextView tvtitlename;
	private TextView tvtitleleft;
	private ImageView ivtitleleft;
	private LinearLayout lltitleleft;
	private TextView tvgetvc;
	private ImageView ivnext;
	private TextView tvagreement;
	/**
	 * Time in milliseconds when a code request was last allowed; 0 means none has been allowed
	 * yet.
	 */
	private long time;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);
		// 注册完成后Regist2Activity的finishActivity()一并关闭本页
		FIApplication.getInstance().addActivity(this);
		time = 0;
		findViewById();
		initView();
	}

	/**
	 * Assigns the inherited ettelnum, etvc, etpwd and etconfirmpwd fields that getCode() and
	 * verifyCode() read, so it must run before any click can arrive.
	 */
	private void findViewById()
	{
		tvtitlename = (TextView) findViewById(R.id.tv_title_name);
		tvtitleleft = (TextView) findViewById(R.id.tv_title_left);
		ivtitleleft = (ImageView) findViewById(R.id.iv_title_left);
		lltitleleft = (LinearLayout) findViewById(R.id.ll_title_left);
		ettelnum = (EditText) findViewById(R.id.et_regist_telnum);
		etvc = (EditText) findViewById(R.id.et_regist_vc);
		etpwd = (EditText) findViewById(R.id.et_regist_pwd);
		etconfirmpwd = (EditText) findViewById(R.id.et_regist_confirmpwd);
		tvgetvc = (TextView) findViewById(R.id.tv_regist_getvc);
		ivnext = (ImageView) findViewById(R.id.iv_regist_next);
		tvagreement = (TextView) findViewById(R.id.agreement_text);
	}

	private void initView()
	{
		tvtitlename.setText("注册");
		tvtitleleft.setText("返回");
		ivtitleleft.setImageResource(R.drawable.arrow_left);
		lltitleleft.setOnClickListener(this);
		tvgetvc.setOnClickListener(this);
		ivnext.setOnClickListener(this);
		tvagreement.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.tv_regist_getvc:
			// Type "1" asks for a code for a new, unregistered number.
			getCode("1");
			break;
		case R.id.iv_regist_next:
			verifyCode("请输入密码");
			break;
		case R.id.agreement_text:
			startActivity(new Intent(RegistActivity.this, AgreementTextActivity.class));
			break;
		}
	}

	/** 10秒内不重复获取 */
	@Override
	protected boolean canGetCode()
	{
		// With the first allowed tap at t, a tap at t+4000 ms is refused because 4000 < 10000,
		// while a tap at t+12000 ms is allowed and becomes the new t. The time is saved before the
		// request is sent, so a failed request still starts the wait.
		if (time != 0 && System.currentTimeMillis() - time < 10000)
		{
			ToastUtil.shortToast(RegistActivity.this, "请您稍后再试");
			return false;
		}
		time = System.currentTimeMillis();
		return true;
	}

	/** 注册由第二步Regist2Activity提交 */
	@Override
	protected void onCodeVerified()
	{
		// telnum and pwd were filled from the inputs by verifyCode() just before the code was
		// checked.
		Intent intent_regist2 = new Intent(RegistActivity.this, Regist2Activity.class);
		intent_regist2.putExtra("telnum", telnum);
		intent_regist2.putExtra("pwd", pwd);
		startActivity(intent_regist2);
	}
}
