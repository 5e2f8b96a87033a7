/*
 * Shows the login screen: the phone number and password typed in are sent through
 * BaseActivity.requestJson, together with a push registration id when one is stored. The JSON
 * reply comes back in handMessage. On code 1 the reply's user fields, token and three place
 * objects are copied into a UserInfoBean, saved with SharedPreferencesUtil along with a logged-in
 * flag, and the screen closes. onCreate must bind the views before initView uses them. The title
 * bar's back area, the forgot-password link and the register button either finish this screen or
 * open other activities.
 */
package com.calrafen.fastinfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.net.APNManager;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 登录
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener
{
	private TextView tvtitlename;
	private TextView tvtitleleft;
	private TextView tvforgetpwd;
	private ImageView ivtitleleft;
	private LinearLayout lltitleleft;
	private ImageView ivlogin;
	private ImageView ivregist;
	private EditText ettelnum;
	private EditText etpwd;
	/**
	 * Hold the trimmed field values from the last login tap; they start as empty strings, not
	 * null.
	 */
	private String telnum = "";
	private String pwd = "";
	private Set<String> sets;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window features once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		FIApplication.getInstance().addActivity(this);
		// Must run before initView, which calls methods on every view field this assigns.
		findViewById();
		initView();
	}

	/**
	 * A no-argument overload of Activity.findViewById; the calls inside pass an id, so they go to
	 * the framework version.
	 */
	private void findViewById()
	{
		tvtitlename = (TextView) findViewById(R.id.tv_title_name);
		tvtitleleft = (TextView) findViewById(R.id.tv_title_left);
		tvforgetpwd = (TextView) findViewById(R.id.tv_login_forgetpwd);
		ivtitleleft = (ImageView) findViewById(R.id.iv_title_left);
		ivlogin = (ImageView) findViewById(R.id.iv_login_login);
		ivregist = (ImageView) findViewById(R.id.iv_login_regist);
		ettelnum = (EditText) findViewById(R.id.et_login_telnum);
		etpwd = (EditText) findViewById(R.id.et_login_pwd);
		lltitleleft = (LinearLayout) findViewById(R.id.ll_title_left);
	}

	private void initView()
	{
		tvtitlename.setText("登录");
		tvtitleleft.setText("返回");
		ivtitleleft.setImageResource(R.drawable.arrow_left);
		lltitleleft.setOnClickListener(this);
		tvforgetpwd.setOnClickListener(this);
		ivlogin.setOnClickListener(this);
		ivregist.setOnClickListener(this);
		// A caller may pass a "telnum" extra to prefill the phone field; a null or empty extra
		// leaves the field blank.
		String string = getIntent().getStringExtra("telnum");
		if (string != null && !"".equals(string))
		{
			ettelnum.setText(string);
		}
		sets = new HashSet<String>();
	}

	private String getDeviceToken()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_login_forgetpwd:
			Intent intent_forgetpwd = new Intent(LoginActivity.this,
					ForgetPwdActivity.class);
			startActivity(intent_forgetpwd);
			break;
		case R.id.iv_login_login:
			// Offline taps only show a toast, so no request is ever queued without a network.
			if (!APNManager.isNetworkConnected(LoginActivity.this))
			{
				ToastUtil.shortToast(LoginActivity.this, "无网络连接");
			}
			else
			{
				// Trimming makes a field holding only spaces count as empty. The phone is checked
				// before the password, so when both are empty only the phone prompt appears.
				telnum = ettelnum.getText().toString().trim();
				pwd = etpwd.getText().toString().trim();

				if (telnum != null && !"".equals(telnum))
				{
					if (pwd != null && !"".equals(pwd))
					{
						String loginurl = UrlConstants.USER_LOGIN_URL;
						Map<String, String> loginmap = new HashMap<String, String>();
						loginmap.put("mobile", telnum);
						loginmap.put("pwd", pwd);
						// The registration id goes in as "devicetoken" only when it is non-blank;
						// otherwise the key is left out of the map rather than sent empty.
						String deviceString = SharedPreferencesUtil.getJPushRegistrationID(this);
						System.out.println("登录前传极光推送的注册id==="+deviceString);
						// 防止register_id为空
						if (deviceString != null && !deviceString.trim().equals(""))
						{
							loginmap.put("devicetoken", deviceString);
						}
						// Returns without waiting; the reply is handled later in handMessage under
						// the same USER_LOGIN_CODE.
						requestJson(LoginActivity.this,
								USER_LOGIN_CODE, loginurl, loginmap);
					}
					else
					{
						ToastUtil.shortToast(LoginActivity.this, "请输入密码");
					}
				}
				else
				{
					ToastUtil.shortToast(LoginActivity.this, "请输入手机号");
				}
			}
			break;
		case R.id.iv_login_regist:
			Intent intent_regist = new Intent(LoginActivity.this,
					RegistActivity.class);
			startActivity(intent_regist);
			break;
		case R.id.ll_title_left:
			finish();
			break;
		}
	}

	/**
	 * Dispatches on msg.what; for USER_LOGIN_CODE the reply text is read from the message bundle,
	 * whose string key has the same name as the code.
	 */
	@Override
	public void handMessage(Message msg)
	{
		switch (msg.what)
		{
		case USER_LOGIN_CODE:
			String loginjson = msg.getData().getString(
					"USER_LOGIN_CODE");
			if (loginjson != null && !"".equals(loginjson))
			{
				// 1 means success and 0 means failure with a server message; any other code ends
				// here with no toast.
				int loginstatus = JsonUtil.getIntValue(loginjson, "code");
				if (loginstatus == 1)
				{
					UserInfoBean uib = new UserInfoBean();
					// User fields come from the nested "list" object, while token, uid and flag
					// are read from the top level of the reply.
					String userinfolist = JsonUtil.getStrValue(loginjson,
							"list");
					String lifejson = JsonUtil.getStrValue(loginjson, "shenghuo");
					String workjson = JsonUtil.getStrValue(loginjson, "gongzuo");
					String activityjson = JsonUtil.getStrValue(loginjson, "huodong");
					
					uib.setAge(JsonUtil.getStrValue(userinfolist, "age"));
					uib.setBirthday(JsonUtil.getStrValue(userinfolist,
							"birthday"));
					uib.setDevicetoken(JsonUtil.getStrValue(userinfolist,
							"devicetoken"));
					uib.setFace(JsonUtil.getStrValue(userinfolist,
							"face"));
					uib.setGetcerity(JsonUtil.getStrValue(userinfolist,
							"getcerity"));
					uib.setIcnum(JsonUtil.getStrValue(userinfolist,
							"icnum"));
					uib.setId(JsonUtil.getStrValue(userinfolist,
							"id"));
					uib.setImage(JsonUtil.getStrValue(userinfolist,
							"image"));
					uib.setMobile(JsonUtil.getStrValue(userinfolist,
							"mobile"));
					uib.setMoney(JsonUtil.getStrValue(userinfolist,
							"money"));
					uib.setName(JsonUtil.getStrValue(userinfolist,
							"name"));
					uib.setSendcerity(JsonUtil.getStrValue(userinfolist,
							"sendcerity"));
					uib.setSex(JsonUtil.getStrValue(userinfolist,
							"sex"));
					uib.setTime(JsonUtil.getStrValue(userinfolist,
							"time"));
					uib.setRname(JsonUtil.getStrValue(userinfolist,
							"rname"));
					uib.setRface(JsonUtil.getStrValue(userinfolist,
							"rface"));
					uib.setToken(JsonUtil.getStrValue(loginjson,
							"token"));
					uib.setUid(JsonUtil.getStrValue(loginjson,
							"uid"));
					uib.setAuthenticationFlag(JsonUtil.getStrValue(loginjson, "flag"));
				
					//生活场所
					if ((lifejson!=null && !lifejson.trim().equals("")))
					{
						// A place is applied only when its value starts with "{", so a value like
						// "[]" leaves the bean's place fields unset. The blank check above keeps
						// substring(0, 1) from running on an empty string.
						if(lifejson.substring(0, 1).equals("{"))
						{
							uib.setLifeAddress(JsonUtil.getStrValue(lifejson, "address"));
							uib.setLifeLng(JsonUtil.getStrValue(lifejson, "lng"));
							uib.setLifeLat(JsonUtil.getStrValue(lifejson, "lat"));
						}
						
					}
					//职场环境
					if ((workjson!=null && !workjson.trim().equals("")))
					{
						if(workjson.substring(0, 1).equals("{"))
						{
							uib.setWorkAddress(JsonUtil.getStrValue(workjson, "address"));
							uib.setWorkLng(JsonUtil.getStrValue(workjson, "lng"));
							uib.setWorkLat(JsonUtil.getStrValue(workjson, "lat"));
						}
					}
					//活动场所
					if ((activityjson!=null && !activityjson.trim().equals("")))
					{
						if(activityjson.substring(0, 1).equals("{"))
						{
							uib.setActivityAddress(JsonUtil.getStrValue(activityjson, "address"));
							uib.setActivityLng(JsonUtil.getStrValue(activityjson, "lng"));
							uib.setActivityLat(JsonUtil.getStrValue(activityjson, "lat"));
						}
					}

					// The profile is saved before the login flag. MyAccount.getMyaccount later
					// reads uid and token from this stored bean.
					SharedPreferencesUtil.saveUserInfo(LoginActivity.this, uib);
					SharedPreferencesUtil
							.saveLoginTag(LoginActivity.this, true);
						
					System.out.println("uid是：" + JsonUtil.getStrValue(loginjson, "uid"));
					ToastUtil.shortToast(
							LoginActivity.this,
							JsonUtil.getStrValue(loginjson, "message"));
					// Shows the server's message, then closes and returns to the screen that
					// opened login.
					finish();
				}
				else
				{
					if (loginstatus == 0)
					{
						ToastUtil.shortToast(LoginActivity.this, "登录失败"
								+ JsonUtil.getStrValue(loginjson, "message"));
					}
				}
			}
			else
			{
				// A missing or empty reply body only shows a data-error toast and leaves the form
				// as it is.
				ToastUtil.shortToast(LoginActivity.this, "服务器返回数据异常");
			}
		default:
			break;
		}
	}

}
