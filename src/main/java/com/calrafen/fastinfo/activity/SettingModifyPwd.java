/*
 * Lets a signed-in user change their password through two server round trips. A tap on the save
 * image checks locally that all three fields are filled and that the new and confirmation entries
 * match, then vOldPwd posts the old password. handMessage receives each reply by its request code,
 * and when the old-password check returns code 1, modifyPwd posts the new one. A code 1 reply to
 * that second request shows a toast and closes the screen, and a code 0 reply to either request
 * shows the server's message.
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
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class SettingModifyPwd extends BaseActivity implements OnClickListener{
	private ImageView iv_save;
	private LinearLayout ll_titleleft;
	private EditText et_originalpwd,et_newpwd,et_confirpwd;
	private TextView tv_titleleft;
	private TextView tv_titlename;
	private ImageView iv_titleleft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_modifypwd);
		FIApplication.getInstance().addActivity(this);
		// findViewById must run before initView, because initView sets text and listeners on the
		// views it looks up.
		findViewById();
		initView();
	}
	private void findViewById(){
		tv_titleleft=(TextView)findViewById(R.id.tv_title_left);
		tv_titlename=(TextView)findViewById(R.id.tv_title_name);
		iv_titleleft=(ImageView)findViewById(R.id.iv_title_left);
		iv_save=(ImageView)findViewById(R.id.iv_setting_modifypwd_save);
		ll_titleleft=(LinearLayout)findViewById(R.id.ll_title_left);
		et_confirpwd=(EditText)findViewById(R.id.et_setting_modifypwd_confirm);
		et_newpwd=(EditText)findViewById(R.id.et_setting_modifypwd_newpwd);
		et_originalpwd=(EditText)findViewById(R.id.et_setting_modifypwd_originalpwd);
	}
	private void initView(){
		tv_titleleft.setText("返回");
		tv_titlename.setText("修改密码");
		ll_titleleft.setOnClickListener(this);
		iv_save.setOnClickListener(this);
		iv_titleleft.setImageResource(R.drawable.arrow_left);
	}
	/**
	 * First step: sends the stored uid and token with the typed old password, and handMessage
	 * handles the reply tagged USER_V_OLDPWD_CODE.
	 */
	private void vOldPwd(String oldpwd){
			String voldpwdurl=UrlConstants.USER_V_OLDPWD_URL;
			Map<String,String> voldpwdmap=new HashMap<String, String>();
			voldpwdmap.put("uid", SharedPreferencesUtil.getUserInfo(this).getUid());
			voldpwdmap.put("token", SharedPreferencesUtil.getUserInfo(this).getToken());
			voldpwdmap.put("pwd", oldpwd);
			requestJson(this, USER_V_OLDPWD_CODE, voldpwdurl, voldpwdmap);
	}
	/**
	 * Second step, reached only from a code 1 reply to vOldPwd; it carries the same uid and token
	 * with the new password.
	 */
	private void modifyPwd(String newpwd){
		String modifypwdurl=UrlConstants.USER_MODIFYPWD_URL;
		Map<String,String> modifypwdmap=new HashMap<String, String>();
		modifypwdmap.put("uid", SharedPreferencesUtil.getUserInfo(this).getUid());
		modifypwdmap.put("token", SharedPreferencesUtil.getUserInfo(this).getToken());
		modifypwdmap.put("pwd", newpwd);
		requestJson(this, USER_MODIFYPWD_CODE, modifypwdurl, modifypwdmap);
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_title_left:
					finish();
					break;
			case R.id.iv_setting_modifypwd_save:
				// Each field is trimmed, so a value made only of spaces counts as empty and gets
				// that field's prompt toast.
				final String oldpwd=et_originalpwd.getText().toString().trim();
				final String newpwd=et_newpwd.getText().toString().trim();
				String confirmpwd=et_confirpwd.getText().toString().trim();
				// Checks run in field order and only the first failing one shows a toast; for
				// example, old "a", new "b" and confirm "c" pass the three empty checks and stop
				// at the mismatch.
				if(oldpwd!=null&&!"".equals(oldpwd)){
					if(newpwd!=null&&!"".equals(newpwd)){
						if(confirmpwd!=null&&!"".equals(confirmpwd)){
							if(newpwd.equals(confirmpwd)){
								vOldPwd(oldpwd);

							}else {
								ToastUtil.shortToast(this, "两次输入的密码不一致");
							}	
						}else {
							ToastUtil.shortToast(this, "请确认新密码");
						}
					}else {
						ToastUtil.shortToast(this, "请输入新密码");
					}
				}else {
					ToastUtil.shortToast(this, "请输入原密码");
				}
				break;
			default:
				break;
			}		
	}

	@Override
	public void handMessage(Message msg) {
		switch (msg.what) {
		case USER_V_OLDPWD_CODE:
			// The reply JSON is in the message data under a key spelled like the request code; a
			// null or empty string is ignored with no toast.
			String voldpwdjson=msg.getData().getString("USER_V_OLDPWD_CODE");
			if(voldpwdjson!=null&&!"".equals(voldpwdjson)){
				System.out.println("验证老密码返回的json数据"+voldpwdjson);
				int voldpwdstatus=JsonUtil.getIntValue(voldpwdjson, "code");
				System.out.println("验证老密码返回的code"+voldpwdstatus);
				if(voldpwdstatus==1){
					// The new password is read again from the field here instead of being kept
					// from the tap, so the value sent is whatever the field holds when the reply
					// arrives.
					modifyPwd(et_newpwd.getText().toString().trim());
				}
				// Codes other than 1 and 0 match neither check and leave the screen silent.
				if(voldpwdstatus==0){
					ToastUtil.shortToast(this, JsonUtil.getStrValue(voldpwdjson, "message"));
				}
			}
			break;
	case USER_MODIFYPWD_CODE:
		String modifypwdjson=msg.getData().getString("USER_MODIFYPWD_CODE");
		if(modifypwdjson!=null&&!"".equals(modifypwdjson)){
			System.out.println("修改密码返回的json数据"+modifypwdjson);
			int modifypwdstatus=JsonUtil.getIntValue(modifypwdjson, "code");
			System.out.println("修改密码返回的code"+modifypwdstatus);
			if(modifypwdstatus==1){
				ToastUtil.shortToast(this, "修改成功");
				// finish runs only on success, so after a failure the user stays on the form with
				// their entries intact.
				finish();
			}
			if(modifypwdstatus==0){
				ToastUtil.shortToast(this, JsonUtil.getStrValue(modifypwdjson, "message"));
			}
		}
		break;
	default:
		break;
		}

	}
}
