/*
 * Collects a user's real name, ID number, face photo and ID-card photo and submits them for
 * identity verification, or shows the stored details read-only once the stored verification flag
 * is "1" or "2". Tapping either photo records which one in `type` and opens the chooser panel.
 * Camera or gallery results pass through onActivityResult into startPhotoZoom, which crops into
 * avaFile or idFile, and the crop result decodes that file into the preview. Commit validates the
 * inputs and uploads both files; the reply reaches handMessage, which stores the returned profile
 * and closes the page. `type` must not change between the chooser tap and the crop result, because
 * every step branches on it.
 */
package com.calrafen.fastinfo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.net.ImageLoader;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.FileUtil;
import com.calrafen.fastinfo.util.IdcardUtil;
import com.calrafen.fastinfo.util.ImageTools;
import com.calrafen.fastinfo.util.JsonCacheUtil;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.MetricsUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;
import com.calrafen.fastinfo.view.EditTextWithClear;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**  
 * 身份认证页面
 */
public class AuthenticationActivity extends BaseActivity implements View.OnClickListener {

	/** 设定拍照图片的存放路径（应用自身目录，页面销毁时删除） **/
	protected String dic_head; 
	/**
	 * Base file name: the camera writes "img_head.jpg" into dic_head and the crop writes
	 * "img_head_test_.jpg" next to it, and onDestroy deletes both.
	 */
	protected String pic_name_head = "img_head";
	protected String dic_id; 
	protected String pic_name_id = "img_id";
	/**
	 * Decoded preview of the cropped avatar; it is recycled and cleared in onDestroy.
	 */
	private Bitmap bmavatar;
	private Bitmap bmid;
	/**
	 * Set by startPhotoZoom when type is 1 to the crop output file; commit refuses to submit
	 * unless it is non-null and the file exists.
	 */
	private File avaFile = null;
	private File idFile = null;
	/** 拍照 **/
	protected static final int TAKE_PHOTO = 101;
	/** 选择图片 **/
	protected static final int SELECT_PHOTO = 201;
	/** 相片剪切 **/
	protected static final int CROP_PHOTO = 301;
	/** 请求值(标识码) **/
	protected int type;
	private ImageView ivavatar;
	private ImageView ividphoto;
	private ImageView ivcommit;
	/** 返回键 **/
	private ImageView ivtitleleft;
	private EditTextWithClear etwcname;
	private EditTextWithClear etwcid;
	private LinearLayout lltitleleft;
	private TextView tvtitleleft;
	private TextView tvtitlename;
	/** 动画操作方式 **/
	private RelativeLayout rlmethodchoosephoto;
	private RelativeLayout rlanimlayout;
	private Button btcancelpicture;
	private Button btsystempicture;
	private Button bttakepicture;
	
	/**本地图片缓存地址*/
	private String imagefolder = Environment.getExternalStorageDirectory() + "/android/data/com/xinerkuaifei/avatar"; 
	/**
	 * Created only when the user is not yet verified, so it stays null on the read-only page.
	 */
	private JsonCacheUtil util;
	/**
	 * Read once in initView; onClick's commit check uses this same value.
	 */
	private String authenflag;
	private String photoImagePath = "";
	private String latlife = "";
	private String lnglife = "";
	private String latwork = "";
	private String lngwork = "";
	private String latactive = "";
	private String lngactive = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_authentication);
		FIApplication.getInstance().addActivity(this);
		// Per-app external directory for face photos; the trailing slash lets file names be
		// appended directly, as in dic_head + "img_head.jpg".
		dic_head = getExternalFilesDir("headImage") + "/";
		dic_id = getExternalFilesDir("idImage") + "/";
		ImageLoader.getInstance(AuthenticationActivity.this).clearMemoryCache();
		// Must run before initView, which reads every view field filled here.
		findViewById();
		initView();
	}

	@Override
	protected void onDestroy() {
		// Recycling frees the bitmap memory at once rather than waiting for garbage collection.
		if(bmavatar != null){
			bmavatar.recycle();
			bmavatar = null;
		}
		if(bmid != null){
			bmid.recycle();
			bmid = null;
		}
		// 认证照片用完即删
		new File(dic_head + pic_name_head + ".jpg").delete();
		new File(dic_id + pic_name_id + ".jpg").delete();
		// Crop outputs are separate files from the camera captures deleted just above, so they are
		// removed here as well.
		if(avaFile != null){
			avaFile.delete();
		}
		if(idFile != null){
			idFile.delete();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/** 组件声明 **/
	private void findViewById() {
		lltitleleft = (LinearLayout)findViewById(R.id.ll_title_left);
		etwcname = (EditTextWithClear)findViewById(R.id.etwc_anthentication_name);
		etwcid = (EditTextWithClear)findViewById(R.id.etwc_anthentication_id);
		tvtitleleft = (TextView)findViewById(R.id.tv_title_left);
		tvtitlename = (TextView)findViewById(R.id.tv_title_name);
		ivavatar = (ImageView)findViewById(R.id.iv_anthentication_avatar);
		ivcommit = (ImageView)findViewById(R.id.iv_anthentication_commit);
		ividphoto = (ImageView)findViewById(R.id.iv_anthentication_idphoto);
		ivtitleleft = (ImageView)findViewById(R.id.iv_title_left);
		rlmethodchoosephoto = (RelativeLayout)findViewById(R.id.rl_method_choosephoto);
		// The chooser buttons are looked up inside the panel view rather than the whole layout.
		rlanimlayout = (RelativeLayout)rlmethodchoosephoto.findViewById(R.id.anim_layout);
		btcancelpicture = (Button)rlmethodchoosephoto.findViewById(R.id.cancel_pictures_btn);
		btsystempicture = (Button)rlmethodchoosephoto.findViewById(R.id.system_pictures_btn);
		bttakepicture = (Button)rlmethodchoosephoto.findViewById(R.id.take_pictures_btn);
	}

	/** 初始化组件 **/
	private void initView() {
		// "1" or "2" gives the read-only page; "0" or "3" lets commit submit; any other value
		// still shows an editable form, but commit then does nothing.
		authenflag = SharedPreferencesUtil.getUserInfo(AuthenticationActivity.this).getAuthenticationFlag();
		tvtitlename.setText("实名认证");
		tvtitleleft.setText("返回");
		ivtitleleft.setImageResource(R.drawable.arrow_left);
		lltitleleft.setOnClickListener(this);
		if(authenflag.equals("2") || authenflag.equals("1")){
			// 已认证：只展示信息，不可修改
			etwcname.setHint(SharedPreferencesUtil.getUserInfo(AuthenticationActivity.this).getRname());
			// Stored values go in as hints, not text, so the fields look filled while their text
			// stays empty.
			etwcname.setEditable(false);
			etwcid.setHint(SharedPreferencesUtil.getUserInfo(AuthenticationActivity.this).getIcnum());
			etwcid.setEditable(false);
			String rface = SharedPreferencesUtil.getUserInfo(AuthenticationActivity.this).getRface();
			String image = SharedPreferencesUtil.getUserInfo(AuthenticationActivity.this).getImage();
			// A placeholder is set first so the view shows something until ImageLoader finishes
			// loading the stored URL.
			if(rface != null && !rface.equals("")){
				ivavatar.setImageResource(R.drawable.default_avatar);
				ImageLoader.getInstance(AuthenticationActivity.this).displayImage(SharedPreferencesUtil.getUserInfo(AuthenticationActivity.this).getRface(), ivavatar);
			}
			ivavatar.setClickable(false);
			if(image != null && !image.equals("")){
				ividphoto.setImageResource(R.drawable.no_pic);
				ImageLoader.getInstance(AuthenticationActivity.this).displayImage(SharedPreferencesUtil.getUserInfo(AuthenticationActivity.this).getImage(), ividphoto);
			}
			ividphoto.setClickable(false);
			ivcommit.setVisibility(View.GONE);
		}
		else {
			// Listeners are attached only in this branch, so on the read-only page the photos,
			// commit button and chooser panel never respond.
			etwcname.setHint("请输入真实姓名");
			etwcid.setHint("请输入身份证号");
			ivavatar.setOnClickListener(this);
			ividphoto.setOnClickListener(this);
			ivcommit.setOnClickListener(this);
			rlanimlayout.setOnClickListener(this);
			btcancelpicture.setOnClickListener(this);
			btsystempicture.setOnClickListener(this);
			bttakepicture.setOnClickListener(this);
			
			util = new JsonCacheUtil(AuthenticationActivity.this);
		}
	}
	
	/**实名认证数据的发送(根据类型识标码进行判断)**/
	private void authentication(String name,String ic,File avatar,File icFile,int flag){
		// Flag 1 sends the typed name and ID number with both photo files as a multipart upload;
		// flag 2 sends the stored name and ID number as a plain request with no files.
		if(flag == 1){
			String authenticationurl = UrlConstants.USER_AUTHENTICATION_URL;
			Map<String,String> authenticationmap = new HashMap<String, String>();
			authenticationmap.put("uid", SharedPreferencesUtil.getUserInfo(AuthenticationActivity.this).getUid());
			authenticationmap.put("token", SharedPreferencesUtil.getUserInfo(AuthenticationActivity.this).getToken());
			authenticationmap.put("icard", ic);
			authenticationmap.put("name", name);
			authenticationmap.put("flag", "1");
			Map<String, List<File>> filemaps = new HashMap<String, List<File>>();
			List<File> avatarfFiles = new ArrayList<File>();
			avatarfFiles.add(avatar);
			// The face photo goes under part key "file" and the ID-card photo under "video".
			filemaps.put("file", avatarfFiles);
			List<File> icFiles = new ArrayList<File>();
			icFiles.add(icFile);
			filemaps.put("video", icFiles);
			// Lists the part keys for requestUploadImages, matching the keys of filemaps.
			List<String> filekeys = new ArrayList<String>();
			filekeys.add("file");
			filekeys.add("video");
			// The server reply arrives later in handMessage under USER_ANTHENTICATION_CODE.
			requestUploadImages(AuthenticationActivity.this, USER_ANTHENTICATION_CODE, authenticationurl, filemaps, authenticationmap, filekeys);
		}
		if(flag == 2){
			String authenticationurl = UrlConstants.USER_AUTHENTICATION_URL;
			Map<String,String> authenticationmap = new HashMap<String, String>();
			authenticationmap.put("uid", SharedPreferencesUtil.getUserInfo(AuthenticationActivity.this).getUid());
			authenticationmap.put("token", SharedPreferencesUtil.getUserInfo(AuthenticationActivity.this).getToken());
			authenticationmap.put("icard", SharedPreferencesUtil.getUserInfo(AuthenticationActivity.this).getIcnum());
			authenticationmap.put("name", SharedPreferencesUtil.getUserInfo(AuthenticationActivity.this).getRname());
			authenticationmap.put("flag", "2");
			requestJson(AuthenticationActivity.this, USER_ANTHENTICATION_CODE, authenticationurl, authenticationmap);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_anthentication_avatar:
			// Set before the panel opens, because the camera, gallery, crop and result steps all
			// decide from type which photo they handle.
			type = 1;
			// Hides the keyboard and clears focus so the chooser panel is not covered by the
			// keyboard.
			MetricsUtil.hideSoftInput(AuthenticationActivity.this, etwcname);
			etwcid.clearFocus();
			etwcname.clearFocus();
			rlmethodchoosephoto.setTag(ivavatar);
			rlmethodchoosephoto.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_anthentication_idphoto:
			type = 2;
			MetricsUtil.hideSoftInput(AuthenticationActivity.this, etwcname);
			etwcid.clearFocus();
			etwcname.clearFocus();
			rlmethodchoosephoto.setTag(ividphoto);
			rlmethodchoosephoto.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_anthentication_commit:
			// Submitting is allowed only for flags "0" and "3"; for any other flag the tap falls
			// through to the outer break.
			if(authenflag.equals("0") || authenflag.equals("3")){
				final String nameString = etwcname.getText().toString().trim();
				final String icString = etwcid.getText().toString().trim();
				// Each failed check shows a toast and breaks out of the switch, so at most one
				// message appears per tap.
				if(nameString == null || "".equals(nameString)){
					ToastUtil.shortToast(AuthenticationActivity.this, "请输入真实姓名");
					break;
				}
				if(icString == null || "".equals(icString)){
					ToastUtil.shortToast(AuthenticationActivity.this, "请输入身份证号码");
					break;
				}
				// Checks the crop output, not the camera capture, so a photo that was taken but
				// never cropped does not count.
				if(avaFile == null || !avaFile.exists()){
					ToastUtil.shortToast(AuthenticationActivity.this, "请上传真实头像照");
					break;
				}
				if(idFile == null || !idFile.exists()){
					ToastUtil.shortToast(AuthenticationActivity.this, "请上传身份证正面照");
					break;
				}
				try {
					// An empty result from IDCardValidate means the number is valid, and any other
					// string rejects it; if it throws ParseException the trace is printed and
					// submission still goes ahead.
					if(!IdcardUtil.IDCardValidate(icString).equals("")){
						ToastUtil.shortToast(AuthenticationActivity.this, "无效身份证号");
						break;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				authentication(nameString, icString, avaFile, idFile, 1);
				break;
			}
			break;
		case R.id.ll_title_left:
			finish();
			break;
		// Tapping the panel background closes it, just as the cancel button does.
		case R.id.anim_layout:
			rlmethodchoosephoto.setVisibility(View.GONE); 
			break;
		case R.id.cancel_pictures_btn:
			rlmethodchoosephoto.setVisibility(View.GONE); 
			break;
		case R.id.take_pictures_btn:
			/** 拍照获取图片 **/
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (type == 1) {
				/** 需要保存照片 **/
				File f = new File(dic_head);
				if (!f.exists()) {
					f.mkdirs();
				}
				// Any old capture is deleted and an empty file created, so after the camera
				// returns, a length of 0 shows that nothing was written and the crop step is
				// skipped.
				File f1 = new File(dic_head+pic_name_head+".jpg");
				if(f1.exists()){
					f1.delete();
				}
				try {
					f1.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Uri uri = Uri.fromFile(f1);
				// The camera writes the full image to this file instead of returning a thumbnail
				// in the result intent.
				camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			} else if (type == 2) {
				/** 需要保存照片 **/
				File f = new File(dic_id);
				if (!f.exists()) {
					f.mkdirs();
				}
				File f1 = new File(dic_id+pic_name_id+".jpg");
				if(f1.exists()){
					f1.delete();
				}
				try {
					f1.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Uri uri = Uri.fromFile(f1);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			}
			// If type is neither 1 nor 2, no output file is set, and onActivityResult later
			// ignores the capture.
			startActivityForResult(camera, TAKE_PHOTO);
			rlmethodchoosephoto.setVisibility(View.GONE);  
			break;
		case R.id.system_pictures_btn:
			/** 选择相册图片选择 **/
			Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
			startActivityForResult(intent, SELECT_PHOTO);
			rlmethodchoosephoto.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void handMessage(Message msg) {
		switch (msg.what) {
		case USER_ANTHENTICATION_CODE:
			// The network layer puts the reply string into the message bundle under this key.
			String authenticationjson = msg.getData().getString("USER_ANTHENTICATION_CODE");
			if (authenticationjson != null && !"".equals(authenticationjson)) {
				System.out.println("实名认证返回的json数据" + authenticationjson);
				int authenticationstatus = JsonUtil.getIntValue(authenticationjson, "code");
				System.out.println("实名认证返回的code" + authenticationstatus);
				// Code 1 stores the profile and closes the page, code 0 shows the server message,
				// and any other code does nothing.
				if (authenticationstatus == 1) {
					ToastUtil.shortToast(AuthenticationActivity.this, "数据提交成功"+JsonUtil.getStrValue(authenticationjson, "message"));
					UserInfoBean uib = SharedPreferencesUtil.getUserInfo(AuthenticationActivity.this);
					// The profile and the three address objects are nested JSON strings, each read
					// again with getStrValue.
					String userinfolist = JsonUtil.getStrValue(authenticationjson,"list");
					String lifejson = JsonUtil.getStrValue(authenticationjson,"shenghuo");
					String workjson = JsonUtil.getStrValue(authenticationjson,"gongzuo");
					String activityjson = JsonUtil.getStrValue(authenticationjson,"huodong");
					uib.setAge(JsonUtil.getStrValue(userinfolist,"age"));
					uib.setBirthday(JsonUtil.getStrValue(userinfolist,"birthday"));
					uib.setDevicetoken(JsonUtil.getStrValue(userinfolist,"devicetoken"));
					uib.setRface(JsonUtil.getStrValue(userinfolist,"rface"));
					uib.setGetcerity(JsonUtil.getStrValue(userinfolist,"getcerity"));
					uib.setIcnum(JsonUtil.getStrValue(userinfolist,"icnum"));
					uib.setId(JsonUtil.getStrValue(userinfolist,"id"));
					uib.setImage(JsonUtil.getStrValue(userinfolist,"image"));
					uib.setMobile(JsonUtil.getStrValue(userinfolist,"mobile"));
					uib.setMoney(JsonUtil.getStrValue(userinfolist,"money"));
					uib.setName(JsonUtil.getStrValue(userinfolist,"name"));
					uib.setSendcerity(JsonUtil.getStrValue(userinfolist,"sendcerity"));
					uib.setSex(JsonUtil.getStrValue(userinfolist,"sex"));
					uib.setTime(JsonUtil.getStrValue(userinfolist,"time"));
					uib.setRname(JsonUtil.getStrValue(userinfolist,"rname"));
					// Storing the new flag means that reopening this page shows the read-only view
					// for "1" or "2".
					uib.setAuthenticationFlag(JsonUtil.getStrValue(userinfolist,"flag"));
					uib.setLifeAddress(JsonUtil.getStrValue(lifejson,"address"));
					uib.setLifeLng(JsonUtil.getStrValue(lifejson,"lng"));
					uib.setLifeLat(JsonUtil.getStrValue(lifejson,"lat"));
					uib.setWorkAddress(JsonUtil.getStrValue(workjson,"address"));
					uib.setWorkLng(JsonUtil.getStrValue(workjson,"lng"));
					uib.setWorkLat(JsonUtil.getStrValue(workjson,"lat"));
					uib.setActivityAddress(JsonUtil.getStrValue(activityjson,"address"));
					uib.setActivityLng(JsonUtil.getStrValue(activityjson,"lng"));
					uib.setActivityLat(JsonUtil.getStrValue(activityjson,"lat"));
					// Saving before finish keeps the stored user info current for pages that read
					// it next.
					SharedPreferencesUtil.saveUserInfo(AuthenticationActivity.this, uib);
					finish();
				}
				if (authenticationstatus == 0) {
					ToastUtil.shortToast(AuthenticationActivity.this,"数据提交失败"+JsonUtil.getStrValue(authenticationjson, "message"));
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		// A capture is used only when the result is RESULT_OK and the file has data; a cancelled
		// camera leaves the empty file and nothing happens.
		if (requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
			if (type==1) {
				String file_path = dic_head+pic_name_head+".jpg";
				File file = new File(file_path);
				if (file.length() > 0) {
					Uri urin = Uri.fromFile(file);
					// Aspect 5:5 gives a square crop; startPhotoZoom turns it into 500 by 500
					// output pixels.
					startPhotoZoom(urin, 5, 5);
				}
			}
			if (type==2) {
				String file_path = dic_id+pic_name_id+".jpg";
				File file = new File(file_path);
				if (file.length() > 0) {
					Uri urin = Uri.fromFile(file);
					startPhotoZoom(urin, 5, 5);
				}
			}
		} 
		else if (requestCode == SELECT_PHOTO) {
			/** 手机相册图片的选择 **/
			if(data!=null){
				// The gallery's content URI goes straight to the crop step; a null result intent
				// is skipped.
				startPhotoZoom(data.getData(), 5, 5);
			}
		} 
		else if (requestCode == CROP_PHOTO && data != null) {
			/** 相片裁剪 **/
			Bundle extras = data.getExtras();
			// The image is read from the crop output file, not from extras, because startPhotoZoom
			// sets return-data to false; extras only has to be non-null.
			if(extras != null){
				if (type == 1) {// 头像显示
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 1 decodes at full size; with ARGB_8888 at 4 bytes per
					// pixel, a 500 by 500 crop takes about 1 MB.
					options.inSampleSize = 1;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inPurgeable = true;
					options.inInputShareable = true;
					try {
						// If the crop wrote no file, opening it throws, a toast is shown, and the
						// line after the catch sets whatever bmavatar held before, possibly null.
						InputStream is = new FileInputStream(avaFile);
						bmavatar= BitmapFactory.decodeStream(is, null, options);
						is.close();
					} catch (Exception e) {
						ToastUtil.shortToast(AuthenticationActivity.this, "读取头像文件为bitmap失败");
						e.printStackTrace();
					}
					ivavatar.setImageBitmap(bmavatar);
				}
				if (type == 2) {// 身份证显示
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inPurgeable = true;
					options.inInputShareable = true;
					try {
						// Same decode as the avatar branch, reading idFile into bmid for the
						// ID-card preview.
						InputStream is = new FileInputStream(idFile);
						bmid= BitmapFactory.decodeStream(is, null, options);
						is.close();
					} catch (Exception e) {
						ToastUtil.shortToast(AuthenticationActivity.this, "读取身份证文件为bitmap失败");
						e.printStackTrace();
					}
					ividphoto.setImageBitmap(bmid);
				}
			}
		}
	}
	
	/**
	 * Shows the locally cached file if FileUtil finds one in imagefolder; otherwise it downloads
	 * the URL in the background, shows it and saves it under the file name taken from the URL.
	 */
	private void initAvatar(final ImageView iv, final String url) { // 图片加载
		// checkFileIsExist is called up to three times with the same arguments, and the path it
		// returns is what gets decoded.
		if (FileUtil.checkFileIsExist(url, imagefolder) != null && !FileUtil.checkFileIsExist(url, imagefolder).equals("")) {
			iv.setImageBitmap(BitmapFactory.decodeFile(FileUtil.checkFileIsExist(url, imagefolder)));
		} else {
			new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... params) {
					Bitmap bitmap = null;
					try {
						// This local url shadows the outer parameter; the outer one is used again
						// in onPostExecute for the file name.
						URL url = new URL(params[0]);
						URLConnection conn = url.openConnection();
						InputStream is = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(is);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returns null when the connection or decode fails, and onPostExecute then
					// passes that null to the view and to savePhotoToSDCard.
					return bitmap;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					iv.setImageBitmap(result);
					ImageTools.savePhotoToSDCard(result, Environment.getExternalStorageDirectory() + "/android/data/com/xinerkuaifei/avatar",
							FileUtil.getFileNameFromUrl(url));
				}
			}.execute(url);
		}
	}

	/**
	 * 按比例裁剪图片，裁剪结果写入头像或身份证文件
	 * 
	 * @param uri(照片的路径)
	 * @param aspectX（裁剪比例X）
	 * @param aspectY（裁剪比例Y）
	 */
	protected void startPhotoZoom(Uri uri, int aspectX, int aspectY) {
		// Starts the system crop activity; its result returns through onActivityResult with
		// CROP_PHOTO.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 可裁剪
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		// Output size is 100 pixels per aspect unit, so 5 and 5 give 500 by 500.
		intent.putExtra("outputX", aspectX * 100);
		intent.putExtra("outputY", aspectY * 100);
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// With return-data false, the cropped image goes to the EXTRA_OUTPUT file set below
		// instead of the result intent.
		intent.putExtra("return-data", false);
		if (type == 1) {
			// Each crop reuses the same path, so cropping again overwrites the earlier result;
			// this file is the one commit checks and uploads.
			avaFile = new File(dic_head
					+ pic_name_head + "_test_" + ".jpg");
			Uri uri1 = Uri.fromFile(avaFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
		} else if (type == 2) {
			idFile = new File(dic_id
					+ pic_name_id + "_test_" + ".jpg");
			Uri uri1 = Uri.fromFile(idFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
		}
		// If type is neither 1 nor 2, no output file is set and neither avaFile nor idFile
		// changes.
		startActivityForResult(intent, CROP_PHOTO);
	}

	private String getMODEL() {
		// Returns the first two characters of the device model name.
		return (String) Build.MODEL.subSequence(0, 2);
	}
}
