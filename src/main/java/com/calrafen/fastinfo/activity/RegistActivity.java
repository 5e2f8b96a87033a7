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

import com.calrafen.fastinfo.AgreementTextActivity;
import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册第一步：手机号、验证码、密码，验证通过后进入Regist2Activity填写资料
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener
{
	private TextView tvtitlename;
	private TextView tvtitleleft;
	private ImageView ivtitleleft;
	private LinearLayout lltitleleft;
	private EditText ettelnum;
	private EditText etvc;
	private EditText etpwd;
	private EditText etconfirmpwd;
	private TextView tvgetvc;
	private ImageView ivnext;
	private TextView tvagreement;
	private String telnum = "";
	private String pwd = "";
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
			String mobile = ettelnum.getText().toString().trim();
			if ("".equals(mobile))
			{
				ToastUtil.shortToast(RegistActivity.this, "请输入手机号");
				break;
			}
			// 10秒内不重复获取
			if (time != 0 && System.currentTimeMillis() - time < 10000)
			{
				ToastUtil.shortToast(RegistActivity.this, "请您稍后再试");
				break;
			}
			time = System.currentTimeMillis();
			String getvcurl = UrlConstants.USER_GETVC_URL;
			Map<String, String> getvcmap = new HashMap<String, String>();
			getvcmap.put("mobile", mobile);
			// 1: 新号码注册
			getvcmap.put("type", "1");
			requestJson(RegistActivity.this, 10086, getvcurl, getvcmap);
			break;
		case R.id.iv_regist_next:
			telnum = ettelnum.getText().toString().trim();
			String vc = etvc.getText().toString().trim();
			pwd = etpwd.getText().toString().trim();
			String confirmpwd = etconfirmpwd.getText().toString().trim();
			if ("".equals(telnum))
			{
				ToastUtil.shortToast(RegistActivity.this, "请输入手机号");
			}
			else if ("".equals(vc))
			{
				ToastUtil.shortToast(RegistActivity.this, "请输入验证码");
			}
			else if ("".equals(pwd))
			{
				ToastUtil.shortToast(RegistActivity.this, "请输入密码");
			}
			else if (!pwd.equals(confirmpwd))
			{
				ToastUtil.shortToast(RegistActivity.this, "两次输入的密码不一致");
			}
			else
			{
				String vvcurl = UrlConstants.USER_VVC_URL;
				Map<String, String> vvcmap = new HashMap<String, String>();
				vvcmap.put("mobile", telnum);
				vvcmap.put("code", vc);
				requestJson(RegistActivity.this, 10087, vvcurl, vvcmap);
			}
			break;
		case R.id.agreement_text:
			startActivity(new Intent(RegistActivity.this, AgreementTextActivity.class));
			break;
		}
	}

	@Override
	public void handMessage(Message msg)
	{
		switch (msg.what)
		{
		case 10086:
			String getvcjson = msg.getData().getString("USER_GETVC_CODE");
			if (getvcjson != null && !"".equals(getvcjson))
			{
				int getvcstatus = JsonUtil.getIntValue(getvcjson, "code");
				if (getvcstatus == 1)
				{
					ToastUtil.shortToast(RegistActivity.this, "获取成功,请稍等");
				}
				else if (getvcstatus == 0)
				{
					ToastUtil.shortToast(RegistActivity.this, "获取失败"
							+ JsonUtil.getStrValue(getvcjson, "message"));
				}
				else
				{
					ToastUtil.shortToast(RegistActivity.this, "服务器返回数据异常");
				}
			}
			else
			{
				ToastUtil.shortToast(RegistActivity.this, "服务器返回数据异常");
			}
			break;
		case 10087:
			String vvcjson = msg.getData().getString("USER_VVC_CODE");
			if (vvcjson != null && !"".equals(vvcjson))
			{
				int vvcstatus = JsonUtil.getIntValue(vvcjson, "code");
				if (vvcstatus == 1)
				{
					// 注册由第二步Regist2Activity提交
					Intent intent_regist2 = new Intent(RegistActivity.this, Regist2Activity.class);
					intent_regist2.putExtra("telnum", telnum);
					intent_regist2.putExtra("pwd", pwd);
					startActivity(intent_regist2);
				}
				else if (vvcstatus == 0)
				{
					ToastUtil.shortToast(RegistActivity.this, "验证码错误"
							+ JsonUtil.getStrValue(vvcjson, "message"));
				}
				else
				{
					ToastUtil.shortToast(RegistActivity.this, "服务器返回数据异常");
				}
			}
			else
			{
				ToastUtil.shortToast(RegistActivity.this, "服务器返回数据异常");
			}
			break;
		default:
			break;
		}
	}
}
