/*
 * Shows and edits the signed-in user's profile: avatar, nickname, age, sex, birthday and three
 * addresses (life, work, activity). On creation it requests the profile with the stored uid and
 * token. handMessage fills the views from the JSON reply and writes the values back into the saved
 * UserInfoBean. Each row opens a dialog or a child activity, and onActivityResult stores what
 * comes back in views or fields. The title's right icon reads the views back and sends them to the
 * modify URL, as a multipart upload when a cropped avatar file exists. A success reply updates the
 * saved face and name and then closes the screen.
 */
package com.calrafen.fastinfo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.net.ImageLoader;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.FileUtil;
import com.calrafen.fastinfo.util.ImageTools;
import com.calrafen.fastinfo.util.JsonCacheUtil;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;
import com.calrafen.fastinfo.view.CircularImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One OnClickListener, this activity, serves every clickable view and picks the action in onClick
 * by view id. Network replies come back through handMessage.
 */
public class PDActivity extends BaseActivity implements OnClickListener {

	private TextView tvtitlename;
	private ImageView ivtitleleft;
	private ImageView ivtitleright;
	/**
	 * Row containers for each profile item; tapping a row starts its editor.
	 */
	private LinearLayout llavatar, llage, llsex, llbirthday,
			lllife, llwork, llactive, lltitleleft, llmodifyageok;
	private TextView tvnickname, tvage, tvsex, tvbirthday, tvtitleleft,
			etlife, etwork, etactive;
	private CheckBox cbwomen, cbman;
	private CircularImage ciavatar;
	private DatePicker dp;
	private AlertDialog malertdialog;
	private LinearLayout llmodifysexman;
	private LinearLayout llmodifysexwomen;
	private NumberPicker npage;
	private LinearLayout llmodifybirth;
	private JsonCacheUtil util;
	private RelativeLayout rluploadingphoto;
	private RelativeLayout rlanimlayout;
	private String photoImagePath = "";
	private Button bttakephoto;
	private Button btsystemphoto;
	private Button btcanceltakephoto;
	private LinearLayout llnickname;
	/**
	 * Set only when the crop activity returns RESULT_OK. requestServer uploads it as part "file"
	 * only when it is non-null and exists on disk.
	 */
	private File avaFile = null;
	/**
	 * Local avatar cache folder, searched by initAvatar through FileUtil.checkFileIsExist;
	 * onPostExecute writes to the same path, spelled out again there.
	 */
	private String imagefolder = Environment
			.getExternalStorageDirectory()
			+ "/android/data/com/xinerkuaifei/avatar";
	/**
	 * Working folder for the camera output img_head.jpg and the crop output img_head_test_.jpg.
	 * The take-photo branch creates it when it is missing.
	 */
	protected String dic = Environment.getExternalStorageDirectory()
			+ "/TestImage/";
	protected String pic_name = "img_head";
	// 拍照，系统相册，裁剪
	protected static final int TAKE_PHOTO = 101;
	protected static final int SELECT_PHOTO = 201;
	protected static final int CROP_PHOTO = 301;
	/**
	 * Coordinates are set only by onActivityResult after ChooseAddressActivity returns. Addresses
	 * loaded in handMessage go into the saved bean, not these fields, so an address not chosen
	 * again this session has null coordinates and requestServer leaves its group out.
	 */
	private String latlife;
	private String lnglife;
	private String latwork;
	private String lngwork;
	private String lngactive;
	private String latactive;
	/**
	 * Bitmap decoded from the crop output; recycled in onDestroy to release its pixel memory.
	 */
	private Bitmap croppedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pd);
		FIApplication.getInstance().addActivity(this);
		ImageLoader.getInstance(this).clearMemoryCache();
		// 初始化控件
		findViewById();
		// 控件初始化
		initView();
		// 获取接口的数据
		getUserinfo();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onresume执行了");
	}

	@Override
	protected void onDestroy() {

		// Recycle before super.onDestroy so the cropped bitmap's memory is freed once the avatar
		// view is gone.
		if (croppedBitmap != null) {
			croppedBitmap.recycle();
			croppedBitmap = null;
		}
		super.onDestroy();
	}

	// 初始化控件
	private void findViewById() {

		tvage = (TextView) findViewById(R.id.tv_pd_age);

		tvbirthday = (TextView) findViewById(R.id.tv_pd_birthday);

		tvnickname = (TextView) findViewById(R.id.tv_pd_nickname);

		tvsex = (TextView) findViewById(R.id.tv_pd_sex);

		tvtitlename = (TextView) findViewById(R.id.tv_title_name);

		ivtitleleft = (ImageView) findViewById(R.id.iv_title_left);

		ivtitleright = (ImageView) findViewById(R.id.iv_title_right);

		ciavatar = (CircularImage) findViewById(R.id.ci_pd_avatar);

		llage = (LinearLayout) findViewById(R.id.ll_pd_age);

		llavatar = (LinearLayout) findViewById(R.id.ll_pd_avatar);

		llbirthday = (LinearLayout) findViewById(R.id.ll_pd_birthday);

		llnickname = (LinearLayout) findViewById(R.id.ll_pd_nickname);

		llsex = (LinearLayout) findViewById(R.id.ll_pd_sex);

		lltitleleft = (LinearLayout) findViewById(R.id.ll_title_left);

		tvtitleleft = (TextView) findViewById(R.id.tv_title_left);

		// The photo-source panel is one included layout, so its buttons and background are looked
		// up inside it rather than in the whole window.
		rluploadingphoto = (RelativeLayout) findViewById(R.id.rl_uploading_photo_modifyavatar);
		rlanimlayout = (RelativeLayout) rluploadingphoto
				.findViewById(R.id.anim_layout);
		bttakephoto = (Button) rluploadingphoto
				.findViewById(R.id.take_pictures_btn);
		btsystemphoto = (Button) rluploadingphoto
				.findViewById(R.id.system_pictures_btn);
		btcanceltakephoto = (Button) rluploadingphoto
				.findViewById(R.id.cancel_pictures_btn);
		// These TextViews only display addresses picked in ChooseAddressActivity; the user cannot
		// type into them.
		etlife = (TextView) findViewById(R.id.et_pd_lifearea);
		etwork = (TextView) findViewById(R.id.et_pd_workarea);
		etactive = (TextView) findViewById(R.id.et_pd_activearea);
		lllife = (LinearLayout) findViewById(R.id.ll_pd_lifearea);
		llwork = (LinearLayout) findViewById(R.id.ll_pd_workarea);
		llactive = (LinearLayout) findViewById(R.id.ll_pd_activearea);

	}

	// 控件初始化
	private void initView() {

		// Runs after findViewById, because it dereferences every bound view. Every listener is
		// this activity, and onClick routes by id.
		tvtitlename.setText("个人资料");
		ivtitleleft.setImageResource(R.drawable.arrow_left);
		tvtitleleft.setText("返回");
		ivtitleright.setImageResource(R.drawable.modify);
		ivtitleright.setOnClickListener(this);
		llage.setOnClickListener(this);
		llavatar.setOnClickListener(this);
		llbirthday.setOnClickListener(this);
		llnickname.setOnClickListener(this);
		llsex.setOnClickListener(this);
		lltitleleft.setOnClickListener(this);
		rlanimlayout.setOnClickListener(this);
		bttakephoto.setOnClickListener(this);
		btsystemphoto.setOnClickListener(this);
		btcanceltakephoto.setOnClickListener(this);
		lllife.setOnClickListener(this);
		llwork.setOnClickListener(this);
		llactive.setOnClickListener(this);
		util = new JsonCacheUtil(this);
	}

	private void getUserinfo() {
		// Reads uid and token from SharedPreferences on each call. The reply arrives in
		// handMessage as message USER_USERINFO_CODE, under a bundle key of the same name.
		String getuserinfourl = UrlConstants.USER_USERINFO_URL;
		Map<String, String> getuserinfomap = new HashMap<String, String>();
		System.out.println(SharedPreferencesUtil.getUserInfo(this).getUid());
		getuserinfomap.put("uid", SharedPreferencesUtil.getUserInfo(this)
				.getUid());
		getuserinfomap.put("token", SharedPreferencesUtil.getUserInfo(this)
				.getToken());
		requestJson(this, USER_USERINFO_CODE, getuserinfourl, getuserinfomap);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Age, sex and birthday edits only change the displayed text. Nothing is sent until the
		// title's right icon is tapped.
		switch (v.getId()) {

		case R.id.ll_title_left:
			finish();
			break;
		case R.id.ll_pd_avatar:

			// The panel hides again on a tap on its background, on cancel, or right after the
			// camera or gallery is launched.
			rluploadingphoto.setVisibility(View.VISIBLE);

			break;
		case R.id.ll_pd_nickname:
			// The current nickname is passed in. The result is accepted only with resultCode 7 and
			// a "nickname" extra.
			Intent intent_nickname = new Intent(this, NicknameActivity.class);
			intent_nickname.putExtra("nickname", tvnickname.getText().toString()
					.trim());
			startActivityForResult(intent_nickname, 7);
			break;
		case R.id.ll_pd_age:
			// The custom layout is set on the dialog's window after show(), so its views must be
			// found through that window, not the activity.
			malertdialog = new AlertDialog.Builder(this).create();
			malertdialog.show();
			Window agewindow = malertdialog.getWindow();
			agewindow.setContentView(R.layout.dialog_modifyage);
			npage = (NumberPicker) agewindow.findViewById(R.id.np_modifyage);
			llmodifyageok = (LinearLayout) agewindow
					.findViewById(R.id.ll_modifyage_age);
			// NumberPicker needs at least max - min + 1 displayed values. The 100 strings "0" to
			// "99" match the range 0 to 99, so value 25 shows "25".
			String[] agestrings = new String[100];
			for (int i = 0; i < 100; i++) {
				agestrings[i] = i + "";
			}

			npage.setDisplayedValues(agestrings);

			npage.setMaxValue(99);
			npage.setMinValue(0);

			// 未设置年龄（或不是数字）时保持默认值
			String savedAge = SharedPreferencesUtil.getUserInfo(this).getAge();
			// Takes the stored age, not the one on screen. For example, " 30 " trims to "30",
			// matches, and selects 30; null, empty or "abc" keeps the picker's default.
			if (savedAge != null && savedAge.trim().matches("\\d+")) {
				npage.setValue(Integer.parseInt(savedAge.trim()));
			}

			llmodifyageok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					malertdialog.dismiss();
					// Updates only the label; the new age is sent when the profile is saved.
					tvage.setText(npage.getValue() + "");
				}
			});

			break;

		case R.id.ll_pd_sex:
			malertdialog = new AlertDialog.Builder(this).create();
			malertdialog.show();
			Window sexwindow = malertdialog.getWindow();
			sexwindow.setContentView(R.layout.dialog_modifysex);
			llmodifysexman = (LinearLayout) sexwindow
					.findViewById(R.id.ll_modifysex_man);
			llmodifysexwomen = (LinearLayout) sexwindow
					.findViewById(R.id.ll_modifysex_woman);
			cbman = (CheckBox) sexwindow.findViewById(R.id.cb_modifysex_man);
			cbwomen = (CheckBox) sexwindow
					.findViewById(R.id.cb_modifysex_woman);
			// Any text other than "男", including an empty label or the prompt text, preselects the
			// woman checkbox.
			if (tvsex.getText().toString().trim().equals("男")) {
				cbman.setChecked(true);
			} else {
				cbwomen.setChecked(true);

			}

			llmodifysexman.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Both branches end the same way: man checked, dialog closed, label "男". The
					// else branch first syncs the two checkboxes.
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
		case R.id.ll_pd_birthday:
			malertdialog = new AlertDialog.Builder(this).create();
			malertdialog.show();
			Window birthwindow = malertdialog.getWindow();
			birthwindow.setContentView(R.layout.dialog_birthday);
			dp = (DatePicker) birthwindow.findViewById(R.id.dp_modifybirth);
			// 设置最大日期不超过当前
			dp.setMaxDate(System.currentTimeMillis());
			llmodifybirth = (LinearLayout) birthwindow
					.findViewById(R.id.ll_modifybirth_save);

			llmodifybirth.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					malertdialog.dismiss();
					// DatePicker months run from 0, hence the + 1, and there is no zero padding.
					// For example, 5 March 1990 gives "1990-3-5".
					tvbirthday.setText(dp.getYear() + "-" + (dp.getMonth() + 1)
							+ "-" + dp.getDayOfMonth());
				}
			});

			break;

		case R.id.ll_pd_lifearea:
			// 获取生活地址
			Intent intent_life = new Intent(this, ChooseAddressActivity.class);
			startActivityForResult(intent_life, 4);
			break;
		case R.id.ll_pd_workarea:

			// 获取工作地址
			Intent intent_work = new Intent(this, ChooseAddressActivity.class);
			startActivityForResult(intent_work, 5);

			break;
		case R.id.ll_pd_activearea:
			// 获取活动地址
			Intent intent_play = new Intent(this, ChooseAddressActivity.class);
			startActivityForResult(intent_play, 6);
			break;

		case R.id.iv_title_right:
			// ---------------------------修改个人信息start-------------------------------------
			String lifeaddress = etlife.getText().toString().trim();
			String workaddress = etwork.getText().toString().trim();
			String activeaddress = etactive.getText().toString().trim();
			String nickname = tvnickname.getText().toString().trim();
			String age = tvage.getText().toString().trim();
			String sex = tvsex.getText().toString().trim();
			String birthday = tvbirthday.getText().toString().trim();
			String sexid = "";
			if (sex.equals("男")) {
				sexid = "1";
			}
			if (sex.equals("女")) {
				sexid = "0";
			}
			requestServer(avaFile, nickname, age, sexid, birthday,
					lifeaddress, latlife, lnglife, workaddress, latwork,
					lngwork, activeaddress, latactive, lngactive);

			// ---------------------------修改个人信息end----------------------------------------
			break;
		case R.id.anim_layout:
			rluploadingphoto.setVisibility(View.GONE);
			break;
		case R.id.cancel_pictures_btn:
			rluploadingphoto.setVisibility(View.GONE);

			break;
		case R.id.take_pictures_btn:
			// Makes sure the folder exists, deletes the old capture and creates an empty file for
			// the camera to write through EXTRA_OUTPUT. TAKE_PHOTO later checks file length > 0,
			// so an untouched empty file is treated as no photo.
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File f = new File(dic);

			if (!f.exists()) {
				f.mkdirs();
			}

			f = new File(dic + pic_name + ".jpg");

			if (f.exists()) {
				f.delete();
			}

			try {
				f.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			Uri uri = Uri.fromFile(f);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			startActivityForResult(camera, TAKE_PHOTO);
			rluploadingphoto.setVisibility(View.GONE);

			break;
		case R.id.system_pictures_btn:
			// The gallery returns the chosen image's content Uri in data.getData(), which goes
			// straight to cropping.
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, SELECT_PHOTO);
			rluploadingphoto.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	// 访问接口修改个人信息
	private void requestServer(File avatar, String name, String age,
			String sex, String birthday, String lifeaddress, String lifelat,
			String lifelng, String workaddress, String worklat, String worklng,
			String activeaddress, String activelat, String activelng) {

		// uid and token are always sent. Each other field is added only when non-null and
		// non-empty, so blank values are left out of the request rather than sent empty.
		String modifyuserinfourl = UrlConstants.USER_MODIFYUSERINFO_URL;
		Map<String, String> modifyuserinfomap = new HashMap<String, String>();

		modifyuserinfomap.put("uid", SharedPreferencesUtil.getUserInfo(this)
				.getUid());
		modifyuserinfomap.put("token", SharedPreferencesUtil
				.getUserInfo(this).getToken());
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
		// An address group is added only when its text, lat and lng are all non-blank. For
		// example, a life address with a null lat drops larea, lat and lng together.
		if (lifeaddress != null && !lifeaddress.trim().equals("")
				&& lifelat != null && !lifelat.trim().equals("")
				&& lifelng != null && !lifelng.trim().equals("")) {

			modifyuserinfomap.put("larea", lifeaddress);
			modifyuserinfomap.put("lat", lifelat);
			modifyuserinfomap.put("lng", lifelng);
		}
		if (workaddress != null && !workaddress.trim().equals("")
				&& worklat != null && !worklat.trim().equals("") && worklng !=null&&!worklng.trim().equals("")) {
			modifyuserinfomap.put("garea", workaddress);
			modifyuserinfomap.put("glat", worklat);
			modifyuserinfomap.put("glng", worklng);
		}

		if (activeaddress != null && !activeaddress.trim().equals("")
				&& activelat != null && !activelat.trim().equals("")
				&& activelng != null && !activelng.trim().equals("")) {
			modifyuserinfomap.put("harea", activeaddress);
			modifyuserinfomap.put("hlat", activelat);
			modifyuserinfomap.put("hlng", activelng);
		}

		// Both branches use USER_MODIFYUSERINFO_CODE, so a single case in handMessage handles the
		// reply to either request.
		if (avatar != null && avatar.exists()) {
			List<File> filelist = new ArrayList<File>();
			filelist.add(avatar);
			Map<String, List<File>> filemaps = new HashMap<String, List<File>>();
			filemaps.put("file", filelist);
			List<String> filekeys = new ArrayList<String>();
			filekeys.add("file");
			requestUploadImages(this, USER_MODIFYUSERINFO_CODE,
					modifyuserinfourl, filemaps, modifyuserinfomap, filekeys);
		} else {

			requestJson(this, USER_MODIFYUSERINFO_CODE, modifyuserinfourl,
					modifyuserinfomap);

		}

	}

	// 处理接口返回数据
	@Override
	public void handMessage(Message msg) {

		switch (msg.what) {
		case USER_USERINFO_CODE:
			String userinfojson = msg.getData().getString("USER_USERINFO_CODE");
			System.out.println("用户信息接口返回的数据" + userinfojson);
			// An empty reply leaves the views and stored profile as they were.
			if (userinfojson == null || "".equals(userinfojson)) {
				System.out.println("返回数据是空");
				return;
			}
			try {

				// org.json getString throws JSONException when a key is missing. Any absent key,
				// from face through huodong, skips the rest of the parsing and the save at the
				// end.
				JSONObject userinfojsonobject = new JSONObject(userinfojson);
				// 设置头像
				String url = userinfojsonobject.getString("face");
				if (url != null && !url.trim().equals("")) {
					ImageLoader.getInstance(this).displayImage(
							userinfojsonobject.getString("face"), ciavatar);
				}else{
					ciavatar.setImageResource(R.drawable.default_avatar);
				}
				
				// 设置生日
				String birthday = userinfojsonobject.getString("birthday");
				if (birthday != null && !birthday.trim().equals("")) {
					tvbirthday.setText(birthday);
				}else{
					tvbirthday.setHint("请选择生日");
				}

				// 设置年龄
				String age = userinfojsonobject.getString("age");

				if (age != null && !age.trim().equals("")) {
					tvage.setText(age);
				}else{
					tvage.setHint("请选择年龄");
				}

				// 设置昵称
				String name = userinfojsonobject.getString("name");
				if (name != null && !name.trim().equals("")) {
					tvnickname.setText(name);
				}else{
					tvnickname.setHint("请输入昵称");
				}
				// 设置性别
				String sex = userinfojsonobject.getString("sex");
				// "0" shows "女" and "1" shows "男". Any other non-blank value leaves the label
				// unchanged. A blank value puts the prompt in as real text, not a hint, so a later
				// save maps it to an empty sex id.
				if (sex != null && !sex.trim().equals("")) {
					if (sex.trim().equals("0")) {

						tvsex.setText("女");
					}
					if (sex.trim().equals("1")) {
						System.out.println("性别===================" + sex);
						tvsex.setText("男");
					}
				}else{
					tvsex.setText("请选择性别");
				}
				// 设置生活地址
				UserInfoBean uib = SharedPreferencesUtil.getUserInfo(PDActivity.this);
				String shenghuo = userinfojsonobject.getString("shenghuo");
				if(shenghuo!=null&&!shenghuo.trim().equals("")){
					// Only values starting with "{" are parsed as nested JSON with address, lat
					// and lng, e.g. {"address":"A","lat":"1","lng":"2"}; other strings are
					// ignored.
					String shenghuohead = shenghuo.substring(0, 1);
					if(shenghuohead.equals("{")){
						JSONObject lifeJsonObject = new JSONObject(shenghuo);
						String lifeaddress = lifeJsonObject.getString("address");
						String lifelat = lifeJsonObject.getString("lat");
						String lifelng = lifeJsonObject.getString("lng");
						// The view and bean change only when the nested address is non-blank;
						// blank coordinates still pass through.
						if (lifeaddress != null && !lifeaddress.trim().equals("")) {
							etlife.setText(lifeaddress);
							uib.setLifeAddress(lifeaddress);
							uib.setLifeLat(lifelat);
							uib.setLifeLng(lifelng);
						}
					}
					
				}
							
				
				
				// 设置工作地址
				String work = userinfojsonobject.getString("gongzuo");
				if(work!=null&&!work.trim().equals("")){
					String workhead = work.substring(0, 1);
					if(workhead.equals("{")){
						JSONObject workJsonObject = new JSONObject(work);
						String workaddress = workJsonObject.getString("address");
						String worklat = workJsonObject.getString("lat");
						String worklng = workJsonObject.getString("lng");
						if (workaddress != null && !workaddress.trim().equals("")) {
							etwork.setText(workaddress);
							uib.setWorkAddress(workaddress);
							uib.setWorkLat(worklat);
							uib.setWorkLng(worklng);
						}
					}
				}
				
				// 设置活动地址
				String active = userinfojsonobject.getString("huodong");
				if(active!=null&&!active.trim().equals("")){
					String activehead = active.substring(0, 1);
					if(activehead.equals("{")){
						JSONObject activeJsonObject = new JSONObject(active);
						String activeaddress = activeJsonObject.getString("address");
						String activelat = activeJsonObject.getString("lat");
						String activelng = activeJsonObject.getString("lng");
						if (activeaddress != null && !activeaddress.trim().equals("")) {
							etactive.setText(activeaddress);
							uib.setActivityAddress(activeaddress);
							uib.setActivityLat(activelat);
							uib.setActivityLng(activelng);
						}
					}
				}
								
				// 数据存入
				uib.setFace(url);				
				uib.setName(name);				
				uib.setAge(age);				
				uib.setSex(sex);				
				uib.setBirthday(birthday);				
				SharedPreferencesUtil.saveUserInfo(PDActivity.this,uib);

				System.out.println("昵称" + userinfojsonobject.getString("name"));
				System.out.println("头像" + userinfojsonobject.getString("face"));
				System.out.println("发单诚信"
						+ userinfojsonobject.getString("sendcerity"));
				System.out.println("接单诚信"
						+ userinfojsonobject.getString("getcerity"));
				System.out.println("性别" + userinfojsonobject.getString("sex"));
				System.out.println("年龄" + userinfojsonobject.getString("age"));
				System.out.println("生日"
						+ userinfojsonobject.getString("birthday"));

			} catch (Exception e) {

				e.printStackTrace();
			}

			break;
		case USER_MODIFYUSERINFO_CODE:

			String modifyinfojson = msg.getData().getString(
					"USER_MODIFYUSERINFO_CODE");
			// "[]" is treated like an empty reply: nothing happens and the screen stays open.
			if (modifyinfojson == null || "".equals(modifyinfojson.trim())
					|| "[]".equals(modifyinfojson.trim())) {
				System.out.println("修改个人信息返回的数据======null");
				return;
			}
			// Code 1 means success and code 0 shows the server message; any other code does
			// nothing.
			int modifycode = JsonUtil.getIntValue(modifyinfojson, "code");
			System.out.println("修改个人信息返回的数据======" + modifyinfojson);
			if (modifycode == 1) {

				// 修改成功以后，对本地的图片和nickname进行修改
				JSONObject jsonObject;
				try {
					// The updated face URL and name come from the "list" object and are written
					// over the stored bean's values.
					jsonObject = new JSONObject(JsonUtil.getStrValue(
							modifyinfojson, "list"));
					String avatarurl = jsonObject.getString("face");
					String nickname = jsonObject.getString("name");
					UserInfoBean uib = SharedPreferencesUtil
							.getUserInfo(PDActivity.this);

					uib.setFace(avatarurl);
					uib.setName(nickname);
					SharedPreferencesUtil.saveUserInfo(PDActivity.this, uib);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				ToastUtil.shortToast(this, "修改成功");

				// Runs outside the try, so the screen closes after success even if "list" could
				// not be parsed.
				finish();
			}
			if (modifycode == 0) {
				ToastUtil.shortToast(
						this,
						"修改失败"
								+ JsonUtil.getStrValue(modifyinfojson, "message"));

			}
			break;

		}

	}

	// 初始化个人头像
	private void initAvatar(final String url, final ImageView iv) {

		// When FileUtil finds no cached file, returning null or "", the image is downloaded in the
		// background, shown, and saved under a name taken from the URL. Otherwise the cached file
		// is decoded directly on the calling thread.
		if (FileUtil.checkFileIsExist(url, imagefolder) == null
				|| FileUtil.checkFileIsExist(url, imagefolder).equals("")) {
			AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(String... params) {
					Bitmap bitmap = null;
					try {
						// Any exception is caught here, and null is returned to onPostExecute.
						URL url = new URL(params[0]);

						URLConnection conn = url.openConnection();
						InputStream is = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(is);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return bitmap;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					iv.setImageBitmap(result);
					// 将图片存储到本地
					ImageTools
							.savePhotoToSDCard(
									result,
									Environment.getExternalStorageDirectory()
											+ "/android/data/com/xinerkuaifei/avatar",
									FileUtil.getFileNameNoExtensionNameFromUrl(url));

				}
			};

			task.execute(url);

		} else {
			iv.setImageBitmap(BitmapFactory.decodeFile(FileUtil
					.checkFileIsExist(url, imagefolder)));

		}
	}

	// 活动返回结果处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Codes 4 to 6 need resultCode 1 and carry address, lat and lng extras; code 7 needs
		// resultCode 7.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 4:
			if (resultCode == 1) {
				etlife.setText(data.getStringExtra("address"));
				latlife = data.getStringExtra("lat");
				lnglife = data.getStringExtra("lng");
			}

			break;
		case 5:
			if (resultCode == 1) {
				etwork.setText(data.getStringExtra("address"));
				latwork = data.getStringExtra("lat");
				lngwork = data.getStringExtra("lng");
			}

			break;
		case 6:
			if (resultCode == 1) {
				etactive.setText(data.getStringExtra("address"));
				latactive = data.getStringExtra("lat");
				lngactive = data.getStringExtra("lng");
			}

			break;
		case 7:
			if (resultCode == 7) {
				String nickname = data.getExtras().getString("nickname");
				tvnickname.setText(nickname);
			}
			break;
		case TAKE_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				String file_path = dic + pic_name + ".jpg";
				File file = new File(file_path);

				// A length of 0 means the camera never wrote into the pre-created file, so
				// cropping is skipped.
				if (file.length() > 0) {
					Uri urin = Uri.fromFile(file);
					startPhotoZoom(urin, 5, 5);
				}
			}
			break;

		case SELECT_PHOTO:

			// Only data is checked, not resultCode; a null intent skips cropping.
			if (data != null) {

				startPhotoZoom(data.getData(), 5, 5);
			}
			break;
		case CROP_PHOTO:
			// 裁剪完成才采用裁剪输出文件，取消时不变
			if (resultCode == Activity.RESULT_OK) {
				// On success avaFile points at the crop output that startPhotoZoom asked for, the
				// file the save later uploads.
				avaFile = new File(dic + pic_name + "_test_" + ".jpg");
			}
			// 从裁剪输出文件读取图片
			if (data != null) {

				Bundle extras = data.getExtras();
				if (extras != null) {

					BitmapFactory.Options options = new BitmapFactory.Options();
					// Full size, no subsampling: a 500 x 500 crop at ARGB_8888, 4 bytes per pixel,
					// takes about 1,000,000 bytes.
					options.inSampleSize = 1;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inPurgeable = true;
					options.inInputShareable = true;

					try {
						InputStream is = new FileInputStream(avaFile);
						croppedBitmap = BitmapFactory.decodeStream(is, null,
								options);
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					ciavatar.setImageBitmap(croppedBitmap);

				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 调用Android系统自带的剪切图片工具
	 */
	protected void startPhotoZoom(Uri uri, int x, int y) {

		// With x = y = 5 the crop frame is square and the output is 500 x 500 (x * 100, y * 100).
		// Because return-data is false, the result is written to img_head_test_.jpg through
		// EXTRA_OUTPUT, and CROP_PHOTO reads it back from there.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("aspectX", x);// 裁剪框比例
		intent.putExtra("aspectY", y);
		intent.putExtra("outputX", x * 100);// 输出图片大小
		intent.putExtra("outputY", y * 100);
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);

		Uri uri1 = Uri.fromFile(new File(dic + pic_name + "_test_" + ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri1);

		startActivityForResult(intent, CROP_PHOTO);
	}
}
