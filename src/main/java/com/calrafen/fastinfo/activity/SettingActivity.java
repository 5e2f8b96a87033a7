/*
 * Settings screen that shows three saved switches (receive push, voice reminder, vibration
 * reminder), the current cache size, and rows that open other screens. Ticking a checkbox only
 * changes what is shown; the saved values change only when the title-right button is tapped. That
 * tap writes all three flags to SharedPreferences, stops or resumes JPush, registers a JPush
 * notification builder for the chosen sound/vibration mix, and posts the chosen style to the
 * server. handMessage then turns the server's code into a toast. Cache clearing sums three
 * folders, asks for confirmation, deletes them and shows the new total.
 */
package com.calrafen.fastinfo.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.AlertDialogUtil;
import com.calrafen.fastinfo.util.DataCleanManager;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的-设置
 * 
 */
public class SettingActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {
	
	private ImageView iv_title_left;
	private TextView tv_title_left;
	private TextView tv_title_name;
	private LinearLayout ll_title_left;
	private LinearLayout ll_modifytpn;
	private LinearLayout ll_modifypwd;
	private LinearLayout llintroduce;
	private LinearLayout ll_clearcache;
	private LinearLayout ll_aboutus;
	private LinearLayout ll_feedback;
	private CheckBox cb_receivepushmsg;
	private CheckBox cb_vibrationremind;
	private CheckBox cb_voiceremind;
	private TextView tv_cache;
	/**
	 * These two dividers and the voice and vibration rows are shown or hidden together, following
	 * the receive-push checkbox.
	 */
	private LinearLayout lldivibetpushandvoice;
	private LinearLayout lldivibetvoiceandvibration;
	private LinearLayout llvibration;
	private LinearLayout llvoic;
	private TextView tv_title_right;
	/**
	 * One dialog instance is reused by every prompt on this screen: login required, no cache, and
	 * confirm delete.
	 */
	private AlertDialog mAlertDialog;//弹出框
	//极光推送
	private JPushInterface jPushInterface;
	//极光推送通知栏样式
	private BasicPushNotificationBuilder basicPushNotificationBuilder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		// Adds this activity to the application's activity list.
		FIApplication.getInstance().addActivity(SettingActivity.this);
		//初始化UI控件
		findViewById();
		// Must run after findViewById(), because it dereferences every field that method assigns.
		initView(); 
	}
	
	private void findViewById() {
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_left = (TextView) findViewById(R.id.tv_title_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		ll_title_left = (LinearLayout) findViewById(R.id.ll_title_left);
		ll_modifytpn = (LinearLayout) findViewById(R.id.ll_setting_modifytpn);
		ll_modifypwd = (LinearLayout) findViewById(R.id.ll_setting_modifypwd);
		ll_clearcache = (LinearLayout) findViewById(R.id.ll_setting_clearcache);
		ll_aboutus = (LinearLayout) findViewById(R.id.ll_setting_aboutus);
		ll_feedback = (LinearLayout) findViewById(R.id.ll_setting_feedback);
		cb_receivepushmsg = (CheckBox) findViewById(R.id.cb_setting_receivepushmsg);
		cb_vibrationremind = (CheckBox) findViewById(R.id.cb_setting_vibrationremind);
		cb_voiceremind = (CheckBox) findViewById(R.id.cb_setting_voiceremind);
		tv_cache = (TextView) findViewById(R.id.tv_setting_cache);
		tv_title_right=(TextView) findViewById(R.id.tv_title_right);
		lldivibetpushandvoice=(LinearLayout) findViewById(R.id.ll_divider_betweenpushandvoice);
		lldivibetvoiceandvibration=(LinearLayout) findViewById(R.id.ll_divider_betweenvoiceandvibration);
		llvoic=(LinearLayout)findViewById(R.id.ll_setting_voice);
		llvibration=(LinearLayout)findViewById(R.id.ll_setting_vibration);
		llintroduce = (LinearLayout) findViewById(R.id.ll_setting_introduce);
	}

	private void initView() {
		iv_title_left.setImageResource(R.drawable.arrow_left);
		tv_title_left.setText("返回");
		tv_title_name.setText("设置");
		ll_title_left.setOnClickListener(this);
		cb_receivepushmsg.setChecked(SharedPreferencesUtil.getIsReceivePushMessage(this));
		cb_vibrationremind.setChecked(SharedPreferencesUtil.getIsOpenVibrationReminder(this));
		cb_voiceremind.setChecked(SharedPreferencesUtil.getIsOpenVoiceReminder(this));
		ll_aboutus.setOnClickListener(this);
		ll_clearcache.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);
		ll_modifypwd.setOnClickListener(this);
		ll_modifytpn.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		llintroduce.setOnClickListener(this);
		// Computed once when the screen opens; after that it is refreshed only when a cache clear
		// is confirmed.
		tv_cache.setText(DataCleanManager.getFormatSize(getCaChe()));
		mAlertDialog = new AlertDialog.Builder(this).create();
		//初始推送
		jPushInterface =new JPushInterface();
		basicPushNotificationBuilder =new BasicPushNotificationBuilder(this);
		// The listener is attached only after the initial setChecked calls, so the hiding that
		// onCheckedChanged would do for a saved "off" state is repeated by hand just below.
		cb_receivepushmsg.setOnCheckedChangeListener(this);
		if(!SharedPreferencesUtil.getIsReceivePushMessage(this)){//当保存的状态是否接收推送为关闭时执行
			lldivibetpushandvoice.setVisibility(View.GONE);
			lldivibetvoiceandvibration.setVisibility(View.GONE);
			llvibration.setVisibility(View.GONE);
			llvoic.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 获取缓存大小
	 * @return
	 */
	private long getCaChe(){
		// Each part starts at 0 and the try block fills them in order, so an exception keeps
		// whatever was already summed. For example, 2048 bytes of internal cache followed by a
		// failure on external storage returns 2048.
		long incache=0;
		long outcache=0;
		long appointcache=0;
		try {
			incache=DataCleanManager.getFolderSize(getApplicationContext().getCacheDir());
			// Both external parts are counted only when external storage is mounted; otherwise
			// they stay 0.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				outcache=DataCleanManager.getFolderSize(getApplicationContext().getExternalCacheDir());
				File appointfile=new File(Environment.getExternalStorageDirectory()+"/android/data/com/xinerkuaifei/");
				appointcache=DataCleanManager.getFolderSize(appointfile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return incache+outcache+appointcache;
	}

	@Override
	public void handMessage(Message msg) {
		// The reply is read under the key USER_MODIFYPUSHSTYLE_CODE, and msg.what is not checked.
		// A null, blank or "[]" reply shows nothing.
		String modifypushstylejson = msg.getData().getString("USER_MODIFYPUSHSTYLE_CODE");
		if(null!=modifypushstylejson && !modifypushstylejson.trim().equals("") && !modifypushstylejson.trim().equals("[]")){
			int code = JsonUtil.getIntValue(modifypushstylejson, "code");
			System.out.println("code ========="+code);
			System.out.println("修改推送状态返回的============"+modifypushstylejson);
			// Only codes 1 and 0 produce a toast; any other code is silent.
			if(code==1){
				ToastUtil.shortToast(this, "保存成功");
			}
			if(code==0){
				ToastUtil.shortToast(this, "保存失败");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
			
		case R.id.tv_title_right://完成
			// If push is wanted, it is resumed only when JPush reports it stopped; if not wanted,
			// it is stopped. The flag is saved in both cases.
			if(cb_receivepushmsg.isChecked() ){
				if(JPushInterface.isPushStopped(getApplicationContext())){
					JPushInterface.resumePush(getApplicationContext());
				}
				SharedPreferencesUtil.saveIsReceivePushMessage(SettingActivity.this, true);
			}else{
				JPushInterface.stopPush(getApplicationContext());
				SharedPreferencesUtil.saveIsReceivePushMessage(SettingActivity.this, false);
			}
			
			if(cb_voiceremind.isChecked() ){
				SharedPreferencesUtil.saveIsOpenVoiceReminder(SettingActivity.this, true);
			}else{
				SharedPreferencesUtil.saveIsOpenVoiceReminder(SettingActivity.this, false);
			}
			
			if(cb_vibrationremind.isChecked() ){
				SharedPreferencesUtil.saveIsOpenVibrationReminder(SettingActivity.this, true);
			}else{
				SharedPreferencesUtil.saveIsOpenVibrationReminder(SettingActivity.this, false);
			}
			
			//修改推送状态
			String modifypushstyleurl  = UrlConstants.USER_MODIFYPUSHSTYLE_URL;
			// The request carries uid and token from the stored user info, plus a "style" value
			// derived from the two reminder checkboxes below.
			Map<String, String> modifypushstylemap = new HashMap<String, String>();
			modifypushstylemap.put("uid", SharedPreferencesUtil.getUserInfo(this).getUid());
			modifypushstylemap.put("token", SharedPreferencesUtil.getUserInfo(this).getToken());
			// Exactly one of these four conditions matches, so "style" is always set, from "0" to
			// "3". Only the both-on case ("0") registers no builder. With push turned off, both
			// boxes have been unchecked, so the style sent is "3".
			if(cb_voiceremind.isChecked() && cb_vibrationremind.isChecked()){
				modifypushstylemap.put("style", "0");//响铃震动
			}
			if(cb_voiceremind.isChecked() && !cb_vibrationremind.isChecked()){
				modifypushstylemap.put("style", "1");//响铃
				// 定制通知栏
				basicPushNotificationBuilder.statusBarDrawable = 
						        R.drawable.ic_launcher;
				basicPushNotificationBuilder.notificationFlags = 
				        Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
				basicPushNotificationBuilder.notificationDefaults = 
				        Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;  //设置为铃声和闪光
				// The builder id matches the style number: 1 means sound plus lights.
				JPushInterface.setPushNotificationBuilder(1, basicPushNotificationBuilder);
			}
			if(!cb_voiceremind.isChecked() && cb_vibrationremind.isChecked()){
				modifypushstylemap.put("style", "2");//震动
				// 定制通知栏
				basicPushNotificationBuilder.statusBarDrawable = 
						        R.drawable.ic_launcher;
				basicPushNotificationBuilder.notificationFlags = 
				        Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
				basicPushNotificationBuilder.notificationDefaults = 
				        Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  //设置为震动和闪光
				// Builder id 2 means vibration plus lights.
				JPushInterface.setPushNotificationBuilder(2, basicPushNotificationBuilder);
			}
			if(!cb_voiceremind.isChecked() && !cb_vibrationremind.isChecked()){
				modifypushstylemap.put("style", "3");//无提示
				// 定制通知栏
				basicPushNotificationBuilder.statusBarDrawable = 
						        R.drawable.ic_launcher;
				basicPushNotificationBuilder.notificationFlags = 
				        Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
				basicPushNotificationBuilder.notificationDefaults = 
				        Notification.DEFAULT_LIGHTS;  //设置为闪光
				// Builder id 3 means lights only; the notification has no sound or vibration.
				JPushInterface.setPushNotificationBuilder(3, basicPushNotificationBuilder);
			}
			// handMessage reads the reply under the matching USER_MODIFYPUSHSTYLE_CODE key.
			requestJson(this, USER_MODIFYPUSHSTYLE_CODE,modifypushstyleurl,modifypushstylemap);
			break;
			
		case R.id.ll_setting_modifytpn://修改手机号
			// Both account rows open their screen only when the stored login tag is true;
			// otherwise they show the one-button "please log in" dialog.
			if(SharedPreferencesUtil.getLoginTag(this)){
				Intent intent_modifytpn = new Intent(this,SettingModifytpnActivity.class);
				startActivity(intent_modifytpn);
			}else{
				AlertDialogUtil.showForOneButton(mAlertDialog, "请先登录");
			}
			break;
			
		case R.id.ll_setting_modifypwd://修改密码
			if(SharedPreferencesUtil.getLoginTag(this)){
				Intent intent_modifypwd = new Intent(this,SettingModifyPwd.class);
				startActivity(intent_modifypwd);
			}else{
				AlertDialogUtil.showForOneButton(mAlertDialog, "请先登录");
			}
			break;
			
		case R.id.ll_setting_clearcache://清空缓存
			// The size is measured again at tap time, so the check reflects the current folders
			// rather than the value shown on screen.
			if(getCaChe()==0){
				AlertDialogUtil.showForOneButton(mAlertDialog, "暂无缓存数据！");
			}else{
				// Nothing is deleted unless the confirm button in the dialog is pressed; the
				// dialog is dismissed before deleting starts.
				AlertDialogUtil.showForTwoButton(mAlertDialog, "确定删除缓存数据吗？", 1, new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						DataCleanManager.cleanInternalCache(SettingActivity.this);
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							DataCleanManager.cleanExternalCache(SettingActivity.this);
							// Only the image and avatar subfolders of the fixed external folder
							// are cleared, although getCaChe counts that whole folder.
							DataCleanManager.cleanCustomCache(Environment.getExternalStorageDirectory()+
									"/android/data/com/xinerkuaifei/image/");
							DataCleanManager.cleanCustomCache(Environment.getExternalStorageDirectory()+
									"/android/data/com/xinerkuaifei/avatar/");
						}
						// The shown total is recomputed from disk after deleting, so anything left
						// behind is still counted.
						tv_cache.setText(DataCleanManager.getFormatSize(getCaChe()));
					}
				});
			}
			break;
			
		case R.id.ll_setting_aboutus://关于我们
			Intent intent_aboutus = new Intent(this,SettingAboutUs.class);
			startActivity(intent_aboutus);
			break;
			
		case R.id.ll_setting_feedback://意见反馈
			Intent intent_feedback = new Intent(this,SettingFeedbackActivity.class);
			startActivity(intent_feedback);			
			break;
		case R.id.ll_setting_introduce://使用指南
			Intent intent = new Intent(this,GuiderActivity.class);
			startActivity(intent);			
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_setting_receivepushmsg:
			// Turning push on restores the last saved voice and vibration values, not ones ticked
			// before push was turned off. Turning it off unchecks both boxes and makes them
			// unclickable, so a save in that state sends false, false and style "3".
			if (isChecked) {
				System.out.println("打开");
				lldivibetpushandvoice.setVisibility(View.VISIBLE);
				lldivibetvoiceandvibration.setVisibility(View.VISIBLE);
				llvibration.setVisibility(View.VISIBLE);
				llvoic.setVisibility(View.VISIBLE);
				cb_vibrationremind.setChecked(SharedPreferencesUtil.getIsOpenVibrationReminder(this));
				cb_voiceremind.setChecked(SharedPreferencesUtil.getIsOpenVoiceReminder(this));
				cb_vibrationremind.setClickable(true);
				cb_voiceremind.setClickable(true);
			} else {
				System.out.println("关闭");
				cb_vibrationremind.setChecked(false);
				cb_voiceremind.setChecked(false);
				cb_vibrationremind.setClickable(false);
				cb_voiceremind.setClickable(false);
				
				lldivibetpushandvoice.setVisibility(View.GONE);
				lldivibetvoiceandvibration.setVisibility(View.GONE);
				llvibration.setVisibility(View.GONE);
				llvoic.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}
	
}
