/*
 * First step of changing the account's mobile number: the user proves they still control the
 * current one. The current number comes from the stored user info and is shown in a text view. A
 * tap on the get-code text asks the server to send a code to that number, throttled by the time
 * field, and the next image posts the typed code with that number. handMessage routes both replies
 * by request code, and a code 1 verification reply closes this screen and opens
 * SettingModifytpnActivityForCommit for the new number.
 */
package com.calrafen.fastinfo.activity;

import android.content.Context;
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

import java.util.HashMap;
import java.util.Map;

public class SettingModifytpnActivity extends BaseActivity implements OnClickListener{
	private EditText et_verificationcode;
	private TextView tv_titileleft;
	private TextView tv_titlename;
	private ImageView iv_titleleft;
	private TextView tv_getverificationcode, tv_originaltpn;
	private ImageView iv_next;
	private LinearLayout ll_titleleft;
	/**当前手机号*/
	private String oldmobile="";
	/**
	 * Time of the last get-code tap in milliseconds, or 0 before the first tap; it drives the
	 * 10-second throttle.
	 */
	private long time;
	/**
	 * Static reference set in onCreate; getContext returns whichever instance was created last.
	 */
	static Context context=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_modifytpn);
		FIApplication.getInstance().addActivity(this);
		context=this;
		time=0;
		findViewById();
		initView();
	}
	private void findViewById(){
		tv_titileleft=(TextView)findViewById(R.id.tv_title_left);
		tv_titlename=(TextView)findViewById(R.id.tv_title_name);
		iv_titleleft=(ImageView)findViewById(R.id.iv_title_left);
		ll_titleleft=(LinearLayout)findViewById(R.id.ll_title_left);
		tv_originaltpn=(TextView)findViewById(R.id.tv_setting_modifytpn_originaltpn);
		tv_getverificationcode=(TextView)findViewById(R.id.tv_setting_modifytpn_verificationcode_fororiginaltpn);
		et_verificationcode=(EditText)findViewById(R.id.et_setting_modifytpn_verificationcode_fororiginaltpn);
		iv_next=(ImageView)findViewById(R.id.iv_setting_modifytpn_next);
	}
	private void initView(){
		tv_titileleft.setText("返回");
		tv_titlename.setText("手机号修改");
		iv_titleleft.setImageResource(R.drawable.arrow_left);
		ll_titleleft.setOnClickListener(this);
		tv_originaltpn.setText(SharedPreferencesUtil.getUserInfo(this).getMobile());
		tv_getverificationcode.setOnClickListener(this);
		iv_next.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.tv_setting_modifytpn_verificationcode_fororiginaltpn:
			// oldmobile is assigned only here, so a tap on the next image before any get-code tap
			// sends an empty mobile.
			oldmobile=tv_originaltpn.getText().toString().trim();
			if(oldmobile!=null&&!"".equals(oldmobile)){
				if(time==0){
					time=System.currentTimeMillis();
					getVC(oldmobile);
				}else {
					// A tap within 10000 ms of the previous one is refused and also restarts the
					// window: taps at 0 s, 6 s and 12 s send a code only at 0 s, because 12 s is
					// just 6 s after the refused tap.
					if(System.currentTimeMillis()-time<10000){
						ToastUtil.shortToast(SettingModifytpnActivity.this, "请您稍后再试");
						time=System.currentTimeMillis();
						break;
					}
					time=System.currentTimeMillis();
					getVC(oldmobile);
				}
			}else {
				ToastUtil.shortToast(SettingModifytpnActivity.this, "手机号为空");
			}
			break;
		case R.id.iv_setting_modifytpn_next:
			String vc=et_verificationcode.getText().toString().trim();
			if(vc!=null&&!"".equals(vc)){
				String vvcurl=UrlConstants.USER_VVC_URL;
				Map<String,String> vvcmap=new HashMap<String, String>();
				vvcmap.put("mobile", oldmobile);
				vvcmap.put("code", vc);
				requestJson(SettingModifytpnActivity.this, USER_VVC_CODE, vvcurl, vvcmap);
			}else {
				ToastUtil.shortToast(SettingModifytpnActivity.this, "验证码不能为空");
			}
			break;
		default:
			break;
		}

	}
	@Override
	public void handMessage(Message msg) {
		switch (msg.what) {
		// Each reply status gets its own toast, and any code other than 1 or 0 is reported as an
		// abnormal server response.
		case USER_GETVC_CODE:
			String getvcjson=msg.getData().getString("USER_GETVC_CODE");
			if(getvcjson!=null&&!"".equals(getvcjson)){
				int getvcstatus=JsonUtil.getIntValue(getvcjson, "code");
				if(getvcstatus==1){
					ToastUtil.shortToast(SettingModifytpnActivity.this, "获取成功,请稍等");
				}
				if(getvcstatus==0){
					ToastUtil.shortToast(SettingModifytpnActivity.this, "获取失败，请重试");
				}
				if(getvcstatus!=1&&getvcstatus!=0){
					ToastUtil.shortToast(SettingModifytpnActivity.this, "服务器返回数据异常");
				}
			}
			break;
	case USER_VVC_CODE:
		String vvcjson=msg.getData().getString("USER_VVC_CODE");
		if(vvcjson!=null&&!"".equals(vvcjson)){
			int vvcstatus=JsonUtil.getIntValue(vvcjson, "code");
			if(vvcstatus==1){
				// finish comes before startActivity so that this screen leaves the back stack, and
				// pressing back on the next screen does not return here; the intent is still
				// started.
				finish();
				Intent intent_modifytpncommit=new Intent(this,SettingModifytpnActivityForCommit.class);
				startActivity(intent_modifytpncommit);
			}
			if(vvcstatus==0){
				ToastUtil.shortToast(SettingModifytpnActivity.this, "验证码错误"+JsonUtil.getStrValue(vvcjson, "message"));
			}
			if(vvcstatus!=1&&vvcstatus!=0){
				ToastUtil.shortToast(SettingModifytpnActivity.this, "服务器返回数据异常");
			}
		}
		break;
	default:
		break;
		}
		
	}
	/**
	 * Posts the mobile with type "2" to the code-request URL; SettingModifytpnActivityForCommit
	 * sends type "1" for the new number. The map is Object-valued, unlike the String maps used for
	 * verification.
	 */
	private void getVC(String mobile){
		String getvcurl=UrlConstants.USER_GETVC_URL;
		Map<String,Object> getvcMap=new HashMap<String, Object>();
		getvcMap.put("mobile", mobile);
		getvcMap.put("type", "2");
		requestJson(SettingModifytpnActivity.this, USER_GETVC_CODE, getvcurl, getvcMap);
	}

	/**
	 * Returns the static context, which is null until onCreate has run at least once.
	 */
	public static Context getContext() {		
		return context;
	}

}
