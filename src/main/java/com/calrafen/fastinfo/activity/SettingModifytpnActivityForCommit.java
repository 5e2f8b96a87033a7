/*
 * Second step of changing the mobile number: the user types a new number, requests a code for it,
 * then submits the code. A commit tap posts the number and code for verification. On a code 1
 * reply, handMessage chains a modify-mobile request with the stored uid and token, and on that
 * reply's code 1 it writes the new number into the saved user info and closes the screen. The
 * newmobile field carries the number across these replies, and the time field throttles code
 * requests the same way SettingModifytpnActivity does.
 */
package com.calrafen.fastinfo.activity;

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
import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class SettingModifytpnActivityForCommit extends BaseActivity implements
		OnClickListener {
	private EditText et_newtpn, et_verificationcode;
	private TextView tv_getverificationcode;
	private ImageView iv_commit;
	private TextView tv_titleleft;
	private TextView tv_titlename;
	private ImageView iv_titleleft;
	private LinearLayout ll_titleleft;
	/** 新手机号 */
	private String newmobile = "";
	/**
	 * Code read at the last commit tap; it is kept in a field but used only inside that tap.
	 */
	private String vc="";
	/**
	 * Time of the last get-code tap in milliseconds, or 0 before the first tap.
	 */
	private long time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_modifytpn_commit);
		FIApplication.getInstance().addActivity(this);
		time=0;
		findViewById();
		initView();
	}

	private void findViewById() {
		et_newtpn = (EditText) findViewById(R.id.et_setting_newtpn);
		et_verificationcode = (EditText) findViewById(R.id.et_setting_modifytpn_verificationcode_fororiginaltpn);
		tv_getverificationcode = (TextView) findViewById(R.id.tv_setting_modifytpn_verificationcode_fornewtpn);
		iv_commit = (ImageView) findViewById(R.id.iv_setting_modifytpn_commit);
		tv_titleleft = (TextView) findViewById(R.id.tv_title_left);
		tv_titlename = (TextView) findViewById(R.id.tv_title_name);
		iv_titleleft = (ImageView) findViewById(R.id.iv_title_left);
		ll_titleleft = (LinearLayout) findViewById(R.id.ll_title_left);
	}

	private void initView() {
		iv_titleleft.setImageResource(R.drawable.arrow_left);
		tv_titleleft.setText("返回");
		tv_titlename.setText("手机号修改");
		ll_titleleft.setOnClickListener(this);
		tv_getverificationcode.setOnClickListener(this);
		iv_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.tv_setting_modifytpn_verificationcode_fornewtpn:
			// Each get-code tap overwrites newmobile, and the commit tap overwrites it again, so
			// the number verified and saved is what the field holds at commit, not necessarily the
			// one the code was sent to.
			newmobile=et_newtpn.getText().toString().trim();
			if(newmobile!=null&&!"".equals(newmobile)){
				if(time==0){
					time=System.currentTimeMillis();
					getVC(newmobile);
				}else {
					// Same throttle rule as the first step: a refused tap restarts the 10-second
					// window, so taps that keep coming less than 10 s apart after the first send
					// nothing.
					if(System.currentTimeMillis()-time<10000){
						ToastUtil.shortToast(SettingModifytpnActivityForCommit.this, "请您稍后再试");
						time=System.currentTimeMillis();
						break;
					}
					time=System.currentTimeMillis();
					getVC(newmobile);
				}
			}else {
				ToastUtil.shortToast(SettingModifytpnActivityForCommit.this, "请输入手机号");
			}
			break;
		case R.id.iv_setting_modifytpn_commit:
			newmobile=et_newtpn.getText().toString().trim();
			vc=et_verificationcode.getText().toString().trim();
			// Both fields must be non-empty after trimming, and the mobile is checked first, so
			// with both empty only the mobile prompt shows.
			if(newmobile!=null&&!"".equals(newmobile)){
				if(vc!=null&&!"".equals(vc)){
					String vvcurl=UrlConstants.USER_VVC_URL;
					Map<String,String> vvcmap=new HashMap<String, String>();
					vvcmap.put("mobile", newmobile);
					vvcmap.put("code", vc);
					requestJson(SettingModifytpnActivityForCommit.this, USER_VVC_CODE, vvcurl, vvcmap);
				}else {
					ToastUtil.shortToast(SettingModifytpnActivityForCommit.this, "请输入验证码");
				}
			}else {
				ToastUtil.shortToast(SettingModifytpnActivityForCommit.this, "请输入手机号");
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void handMessage(Message msg) {
		switch (msg.what) {
		// Unlike the first step, codes other than 1 and 0 produce no toast here.
		case USER_GETVC_CODE:
			String getvcjson=msg.getData().getString("USER_GETVC_CODE");
			if(getvcjson!=null&&!"".equals(getvcjson)){
				int getvcstatus=JsonUtil.getIntValue(getvcjson, "code");
				if(getvcstatus==1){
					ToastUtil.shortToast(SettingModifytpnActivityForCommit.this, "获取成功,请稍等");
				}
				if(getvcstatus==0){
					ToastUtil.shortToast(SettingModifytpnActivityForCommit.this, "获取失败，请稍后重试"+JsonUtil.getStrValue(getvcjson, "message"));
				}
			}
			break;
		case USER_VVC_CODE:
			String vvcjson=msg.getData().getString("USER_VVC_CODE");
			if(vvcjson!=null&&!"".equals(vvcjson)){
				int vvcstatus=JsonUtil.getIntValue(vvcjson, "code");
				System.out.println(vvcstatus);
				System.out.println("uid-------"+SharedPreferencesUtil.getUserInfo(this).getUid());
				// A successful verification changes nothing locally; it only starts the modify
				// request, whose reply arrives as USER_MODIFYMOBILE_CODE and is read from
				// newmobile as it stands then.
				if(vvcstatus==1){
					String modifymobileurl=UrlConstants.USER_MODIFYMOBILE_URL;
					Map<String,String> modifymobilemap=new HashMap<String, String>();
					modifymobilemap.put("uid", SharedPreferencesUtil.getUserInfo(this).getUid());
					modifymobilemap.put("token", SharedPreferencesUtil.getUserInfo(this).getToken());
					modifymobilemap.put("mobile", newmobile);
					requestJson(this, USER_MODIFYMOBILE_CODE, modifymobileurl, modifymobilemap);
				}
				if(vvcstatus==0){
					ToastUtil.shortToast(SettingModifytpnActivityForCommit.this, "修改失败"+JsonUtil.getStrValue(vvcjson, "message"));
				}
			}
			break;
	case USER_MODIFYMOBILE_CODE:
		String modifymobilejson=msg.getData().getString("USER_MODIFYMOBILE_CODE");
		if(modifymobilejson!=null&&!"".equals(modifymobilejson)){
			int modifymobilestatus=JsonUtil.getIntValue(modifymobilejson, "code");
			if(modifymobilestatus==1){
				// Reads the stored user info, replaces only its mobile and saves it back, so
				// SettingModifytpnActivity shows the new number the next time it opens.
				UserInfoBean uib=SharedPreferencesUtil.getUserInfo(this);
				uib.setMobile(newmobile);
				SharedPreferencesUtil.saveUserInfo(this, uib);
				ToastUtil.shortToast(SettingModifytpnActivityForCommit.this, "修改成功");
				// The screen closes only after the local copy is saved; on code 0 it stays open
				// with the server's message appended to the failure toast.
				finish();
			}
			if(modifymobilestatus==0){
				ToastUtil.shortToast(SettingModifytpnActivityForCommit.this, "修改失败"+JsonUtil.getStrValue(modifymobilejson, "message"));
			}
		}
		break;
	default:
		break;
	
		}
	}
	/**
	 * Posts the number with type "1", where the first step uses "2", and the reply comes back
	 * tagged USER_GETVC_CODE.
	 */
	private void getVC(String mobile){
		String getvcurl=UrlConstants.USER_GETVC_URL;
		Map<String,Object> getvcMap=new HashMap<String, Object>();
		getvcMap.put("mobile", mobile);
		getvcMap.put("type", "1");
		requestJson(SettingModifytpnActivityForCommit.this, USER_GETVC_CODE, getvcurl, getvcMap);
	}
}
