/*
 * Runs the forgotten-password flow on top of VerifyCodeActivity. The get-code button calls
 * getCode("2"), and once the code is sent onCodeSent swaps the button for a 60-second countdown;
 * when the count reaches zero, the button comes back. The confirm button calls verifyCode, and
 * after verification onCodeVerified posts the phone number and new password. On code 1 the login
 * page is brought to the front with the number filled in and this page closes. Replies this page
 * does not handle are passed to the base class.
 */
package com.calrafen.fastinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.CountDownTextView;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码：已注册手机号获取验证码，验证通过后设置新密码，成功后回到登录页并填好手机号
 */
public class ForgetPwdActivity extends VerifyCodeActivity implements View.OnClickListener,
		CountDownTextView.onCountToZeroListener
{
	private TextView tvtitlename;
	private TextView tvtitleleft;
	private ImageView ivtitleleft;
	private LinearLayout lltitleleft;
	private TextView tvgetvc;
	private CountDownTextView cdtvgetvc;
	private ImageView ivok;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgetpwd);
		// Registered with the application so FIApplication.finishActivity can close it together
		// with the other registered pages.
		FIApplication.getInstance().addActivity(this);
		findViewById();
		initView();
	}

	@Override
	protected void onDestroy()
	{
		cdtvgetvc.pauseCountDown();
		super.onDestroy();
	}

	private void findViewById()
	{
		tvtitlename = (TextView) findViewById(R.id.tv_title_name);
		tvtitleleft = (TextView) findViewById(R.id.tv_title_left);
		ivtitleleft = (ImageView) findViewById(R.id.iv_title_left);
		lltitleleft = (LinearLayout) findViewById(R.id.ll_title_left);
		// ettelnum, etvc, etpwd and etconfirmpwd are inherited from VerifyCodeActivity and must be
		// bound here before getCode or verifyCode can read them.
		ettelnum = (EditText) findViewById(R.id.et_forgetpwd_telnum);
		etvc = (EditText) findViewById(R.id.et_forgetpwd_vc);
		etpwd = (EditText) findViewById(R.id.et_forgetpwd_newpwd);
		etconfirmpwd = (EditText) findViewById(R.id.et_forgetpwd_confirmpwd);
		tvgetvc = (TextView) findViewById(R.id.tv_forgetpwd_getvc);
		cdtvgetvc = (CountDownTextView) findViewById(R.id.cdtv_forgetpwd_getvc);
		ivok = (ImageView) findViewById(R.id.iv_forgetpwd_ok);
	}

	private void initView()
	{
		tvtitlename.setText("忘记密码");
		tvtitleleft.setText("返回");
		ivtitleleft.setImageResource(R.drawable.arrow_left);
		lltitleleft.setOnClickListener(this);
		tvgetvc.setOnClickListener(this);
		ivok.setOnClickListener(this);
		cdtvgetvc.setOnCountToZeroListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.tv_forgetpwd_getvc:
			getCode("2");
			break;
		case R.id.iv_forgetpwd_ok:
			verifyCode("请输入新密码");
			break;
		}
	}

	/** 倒计时结束，恢复"获取验证码" */
	@Override
	public void setOnCountToZeroText()
	{
		cdtvgetvc.setVisibility(View.GONE);
		tvgetvc.setVisibility(View.VISIBLE);
	}

	/** 验证码已发出：60秒后才能再次获取 */
	@Override
	protected void onCodeSent()
	{
		tvgetvc.setVisibility(View.GONE);
		cdtvgetvc.setVisibility(View.VISIBLE);
		cdtvgetvc.setNumber(60, 0, "秒");
		cdtvgetvc.startCountDown();
	}

	@Override
	protected void onCodeVerified()
	{
		String forgeturl = UrlConstants.USER_FORGETPWD_URL;
		Map<String, String> forgetmap = new HashMap<String, String>();
		forgetmap.put("mobile", telnum);
		// telnum and pwd are inherited fields, not read from the edit texts here.
		forgetmap.put("pwd", pwd);
		requestJson(ForgetPwdActivity.this, USER_FORGETPWD_CODE, forgeturl, forgetmap);
	}

	@Override
	public void handMessage(Message msg)
	{
		switch (msg.what)
		{
		case USER_FORGETPWD_CODE:
			String forgetjson = msg.getData().getString("USER_FORGETPWD_CODE");
			// Null and empty replies both get the same data-error toast as an unrecognised code.
			if (forgetjson != null && !"".equals(forgetjson))
			{
				// Code 1 means success, code 0 means refusal with the server's reason appended to
				// the toast, and any other value counts as bad data.
				int forgetstatus = JsonUtil.getIntValue(forgetjson, "code");
				if (forgetstatus == 1)
				{
					ToastUtil.shortToast(ForgetPwdActivity.this,
							JsonUtil.getStrValue(forgetjson, "message"));
					// 回到登录页，LoginActivity读取telnum填好手机号
					Intent intent_login = new Intent(ForgetPwdActivity.this, LoginActivity.class);
					intent_login.putExtra("telnum", telnum);
					// CLEAR_TOP removes any pages above an existing login page, and finish closes
					// this one, so back does not return to the reset form.
					intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent_login);
					finish();
				}
				else if (forgetstatus == 0)
				{
					ToastUtil.shortToast(ForgetPwdActivity.this, "修改失败"
							+ JsonUtil.getStrValue(forgetjson, "message"));
				}
				else
				{
					ToastUtil.shortToast(ForgetPwdActivity.this, "服务器返回数据异常");
				}
			}
			else
			{
				ToastUtil.shortToast(ForgetPwdActivity.this, "服务器返回数据异常");
			}
			break;
		default:
			// Any reply code other than the reset request goes to VerifyCodeActivity's handler.
			super.handMessage(msg);
			break;
		}
	}
}
