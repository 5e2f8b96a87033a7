/*
 * Provides the shared code flow for registration and password reset. getCode checks the phone
 * number and the subclass's canGetCode, then asks the server to send a code. verifyCode checks the
 * phone, code and matching passwords, then asks the server to confirm the code. handMessage reads
 * the replies by request code and calls onCodeSent or onCodeVerified on success. Subclasses must
 * assign the four EditText fields before either request method can run.
 */
package com.calrafen.fastinfo.activity;

import android.os.Message;
import android.widget.EditText;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册和忘记密码共用：手机号获取验证码（USER_GETVC_CODE），检查输入后校验验证码（USER_VVC_CODE），
 * 验证通过后由子类的onCodeVerified()继续。子类在findViewById时给四个输入框赋值
 */
public abstract class VerifyCodeActivity extends BaseActivity
{
	protected EditText ettelnum;
	protected EditText etvc;
	protected EditText etpwd;
	protected EditText etconfirmpwd;
	/**
	 * Set by verifyCode() right before the check request goes out, so onCodeVerified() sees the
	 * values the user entered on that attempt.
	 */
	protected String telnum = "";
	protected String pwd = "";

	/** 验证码已通过，telnum和pwd是输入的手机号和密码 */
	protected abstract void onCodeVerified();

	/** 验证码已发出 */
	protected void onCodeSent()
	{
	}

	/** 手机号不为空时是否可以获取验证码 */
	protected boolean canGetCode()
	{
		return true;
	}

	/**
	 * 获取验证码
	 * @param type 1: 新号码注册，2: 已注册的号码
	 */
	protected void getCode(String type)
	{
		String mobile = ettelnum.getText().toString().trim();
		// An empty number stops here before canGetCode() is called, so a subclass's request limit
		// is not used up.
		if ("".equals(mobile))
		{
			ToastUtil.shortToast(this, "请输入手机号");
			return;
		}
		if (!canGetCode())
		{
			return;
		}
		String getvcurl = UrlConstants.USER_GETVC_URL;
		Map<String, String> getvcmap = new HashMap<String, String>();
		getvcmap.put("mobile", mobile);
		getvcmap.put("type", type);
		requestJson(this, USER_GETVC_CODE, getvcurl, getvcmap);
	}

	/**
	 * 检查手机号、验证码、两次密码，都对时校验验证码
	 * @param pwdhint 密码为空时的提示
	 */
	protected void verifyCode(String pwdhint)
	{
		telnum = ettelnum.getText().toString().trim();
		String vc = etvc.getText().toString().trim();
		pwd = etpwd.getText().toString().trim();
		String confirmpwd = etconfirmpwd.getText().toString().trim();
		// The checks run in order and only the first failure is shown, for example an empty code
		// is reported even if the passwords also differ.
		if ("".equals(telnum))
		{
			ToastUtil.shortToast(this, "请输入手机号");
		}
		else if ("".equals(vc))
		{
			ToastUtil.shortToast(this, "请输入验证码");
		}
		else if ("".equals(pwd))
		{
			ToastUtil.shortToast(this, pwdhint);
		}
		else if (!pwd.equals(confirmpwd))
		{
			ToastUtil.shortToast(this, "两次输入的密码不一致");
		}
		else
		{
			String vvcurl = UrlConstants.USER_VVC_URL;
			Map<String, String> vvcmap = new HashMap<String, String>();
			vvcmap.put("mobile", telnum);
			vvcmap.put("code", vc);
			requestJson(this, USER_VVC_CODE, vvcurl, vvcmap);
		}
	}

	@Override
	public void handMessage(Message msg)
	{
		switch (msg.what)
		{
		case USER_GETVC_CODE:
			String getvcjson = msg.getData().getString("USER_GETVC_CODE");
			if (getvcjson != null && !"".equals(getvcjson))
			{
				int getvcstatus = JsonUtil.getIntValue(getvcjson, "code");
				// Code 1 means the code was sent and 0 means it was refused with the server's
				// message appended. Any other value, or an empty reply, gets the generic bad-data
				// toast.
				if (getvcstatus == 1)
				{
					ToastUtil.shortToast(this, "获取成功,请稍等");
					onCodeSent();
				}
				else if (getvcstatus == 0)
				{
					ToastUtil.shortToast(this, "获取失败"
							+ JsonUtil.getStrValue(getvcjson, "message"));
				}
				else
				{
					ToastUtil.shortToast(this, "服务器返回数据异常");
				}
			}
			else
			{
				ToastUtil.shortToast(this, "服务器返回数据异常");
			}
			break;
		case USER_VVC_CODE:
			String vvcjson = msg.getData().getString("USER_VVC_CODE");
			if (vvcjson != null && !"".equals(vvcjson))
			{
				int vvcstatus = JsonUtil.getIntValue(vvcjson, "code");
				// Only code 1 moves on to the subclass; a refused code leaves the user on the page
				// to try again.
				if (vvcstatus == 1)
				{
					onCodeVerified();
				}
				else if (vvcstatus == 0)
				{
					ToastUtil.shortToast(this, "验证码错误"
							+ JsonUtil.getStrValue(vvcjson, "message"));
				}
				else
				{
					ToastUtil.shortToast(this, "服务器返回数据异常");
				}
			}
			else
			{
				ToastUtil.shortToast(this, "服务器返回数据异常");
			}
			break;
		default:
			break;
		}
	}
}
