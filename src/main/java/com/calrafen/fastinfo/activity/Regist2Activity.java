/*
 * Collects optional profile details (nickname, avatar, age, sex, birthday and life, work and
 * activity addresses) and submits them to the registration URL with the phone number and password
 * passed in by the launching Intent. One onClick switch handles every tap. Age, sex and birthday
 * are edited in AlertDialogs, and addresses come back from ChooseAddressActivity. The avatar goes
 * from camera or gallery to a crop step and ends as a JPEG under dic that becomes avaFile. Either
 * the skip button or the confirm button sends the registration request; handMessage then reads the
 * reply and, on code 1, logs in with the same credentials, stores the returned profile in
 * SharedPreferences and calls FIApplication's finishActivity.
 */
package com.calrafen.fastinfo.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.net.ImageLoader;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.ImageTools;
import com.calrafen.fastinfo.util.JsonCacheUtil;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.MetricsUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;
import com.calrafen.fastinfo.view.CircularImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so initView can register this one instance on every clickable view;
 * onClick tells them apart by view id.
 */
public class Regist2Activity extends BaseActivity implements OnClickListener {

	private TextView tvtitlename;
	private TextView tvtitleleft;
	private ImageView ivtitleleft;
	private CircularImage ciavatar;
	private ImageView ivok;
	private LinearLayout lltitleleft;
	private LinearLayout lllife;
	private LinearLayout llwork;
	private LinearLayout llactive;
	private TextView etlife;
	private TextView etwork;
	private EditText etnickname;
	private TextView etactive;
	/**
	 * Filled from the launching Intent in initView and used for both the registration request and
	 * the follow-up login, so both calls carry the same credentials.
	 */
	private String telnum = "";
	private String pwd = "";

	/**
	 * Addresses and coordinates start empty and change only on a ChooseAddressActivity result with
	 * code 1, so the confirm request sends empty strings for any address the user never picked.
	 */
	private String lifelat = "";
	private String lifelng = "";
	private String worklat = "";
	private String worklng = "";
	private String activelat = "";
	private String activelng = "";
	/**
	 * Set only after a crop returns RESULT_OK; when non-null, the confirm button sends a multipart
	 * upload with this file under the key file instead of a plain JSON request.
	 */
	private File avaFile = null;
	private RelativeLayout rlanimlayout;
	private Button bttakepicture;
	private Button btsystempicture;
	private Button btcancelpicture;
	private RelativeLayout rlmethodchoosephoto;
	private Uri mphotoUri;
	/**
	 * Cropped avatar shown in ciavatar; onDestroy recycles it and clears the reference.
	 */
	private Bitmap avatarBitmap;
	private JPushInterface jPushInterface;
	private TextView tvage;
	private TextView tvbirthday;
	private TextView tvsex;
	private DatePicker dp;
	private NumberPicker npage;
	/**
	 * Shared by the age, sex and birthday dialogs; each case replaces it, and the OK listeners
	 * dismiss whichever dialog was opened last.
	 */
	private AlertDialog malertdialog;
	private LinearLayout llage;
	private LinearLayout llbirthday;
	private LinearLayout llsex;
	private CheckBox cbman;
	private CheckBox cbwomen;
	private LinearLayout llmodifysexman;
	private LinearLayout llmodifysexwomen;
	private LinearLayout llmodifybirth;
	private LinearLayout llmodifyageok;
	private LinearLayout llnickname;
	private TextView tvtitleright;
	private JsonCacheUtil util;

	private String photoImagePath = "";
	private String lifeaddress = "";
	private String workaddress = "";
	private String activeaddress = "";

	// 拍照
	protected static final int TAKE_PHOTO = 101;
	// 从相册选择
	protected static final int SELECT_PHOTO = 201;
	// 剪切
	protected static final int CROP_PHOTO = 301;
	/**
	 * Working folder for the camera capture img_head.jpg and the cropped avatar
	 * img_head_test_.jpg; the camera branch of onClick creates it when missing.
	 */
	protected String dic = Environment.getExternalStorageDirectory() + "/TestImage/";
	protected String pic_name = "img_head";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restores the photo Uri written by onSaveInstanceState when the activity is recreated,
		// before super.onCreate and the rest of setup run.
		if (savedInstanceState != null) {
			String savedUri = savedInstanceState.getString("mphotoUri");
			if (savedUri != null) {
				mphotoUri = Uri.parse(savedUri);
			}
		}
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_regist2);
		// Registers this activity with the application object; after a successful login
		// handMessage calls FIApplication.getInstance().finishActivity().
		FIApplication.getInstance().addActivity(this);
		ImageLoader.getInstance(this).clearMemoryCache();

		// Must run before initView, which dereferences every view looked up here.
		findViewById();

		initView();

	}

	@Override
	protected void onDestroy() {

		if (avatarBitmap != null) {
			avatarBitmap.recycle();
			avatarBitmap = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mphotoUri != null) {
			outState.putString("mphotoUri", mphotoUri.toString());
		}
		super.onSaveInstanceState(outState);
	}

	private void findViewById() {
		tvtitlename = (TextView) findViewById(R.id.tv_title_name);
		tvtitleleft = (TextView) findViewById(R.id.tv_title_left);
		ivtitleleft = (ImageView) findViewById(R.id.iv_title_left);
		ciavatar = (CircularImage) findViewById(R.id.ci_regist_avatar);
		ivok = (ImageView) findViewById(R.id.iv_regist2_ok);
		lltitleleft = (LinearLayout) findViewById(R.id.ll_title_left);
		lllife = (LinearLayout) findViewById(R.id.ll_regist_lifearea);
		llwork = (LinearLayout) findViewById(R.id.ll_regist_workarea);
		llactive = (LinearLayout) findViewById(R.id.ll_regist_activearea);

		etlife = (TextView) findViewById(R.id.et_regist_lifearea);
		etwork = (TextView) findViewById(R.id.et_regist_workarea);
		etactive = (TextView) findViewById(R.id.et_regist_activearea);

		tvtitleright = (TextView) findViewById(R.id.tv_title_right);

		rlmethodchoosephoto = (RelativeLayout) findViewById(R.id.rl_method_choosephoto);
		// The photo-source panel is a nested layout, so its background and buttons are looked up
		// inside it rather than in the whole window.
		rlanimlayout = (RelativeLayout) rlmethodchoosephoto.findViewById(R.id.anim_layout);
		bttakepicture = (Button) rlmethodchoosephoto.findViewById(R.id.take_pictures_btn);
		btsystempicture = (Button) rlmethodchoosephoto.findViewById(R.id.system_pictures_btn);
		btcancelpicture = (Button) rlmethodchoosephoto.findViewById(R.id.cancel_pictures_btn);
		etnickname = (EditText) findViewById(R.id.et_regist_nickname);
		tvage = (TextView) findViewById(R.id.tv_regist_age);
		tvsex = (TextView) findViewById(R.id.tv_regist_sex);
		tvbirthday = (TextView) findViewById(R.id.tv_regist_birthday);
		llnickname = (LinearLayout) findViewById(R.id.ll_regist_nickname);
		llage = (LinearLayout) findViewById(R.id.ll_regist_age);
		llsex = (LinearLayout) findViewById(R.id.ll_regist_sex);
		llbirthday = (LinearLayout) findViewById(R.id.ll_regist_birthday);

	}

	private void initView() {
		tvtitlename.setText("注册");
		tvtitleright.setText("跳过");
		tvtitleleft.setText("返回");
		ivtitleleft.setImageResource(R.drawable.arrow_left);
		lltitleleft.setOnClickListener(this);
		ciavatar.setOnClickListener(this);
		ivok.setOnClickListener(this);
		lllife.setOnClickListener(this);
		llwork.setOnClickListener(this);
		llactive.setOnClickListener(this);
		tvtitleright.setOnClickListener(this);
		llnickname.setOnClickListener(this);
		llage.setOnClickListener(this);
		llsex.setOnClickListener(this);
		llbirthday.setOnClickListener(this);

		// getStringExtra returns null when the caller omitted the extra, replacing the empty
		// defaults.
		telnum = getIntent().getStringExtra("telnum");
		pwd = getIntent().getStringExtra("pwd");

		rlanimlayout.setOnClickListener(this);
		bttakepicture.setOnClickListener(this);
		btsystempicture.setOnClickListener(this);
		btcancelpicture.setOnClickListener(this);
		util = new JsonCacheUtil(this);
		jPushInterface = new JPushInterface();

	}

	/**
	 * Reads the device identifier from TelephonyManager; the requests in this class send the JPush
	 * registration id as devicetoken instead.
	 */
	private String getDeviceToken() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String deviceToken = tm.getDeviceId();
		return deviceToken;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_title_left:
			finish();
			break;

		// 跳过注册步骤
		case R.id.tv_title_right:

			// 跳过则采用电话的号码和密码
			String registurl = UrlConstants.USER_REGIST_URL;
			// Skipping registers with only mobile and pwd; the reply still goes through the
			// USER_REGIST_CODE branch of handMessage, so a skipped registration also logs in
			// afterwards.
			Map<String, String> registMap = new HashMap<String, String>();
			registMap.put("mobile", telnum);
			registMap.put("pwd", pwd);
			requestJson(this, USER_REGIST_CODE, registurl, registMap);

			break;

		case R.id.ci_regist_avatar:
			// Hides the keyboard and drops focus from the address fields before the photo-source
			// panel is shown; the panel is tagged with the avatar view it serves.
			MetricsUtil.hideSoftInput(this, etlife);
			etlife.clearFocus();
			etwork.clearFocus();
			etactive.clearFocus();

			rlmethodchoosephoto.setTag(ciavatar);
			rlmethodchoosephoto.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_regist_age:

			// The dialog is shown first and its window content then replaced with the custom
			// layout, so the picker and OK views are looked up in that window, not the activity.
			AlertDialog.Builder agebuilder = new AlertDialog.Builder(this);
			malertdialog = agebuilder.create();

			malertdialog.show();

			Window agewindow = malertdialog.getWindow();
			agewindow.setContentView(R.layout.dialog_modifyage);
			npage = (NumberPicker) agewindow.findViewById(R.id.np_modifyage);
			llmodifyageok = (LinearLayout) agewindow.findViewById(R.id.ll_modifyage_age);

			// Displayed values hold the strings 0 to 99, one per value of the 0..99 range set
			// below, so the picked value equals the label; scrolling to 25 writes 25 into tvage.
			String[] agestrings = new String[100];
			for (int i = 0; i < 100; i++) {
				agestrings[i] = i + "";
			}
			npage.setDisplayedValues(agestrings);
			npage.setMaxValue(99);
			npage.setMinValue(0);
			npage.setValue(0);

			llmodifyageok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					malertdialog.dismiss();
					tvage.setText(npage.getValue() + "");
				}
			});

			break;

		case R.id.ll_regist_sex:

			malertdialog = new AlertDialog.Builder(this).create();
			malertdialog.show();

			Window sexwindow = malertdialog.getWindow();

			sexwindow.setContentView(R.layout.dialog_modifysex);

			llmodifysexman = (LinearLayout) sexwindow.findViewById(R.id.ll_modifysex_man);
			llmodifysexwomen = (LinearLayout) sexwindow.findViewById(R.id.ll_modifysex_woman);
			cbman = (CheckBox) sexwindow.findViewById(R.id.cb_modifysex_man);
			cbwomen = (CheckBox) sexwindow.findViewById(R.id.cb_modifysex_woman);
			// Pre-checks the box matching the current text; anything other than 男, including an
			// empty field, pre-selects 女.
			String sex = tvsex.getText().toString().trim();
			if (sex.equals("男")) {
				cbman.setChecked(true);
			} else {
				cbwomen.setChecked(true);
			}

			llmodifysexman.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both branches end with the dialog closed and 男 in tvsex; the else branch
					// first flips the two checkboxes.
					if (cbman.isChecked()) {
						malertdialog.dismiss();
						tvsex.setText("男");

					} else {
						cbman.setChecked(true);
						cbwomen.setChecked(false);
						malertdialog.dismiss();
						tvsex.setText("男");
					}
				}
			});

			llmodifysexwomen.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (cbwomen.isChecked()) {
						malertdialog.dismiss();
						tvsex.setText("女");
					} else {
						cbwomen.setChecked(true);
						cbman.setChecked(false);
						malertdialog.dismiss();
						tvsex.setText("女");
					}

				}
			});

			break;

		case R.id.ll_regist_birthday:

			malertdialog = new AlertDialog.Builder(this).create();
			malertdialog.show();

			Window birthwindow = malertdialog.getWindow();

			birthwindow.setContentView(R.layout.dialog_birthday);

			dp = (DatePicker) birthwindow.findViewById(R.id.dp_modifybirth);

			// Caps the picker at the current time so no future birthday can be chosen.
			dp.setMaxDate(System.currentTimeMillis());

			llmodifybirth = (LinearLayout) birthwindow.findViewById(R.id.ll_modifybirth_save);

			llmodifybirth.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					malertdialog.dismiss();
					// DatePicker months are zero-based, hence the +1; month and day are not
					// zero-padded, so year Y, month index 0, day 5 gives Y-1-5.
					tvbirthday.setText(dp.getYear() + "-" + (dp.getMonth() + 1)
							+ "-" + dp.getDayOfMonth());
				}
			});

			break;

		case R.id.ll_regist_lifearea:

			// Request codes 4, 5 and 6 select which address slot onActivityResult fills; all three
			// open the same chooser.
			Intent intent_life = new Intent(this, ChooseAddressActivity.class);
			startActivityForResult(intent_life, 4);

			break;
		case R.id.ll_regist_workarea:
			Intent intent_work = new Intent(this, ChooseAddressActivity.class);
			startActivityForResult(intent_work, 5);
			break;
		case R.id.ll_regist_activearea:
			Intent intent_play = new Intent(this, ChooseAddressActivity.class);
			startActivityForResult(intent_play, 6);
			break;

		case R.id.iv_regist2_ok:
			String registurl2 = UrlConstants.USER_REGIST_URL;
			// Values are read from the widgets at click time, so any field the user did not set
			// goes out as whatever the widget currently shows.
			Map<String, Object> registmap2 = new HashMap<String, Object>();
			registmap2.put("mobile", telnum);
			registmap2.put("pwd", pwd);
			String nickname = etnickname.getText().toString().trim();
			String sex2 = tvsex.getText().toString().trim();
			String age = tvage.getText().toString().trim();
			String birthday = tvbirthday.getText().toString().trim();

			registmap2.put("name", nickname);
			registmap2.put("age", age);
			registmap2.put("birthday", birthday);
			// 男 -> 1, 女 -> 0
			if (sex2 != null && !sex2.equals("")) {
				// Text other than 男 or 女 leaves sex out of the request entirely.
				if (sex2.equals("男")) {
					registmap2.put("sex", "1");
				}
				if (sex2.equals("女")) {
					registmap2.put("sex", "0");
				}
			}

			// devicetoken is the JPush registration id cached in SharedPreferences; it is omitted
			// while none is stored.
			String jpushid = SharedPreferencesUtil.getJPushRegistrationID(this);

			if (jpushid != null && !jpushid.equals("")) {
				registmap2.put("devicetoken", jpushid);
			}

			registmap2.put("larea", lifeaddress);
			registmap2.put("lat", lifelat);
			registmap2.put("lng", lifelng);
			registmap2.put("garea", workaddress);
			registmap2.put("glat", worklat);
			registmap2.put("glng", worklng);
			registmap2.put("harea", activeaddress);
			registmap2.put("hlat", activelat);
			registmap2.put("hlng", activelng);

			// With a cropped avatar the same fields go out as a multipart upload, the file under
			// part name file; without one, a plain JSON request is sent.
			if (avaFile != null) {
				List<String> filekeys = new ArrayList<String>();
				filekeys.add("file");
				Map<String, List<File>> filemaps = new HashMap<String, List<File>>();
				List<File> files_file = new ArrayList<File>();
				files_file.add(avaFile);
				filemaps.put("file", files_file);
				requestUploadImages(this, USER_REGIST_CODE, registurl2, filemaps, registmap2, filekeys);
			} else {
				requestJson(this, USER_REGIST_CODE, registurl2, registmap2);
			}
			break;
		// Tapping the panel's background layout closes it, the same as the cancel button.
		case R.id.anim_layout:
			rlmethodchoosephoto.setVisibility(View.GONE);
			break;

		case R.id.cancel_pictures_btn:
			rlmethodchoosephoto.setVisibility(View.GONE);
			break;

		case R.id.take_pictures_btn:

			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// Makes sure the folder exists and replaces any old capture with a fresh empty file,
			// whose Uri tells the camera where to write.
			File f = new File(dic);
			if (!f.exists()) {
				f.mkdirs();
			}

			File f1 = new File(dic + pic_name + ".jpg");
			if (f1.exists()) {
				f1.delete();
			}
			try {
				f1.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Uri uri = Uri.fromFile(f1);

			camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(camera, TAKE_PHOTO);

			rlmethodchoosephoto.setVisibility(View.GONE);
			break;

		case R.id.system_pictures_btn:
			// Gallery pick; the returned content Uri goes straight to startPhotoZoom.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, SELECT_PHOTO);

			rlmethodchoosephoto.setVisibility(View.GONE);

			break;
		default:
			break;
		}
	}

	@Override
	public void handMessage(Message msg) {
		// Each reply arrives as a JSON string stored in the message bundle under the same name as
		// its request code.
		switch (msg.what) {
		case USER_LOGIN_CODE:
			String loginjson = msg.getData().getString("USER_LOGIN_CODE");
			if (loginjson != null && !"".equals(loginjson)) {
				// code 1 is success and 0 is failure with a server message; any other value shows
				// nothing.
				int loginstatus = JsonUtil.getIntValue(loginjson, "code");
				if (loginstatus == 1) {

					UserInfoBean uib = new UserInfoBean();
					// User fields are nested under list and the three addresses under shenghuo,
					// gongzuo and huodong, while token, uid and flag sit at the top level of the
					// reply.
					String userinfolist = JsonUtil.getStrValue(loginjson, "list");
					String lifejson = JsonUtil.getStrValue(loginjson, "shenghuo");
					String workjson = JsonUtil.getStrValue(loginjson, "gongzuo");
					String activityjson = JsonUtil.getStrValue(loginjson, "huodong");

					uib.setAge(JsonUtil.getStrValue(userinfolist, "age"));
					uib.setBirthday(JsonUtil.getStrValue(userinfolist, "birthday"));
					uib.setDevicetoken(JsonUtil.getStrValue(userinfolist, "devicetoken"));
					uib.setFace(JsonUtil.getStrValue(userinfolist, "face"));
					uib.setGetcerity(JsonUtil.getStrValue(userinfolist, "getcerity"));
					uib.setIcnum(JsonUtil.getStrValue(userinfolist, "icnum"));
					uib.setId(JsonUtil.getStrValue(userinfolist, "id"));
					uib.setImage(JsonUtil.getStrValue(userinfolist, "image"));
					uib.setMobile(JsonUtil.getStrValue(userinfolist, "mobile"));
					uib.setMoney(JsonUtil.getStrValue(userinfolist, "money"));
					uib.setName(JsonUtil.getStrValue(userinfolist, "name"));
					uib.setSendcerity(JsonUtil.getStrValue(userinfolist, "sendcerity"));
					uib.setSex(JsonUtil.getStrValue(userinfolist, "sex"));
					uib.setTime(JsonUtil.getStrValue(userinfolist, "time"));
					uib.setToken(JsonUtil.getStrValue(loginjson, "token"));
					uib.setUid(JsonUtil.getStrValue(loginjson, "uid"));
					uib.setAuthenticationFlag(JsonUtil.getStrValue(loginjson, "flag"));

					// 保存生活、工作、活动地址
					uib.setLifeAddress(JsonUtil.getStrValue(lifejson, "address"));
					uib.setLifeLng(JsonUtil.getStrValue(lifejson, "lng"));
					uib.setLifeLat(JsonUtil.getStrValue(lifejson, "lat"));

					uib.setWorkAddress(JsonUtil.getStrValue(workjson, "address"));
					uib.setWorkLng(JsonUtil.getStrValue(workjson, "lng"));
					uib.setWorkLat(JsonUtil.getStrValue(workjson, "lat"));

					uib.setActivityAddress(JsonUtil.getStrValue(activityjson, "address"));
					uib.setActivityLng(JsonUtil.getStrValue(activityjson, "lng"));
					uib.setActivityLat(JsonUtil.getStrValue(activityjson, "lat"));

					// The profile and the login flag are saved before the server message is shown
					// and finishActivity is called.
					SharedPreferencesUtil.saveUserInfo(this, uib);
					SharedPreferencesUtil.saveLoginTag(this, true);

					ToastUtil.shortToast(this, JsonUtil.getStrValue(loginjson, "message"));

					FIApplication.getInstance().finishActivity();
				} else if (loginstatus == 0) {
					ToastUtil.shortToast(this, "登录失败,请重试" + JsonUtil.getStrValue(loginjson, "message"));
				}
			} else {
				ToastUtil.shortToast(this, "服务器返回数据异常");
			}
			break;

		case USER_REGIST_CODE:
			String registjson = msg.getData().getString("USER_REGIST_CODE");
			if (registjson != null && !"".equals(registjson)) {
				System.out.println("注册返回的数据=======================" + registjson);

				// On success the same credentials log in at once, and the USER_LOGIN_CODE branch
				// above handles that reply.
				int registstatus = JsonUtil.getIntValue(registjson, "code");
				if (registstatus == 1) {
					ToastUtil.shortToast(this, JsonUtil.getStrValue(registjson, "message"));
					String loginurl = UrlConstants.USER_LOGIN_URL;
					Map<String, String> loginmap = new HashMap<String, String>();
					loginmap.put("mobile", telnum);
					loginmap.put("pwd", pwd);
					// Login reads the registration id from JPushInterface directly, not the
					// SharedPreferences copy used for registration; while it is blank no login
					// request is sent and only a toast appears.
					String deviceString = JPushInterface.getRegistrationID(this);

					if (deviceString != null && !deviceString.trim().equals("")) {
						loginmap.put("devicetoken", deviceString);
						requestJson(this, USER_LOGIN_CODE, loginurl, loginmap);
					} else {
						ToastUtil.shortToast(this, "尚未获取到极光的注册id");
					}

				} else if (registstatus == 0) {
					ToastUtil.shortToast(this, "注册失败" + JsonUtil.getStrValue(registjson, "message"));
				}
			} else {
				ToastUtil.shortToast(this, "服务器返回的数据为空");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Address codes accept resultCode 1 rather than RESULT_OK; any other result keeps the
		// previous address.
		switch (requestCode) {
		case 4:
			if (resultCode == 1) {
				lifeaddress = data.getStringExtra("address");
				lifelat = data.getStringExtra("lat");
				lifelng = data.getStringExtra("lng");
				etlife.setText(data.getStringExtra("address"));
			}

			break;
		case 5:
			if (resultCode == 1) {
				workaddress = data.getStringExtra("address");
				worklat = data.getStringExtra("lat");
				worklng = data.getStringExtra("lng");
				etwork.setText(data.getStringExtra("address"));
			}
			break;
		case 6:
			if (resultCode == 1) {
				activeaddress = data.getStringExtra("address");
				activelat = data.getStringExtra("lat");
				activelng = data.getStringExtra("lng");
				etactive.setText(data.getStringExtra("address"));
			}
			break;

		case TAKE_PHOTO:
			if (resultCode == RESULT_OK) {

				String file_path = dic + pic_name + ".jpg";
				File file = new File(file_path);
				// A zero-length file means the camera wrote nothing into the empty file created
				// before capture, so no crop starts.
				if (file.length() > 0) {
					Uri urin = Uri.fromFile(file);
					startPhotoZoom(urin, 1, 1);
				}
			}
			break;
		case SELECT_PHOTO:
			// Only data is checked here, not resultCode.
			if (data != null) {
				Uri originalUri = data.getData();
				startPhotoZoom(originalUri, 1, 1);
			}

			break;
		case CROP_PHOTO:

			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// Because the crop intent sets return-data, the cropped image comes back as a
					// Bitmap extra named data; it is shown at once and written to dic as the
					// upload copy.
					avatarBitmap = extras.getParcelable("data");

					ciavatar.setImageBitmap(avatarBitmap);
					// 上传的头像即显示的裁剪图（裁剪程序可能只返回图片数据，不写文件）
					if (avatarBitmap != null) {
						ImageTools.savePhotoToSDCard(avatarBitmap, dic, pic_name + "_test_");
					}
				}

			}
			// 裁剪完成才采用裁剪后的头像文件，取消时不变
			if (resultCode == RESULT_OK) {
				// This path matches the EXTRA_OUTPUT given to the cropper in startPhotoZoom.
				avaFile = new File(dic + pic_name + "_test_" + ".jpg");
			}
			break;
		}
	}

	/**
	 * Builds a profile-update request authorised by the uid and token of the stored user info;
	 * blank name, age, sex or birthday values are left out, and an existing avatar file turns it
	 * into a multipart upload under file.
	 */
	private void requestServer(File avatar, String name, String age, String sex, String birthday) {
		String modifyuserinfourl = UrlConstants.USER_MODIFYUSERINFO_URL;
		Map<String, String> modifyuserinfomap = new HashMap<String, String>();
		modifyuserinfomap.put("uid", SharedPreferencesUtil.getUserInfo(this).getUid());
		modifyuserinfomap.put("token", SharedPreferencesUtil.getUserInfo(this).getToken());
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

		if (avatar != null && avatar.exists()) {
			List<File> filelist = new ArrayList<File>();
			filelist.add(avatar);

			Map<String, List<File>> filemaps = new HashMap<String, List<File>>();
			filemaps.put("file", filelist);

			List<String> filekeys = new ArrayList<String>();
			filekeys.add("file");

			requestUploadImages(this, USER_MODIFYUSERINFO_CODE, modifyuserinfourl, filemaps, modifyuserinfomap, filekeys);
		} else {
			requestJson(this, USER_MODIFYUSERINFO_CODE, modifyuserinfourl, modifyuserinfomap);
		}
	}

	/**
	 * Launches the com.android.camera.action.CROP intent. aspectX and aspectY set the ratio, and
	 * outputX and outputY scale it by 100, so the 1, 1 used here gives a 100 by 100 square. The
	 * result is requested both as a returned Bitmap and as a file img_head_test_.jpg in dic, and
	 * is handled under CROP_PHOTO in onActivityResult.
	 */
	protected void startPhotoZoom(Uri uri, int aspectX, int aspectY) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 裁剪
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", aspectX * 100);
		intent.putExtra("outputY", aspectY * 100);
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		Uri uri1 = Uri.fromFile(new File(dic + pic_name + "_test_" + ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
		startActivityForResult(intent, CROP_PHOTO); // 启动裁剪程序
	}
}
