/*
 * Builds and submits an emergency request with a description, an optional voice recording, up to
 * eight photos, a location, a reward, a duration, a head count and a search radius. The eight
 * photo slots are tracked together by map_image (which slots are visible and which one is the
 * empty add slot), image_list (visible slots in order) and image_bitmap (saved file paths of
 * filled slots, by the same index). A picked or captured image is downsampled, shown in the slot
 * tapped last (click), saved under SDCARD, and then the next slot is revealed. A press-and-hold on
 * one view records audio, while a Timer posts ticks to a main-thread Handler that counts tenths of
 * a second. On submit the activity checks login, which also loads uid and token, then validates
 * the fields, uploads everything through emergencyjosn and reads the JSON reply in getNetString.
 */
package com.calrafen.fastinfo.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.dialog.PhotoChoiceDialog;
import com.calrafen.fastinfo.activity.dialog.RadiusDialog;
import com.calrafen.fastinfo.net.JsonGetCallback;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.AlertDialogUtil;
import com.calrafen.fastinfo.util.AudioRecorder;
import com.calrafen.fastinfo.util.ImageTools;
import com.calrafen.fastinfo.util.LogUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class IssueEmergencyActivity extends BaseActivity implements View.OnClickListener, JsonGetCallback {

	private ImageView title_btn, submit;
	private ImageView add_photo, add_photo2, add_photo3, add_photo4, add_photo5, add_photo6,
			add_photo7, add_photo8;
	private static int SCALE = 4;
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	/**
	 * Request code for the address picker; the reply itself is recognised in onActivityResult by
	 * resultCode 1, not by this code.
	 */
	private static final int CHOOSE_ADDRESS = 201;
	private TextView activity_title_name;
	private TextView choice_dialog_photo, choice_dialog_album, picture_dismiss, choice_dialog_remove;
	private PhotoChoiceDialog choiceDialog;
	/**
	 * Folder under external storage where resized photos are written; every path in image_bitmap
	 * points into it.
	 */
	public static String SDCARD = Environment.getExternalStorageDirectory()
			+ "/Android/data/com/xinerkuaifei/image/";
	public Uri originalUri;
	private ImageView click;
	private EditText text_description, pople_size, recompense_edit, time_edit;
	private String name;
	/**
	 * The location fields start from the stored current position in findViewById and are replaced
	 * by the address picker's result; pople_sizes falls back to "1" whenever the head-count box is
	 * empty.
	 */
	private String address_hint, city, lat, lng, token, uid, pople_sizes = "1";
	private TextView choose_address, radius_num, mediaPlayer_time;
	/**
	 * Paths of the photos in filled slots, in slot order, so index i here belongs to
	 * image_list.get(i); its size is the number of photos.
	 */
	private List<String> image_bitmap;
	/**
	 * Visible photo slots in screen order: the filled slots first, then at most one empty add slot
	 * at the end.
	 */
	private List<ImageView> image_list;
	/**
	 * A pixel-count budget (1,048,576 pixels) used to choose the decode sample size, not a byte
	 * size.
	 */
	private final static int PHOTOSIZE = 1 * 1024 * 1024;
	/**
	 * Maps each visible slot to true if it is the empty add slot and false if it holds a photo;
	 * its size is the number of visible slots, which addphoto switches on.
	 */
	private Map<ImageView, Boolean> map_image;
	private Bundle mybundle;
	private LinearLayout talk_is_show;
	private ImageView talk_down, mediaPlayer_open;
	private LinearLayout mediaPlayer_remove;
	private AudioRecorder rotateer;
	private TimerTask task;
	private Timer timer;
	/**
	 * Recorded length in seconds, raised by 0.1 per Handler tick while the record button is held;
	 * it is uploaded as videosec.
	 */
	private float timer_num = 0;
	/**
	 * path is the recording file, or null when there is none or it was discarded; radius_nums
	 * defaults to "2" when no radius was chosen.
	 */
	private String path, radius_nums = "2";
	private Handler handler;
	private ImageView time_remove, time_add, recompense_remove, recompense_add;
	private TextView save, dismiss;
	private AlertDialog.Builder mBuilder;
	private AlertDialog mAlertDialog;
	private RelativeLayout show_popupwindow, emergency_baidu_map;

	private RadiusDialog RadiusDialog;
	private NumberPicker radius_picker;

	private MediaPlayer mediaPlayer;
	/**
	 * Playback position saved on pause; 0 means the next play starts the file from the beginning.
	 */
	private int mediacurrentposition = 0;

	/**
	 * Set only by flag(2); nothing else in this class reads it.
	 */
	private boolean authentication = false;

	/**
	 * A recording is kept only if timer_num is strictly greater than this many seconds.
	 */
	private static final int TIME_MIN = 1;

	/**
	 * Restores the camera or gallery Uri after the activity is recreated. mybundle must be read
	 * before findViewById, because findViewById reads its "talk?" flag. add_photo has to be found
	 * before it is registered as the single empty slot.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_issue_emergency);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title);

		if (savedInstanceState != null) {

			String savedUri = savedInstanceState.getString("originalUri");
			if (savedUri != null) {
				originalUri = Uri.parse(savedUri);
			}
		}

		mybundle = getIntent().getBundleExtra("bundle");
		map_image = new HashMap<ImageView, Boolean>();
		image_bitmap = new ArrayList<String>();
		image_list = new ArrayList<ImageView>();
		mediaPlayer = new MediaPlayer();

		choiceDialog = new PhotoChoiceDialog(this, R.style.dialog);

		RadiusDialog = new RadiusDialog(this, R.style.timepicker);

		findViewById();
		// Creates the Handler before any touch can start the recording timer that posts to it.
		timer();

		map_image.put(add_photo, true);
		image_list.add(add_photo);
		click = add_photo;// 页面被重建时只剩这一个添加位，相机或相册的结果放到这里

		LogUtil.e("初始化的时候", "isNoShow : " + String.valueOf(map_image.get(add_photo)));
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the native player; the activity uses a single MediaPlayer for all playback.
		mediaPlayer.release();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Only the gallery Uri is saved; the camera always writes to the same fixed file, so it
		// needs no state.
		if (originalUri != null) {

			outState.putString("originalUri", originalUri.toString());
		}
		super.onSaveInstanceState(outState);

	}

	/**
	 * Code 0 shows a not-verified prompt and code 1 shows a review-pending prompt; in both, the OK
	 * button only dismisses. Code 2 marks the user as verified, and any other code does nothing.
	 */
	public void flag(int flag) {
		switch (flag) {
		case 0:
			mBuilder = new AlertDialog.Builder(this);
			mAlertDialog = mBuilder.create();
			AlertDialogUtil.showForTwoButton(mAlertDialog, "您尚未认证，是否立即认证？", 1,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.ll_dialog_double_ok:
								mAlertDialog.dismiss();

								break;
							default:
								break;
							}
						}
					});
			break;
		case 1:
			mBuilder = new AlertDialog.Builder(this);
			mAlertDialog = mBuilder.create();
			AlertDialogUtil.showForTwoButton(mAlertDialog, "认证审核中，请稍后...", 1,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.ll_dialog_double_ok:
								mAlertDialog.dismiss();

								break;
							default:
								break;
							}
						}
					});
			break;
		case 2:
			authentication = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Besides returning the login state, this fills uid and token, which emergencyjosn sends. It
	 * must therefore run before an upload. When logged out, it shows a dialog whose OK button
	 * opens LoginActivity.
	 */
	public boolean isLogin() {
		boolean islogin = false;

		if (SharedPreferencesUtil.getLoginTag(this)) {
			UserInfoBean user = new UserInfoBean();
			user = SharedPreferencesUtil.getUserInfo(this);
			uid = user.getUid();
			token = user.getToken();
			islogin = true;
		} else {
			mBuilder = new AlertDialog.Builder(this);
			mAlertDialog = mBuilder.create();
			AlertDialogUtil.showForTwoButton(mAlertDialog, "当前未登录!是否前往登录？", 1,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.ll_dialog_double_ok:
								tempActivity(LoginActivity.class, null);
								mAlertDialog.dismiss();

								break;
							default:
								break;
							}
						}
					});
		}
		// 返回结果为是否登录的boolean值
		return islogin;
	}

	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A millisecond timestamp used as the saved photo's file name, so each saved photo gets a
		// separate file.
		name = String.valueOf(System.currentTimeMillis());

		LogUtil.e("在选过照片之后onActivityResult", "isNoShow : " + String.valueOf(map_image.get(click)));
		// Any result with code 1 is treated as the address picker's reply, whatever the request
		// code, and it fills the address, city and coordinates used on submit.
		if (resultCode == 1) {
			address_hint = data.getStringExtra("address");
			choose_address.setText(data.getStringExtra("address"));

			city = data.getStringExtra("city");
			lat = data.getStringExtra("lat");
			lng = data.getStringExtra("lng");

		}

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:

				try {

					BitmapFactory.Options opts = new BitmapFactory.Options();
					// First pass reads only the image size. inSampleSize is
					// (width*height)/PHOTOSIZE/2, e.g. 4000x3000 gives 12,000,000/1,048,576 = 11,
					// then 11/2 = 5. A 1000x1000 image gives 0, so the sample size stays 1.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
							+ "/image.jpg", opts);
					Log.e("图片宽高---处理前", opts.outWidth + "," + opts.outHeight);
					int size = 0;
					if ((opts.outWidth * opts.outHeight) / PHOTOSIZE / 2 > 0) {
						size = (opts.outWidth * opts.outHeight) / PHOTOSIZE / 2;
						opts.inSampleSize = size;
					} else {
						opts.inSampleSize = 1;
					}
					// Second pass decodes the actual pixels with the chosen sample size.
					opts.inJustDecodeBounds = false;

					Bitmap bitmap = BitmapFactory.decodeFile(Environment
							.getExternalStorageDirectory() + "/image.jpg", opts);

					Log.e("图片宽高---处理后", opts.outWidth + "," + opts.outHeight);
					click.setImageBitmap(bitmap);

					// If the tapped slot was the empty add slot, the new path is appended and the
					// next slot revealed. Otherwise the photo in that slot is replaced at the same
					// index.
					if (map_image.get(click)) {
						image_bitmap.add(SDCARD + name + ".jpg");
						addphoto();
					} else {// 已有照片的位置换图时替换原路径
						image_bitmap.set(image_list.indexOf(click), SDCARD + name + ".jpg");
					}
					// The path was recorded above before this save; the upload and removephoto
					// later read the file back from SDCARD.
					ImageTools.savePhotoToSDCard(bitmap, SDCARD, name);

				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				break;
			case CHOOSE_PICTURE:
				// Kept in a field so onSaveInstanceState can save it. The same two-pass
				// downsampling as the camera branch follows, on the file path resolved from this
				// Uri.
				originalUri = data.getData();

				try {

					BitmapFactory.Options choose_opts = new BitmapFactory.Options();
					choose_opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(getRealFilePath(this, originalUri), choose_opts);
					Log.e("图片宽高---处理前", choose_opts.outWidth + "," + choose_opts.outHeight);
					int size = 0;
					if ((choose_opts.outWidth * choose_opts.outHeight) / PHOTOSIZE / 2 > 0) {
						size = (choose_opts.outWidth * choose_opts.outHeight) / PHOTOSIZE / 2;
						choose_opts.inSampleSize = size;
					} else {
						choose_opts.inSampleSize = 1;
					}

					choose_opts.inJustDecodeBounds = false;

					Bitmap bitmap = BitmapFactory.decodeFile(
							getRealFilePath(this, originalUri), choose_opts);

					Log.e("图片宽高---处理后", choose_opts.outWidth + "," + choose_opts.outHeight);

					click.setImageBitmap(bitmap);

					LogUtil.e("路径", SDCARD + name + ".jpg");
					if (map_image.get(click)) {
						image_bitmap.add(SDCARD + name + ".jpg");
						addphoto();
					} else {// 已有照片的位置换图时替换原路径
						image_bitmap.set(image_list.indexOf(click), SDCARD + name + ".jpg");
					}
					ImageTools.savePhotoToSDCard(bitmap, SDCARD, name);

				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				break;
			}
		}

	}

	/**
	 * Resolves a file-system path for the decoder. A Uri with no scheme or a file scheme gives its
	 * path, and a content Uri gives the MediaStore DATA column of its first row. Any other scheme,
	 * a null cursor or a missing column gives null.
	 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	@SuppressLint("NewApi")
	public void findViewById() {
		// findviewbyID

		activity_title_name = (TextView) this.findViewById(R.id.my_activity_title_text);
		title_btn = (ImageView) this.findViewById(R.id.title_btn);
		talk_is_show = (LinearLayout) this.findViewById(R.id.talk_is_show);
		talk_down = (ImageView) this.findViewById(R.id.talk_down);

		emergency_baidu_map = (RelativeLayout) this.findViewById(R.id.emergency_baidu_map);
		choose_address = (TextView) this.findViewById(R.id.choose_address);
		// Seeds the location from stored values, so a request can be submitted without opening the
		// address picker.
		city = SharedPreferencesUtil.getCurrentCity(this);
		address_hint = SharedPreferencesUtil.getCurrentAddressWithOutCityName(this);
		choose_address.setHint(address_hint + "");
		lat = SharedPreferencesUtil.getLat(this);
		lng = SharedPreferencesUtil.getLng(this);

		show_popupwindow = (RelativeLayout) this.findViewById(R.id.show_popupwindow);
		mediaPlayer_time = (TextView) this.findViewById(R.id.mediaPlayer_time);
		radius_num = (TextView) this.findViewById(R.id.radius_num);
		text_description = (EditText) this.findViewById(R.id.text_description);
		pople_size = (EditText) this.findViewById(R.id.pople_size);

		mediaPlayer_remove = (LinearLayout) this.findViewById(R.id.mediaPlayer_remove);
		mediaPlayer_open = (ImageView) this.findViewById(R.id.mediaPlayer_open);

		recompense_remove = (ImageView) this.findViewById(R.id.recompense_remove);
		recompense_add = (ImageView) this.findViewById(R.id.recompense_add);
		recompense_edit = (EditText) this.findViewById(R.id.recompense_edit);
		time_remove = (ImageView) this.findViewById(R.id.time_remove);
		time_add = (ImageView) this.findViewById(R.id.time_add);
		time_edit = (EditText) this.findViewById(R.id.time_edit);

		add_photo = (ImageView) this.findViewById(R.id.add_photo);
		add_photo2 = (ImageView) this.findViewById(R.id.add_photo2);
		add_photo3 = (ImageView) this.findViewById(R.id.add_photo3);
		add_photo4 = (ImageView) this.findViewById(R.id.add_photo4);
		add_photo5 = (ImageView) this.findViewById(R.id.add_photo5);
		add_photo6 = (ImageView) this.findViewById(R.id.add_photo6);
		add_photo7 = (ImageView) this.findViewById(R.id.add_photo7);
		add_photo8 = (ImageView) this.findViewById(R.id.add_photo8);

		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) add_photo.getLayoutParams();
		final float scale = this.getResources().getDisplayMetrics().density;
		// Sizes the eight slots as squares that share the screen width minus 50dp. For example, at
		// density 2 the padding is (int)(100.5) = 100 px, so a 1080 px wide screen gives
		// (1080-100)/4 = 245 px per side. All slots share this one LayoutParams object.
		int padding = (int) (50 * scale + 0.5f);
		lp.width = (size.x - padding) / 4;
		lp.height = (size.x - padding) / 4;
		add_photo.setLayoutParams(lp);

		add_photo2.setLayoutParams(lp);
		add_photo3.setLayoutParams(lp);
		add_photo4.setLayoutParams(lp);
		add_photo5.setLayoutParams(lp);
		add_photo6.setLayoutParams(lp);
		add_photo7.setLayoutParams(lp);
		add_photo8.setLayoutParams(lp);

		submit = (ImageView) this.findViewById(R.id.submit);

		// When the caller passes a recording, its length and file are taken over so it can be
		// played and uploaded like one made here.
		if (mybundle.getBoolean("talk?")) {
			talk_is_show.setVisibility(View.VISIBLE);
			if (mybundle.getString("rotate_second") != null) {
				mediaPlayer_time.setText(mybundle.getString("rotate_second"));
				path = mybundle.getString("rotate_file");
				timer_num = Float.parseFloat(mybundle.getString("rotate_second"));
			}
		}

		submit.setOnClickListener(this);

		time_add.setOnClickListener(this);

		add_photo.setOnClickListener(this);
		add_photo2.setOnClickListener(this);
		add_photo3.setOnClickListener(this);
		add_photo4.setOnClickListener(this);
		add_photo5.setOnClickListener(this);
		add_photo6.setOnClickListener(this);
		add_photo7.setOnClickListener(this);
		add_photo8.setOnClickListener(this);

		title_btn.setOnClickListener(this);
		time_remove.setOnClickListener(this);
		recompense_add.setOnClickListener(this);
		recompense_remove.setOnClickListener(this);
		show_popupwindow.setOnClickListener(this);
		mediaPlayer_open.setOnClickListener(this);
		mediaPlayer_remove.setOnClickListener(this);

		emergency_baidu_map.setOnClickListener(this);

		// Press starts recording and ticking; release stops and either keeps or drops the take;
		// cancel stops it without keeping it. Returning true keeps the touch stream coming to this
		// listener.
		talk_down.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.talk_down:
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						timer_num = 0;
						rotateer = new AudioRecorder(IssueEmergencyActivity.this);
						rotateer.startRecord();
						task = new TimerTask() {

							@Override
							public void run() {
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);

							}
						};
						timer = new Timer(true);
						// The first tick comes after 1 s, then one every 100 ms. timer_num
						// therefore lags the real hold time by about a second: a 2.5 s press ends
						// near 1.5 to 1.6.
						timer.schedule(task, 1000, 100);

						Log.e("录音----", "ACTION_DOWN");
						break;
					case MotionEvent.ACTION_UP:
						// Stops the ticks before reading timer_num, so the value checked below is
						// final.
						task.cancel();
						path = rotateer.stopRecord();

						if (path != null && !path.equals("")) {
							// With TIME_MIN of 1, the press must last roughly two seconds or more
							// because of the one-second start delay.
							if (timer_num > TIME_MIN) {
								talk_down.setVisibility(View.GONE);
								talk_is_show.setVisibility(View.VISIBLE);
								// Shown in the default locale with one decimal, e.g. 1.6 becomes
								// "1.6".
								String timer = new DecimalFormat("#.0").format(timer_num);
								mediaPlayer_time.setText(timer + "");

							} else {
								path = null;// 过短的录音不保留
								Toast.makeText(IssueEmergencyActivity.this,
										"录音时长不能短于" + TIME_MIN + "秒！", Toast.LENGTH_LONG).show();
							}
						}
						break;

					case MotionEvent.ACTION_CANCEL:
						task.cancel();
						rotateer.stopRecord();// 录音被打断时停止录音和计时，这段录音不用
						break;
					default:
						break;
					}

					break;
				}
				return true;
			}
		});

	}

	/**
	 * Called after a photo fills the empty add slot. With n visible slots, it marks the first n as
	 * filled, reveals slot n+1 as the new empty slot and rebuilds image_list in order. Example: 3
	 * slots leads to case 3, where slots 1-3 are filled and slot 4 becomes the add slot.
	 */
	public void addphoto() {

		switch (map_image.size()) {

		case 1:
			map_image.clear();
			image_list.clear();

			map_image.put(add_photo, false);
			image_list.add(add_photo);
			add_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

			add_photo2.setVisibility(View.VISIBLE);
			map_image.put(add_photo2, true);
			image_list.add(add_photo2);
			add_photo2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			break;
		case 2:
			map_image.clear();
			image_list.clear();

			map_image.put(add_photo, false);
			image_list.add(add_photo);

			map_image.put(add_photo2, false);
			image_list.add(add_photo2);

			add_photo3.setVisibility(View.VISIBLE);
			map_image.put(add_photo3, true);
			image_list.add(add_photo3);
			add_photo3.setScaleType(ImageView.ScaleType.CENTER_CROP);
			break;
		case 3:
			map_image.clear();
			image_list.clear();

			map_image.put(add_photo, false);
			image_list.add(add_photo);

			map_image.put(add_photo2, false);
			image_list.add(add_photo2);

			map_image.put(add_photo3, false);
			image_list.add(add_photo3);

			add_photo4.setVisibility(View.VISIBLE);
			map_image.put(add_photo4, true);
			image_list.add(add_photo4);
			add_photo4.setScaleType(ImageView.ScaleType.CENTER_CROP);
			break;
		case 4:
			map_image.clear();
			image_list.clear();

			map_image.put(add_photo, false);
			image_list.add(add_photo);

			map_image.put(add_photo2, false);
			image_list.add(add_photo2);

			map_image.put(add_photo3, false);
			image_list.add(add_photo3);

			map_image.put(add_photo4, false);
			image_list.add(add_photo4);
			add_photo5.setVisibility(View.VISIBLE);
			map_image.put(add_photo5, true);
			image_list.add(add_photo5);
			add_photo5.setScaleType(ImageView.ScaleType.CENTER_CROP);
			break;
		case 5:
			map_image.clear();
			image_list.clear();

			map_image.put(add_photo, false);
			image_list.add(add_photo);

			map_image.put(add_photo2, false);
			image_list.add(add_photo2);
			map_image.put(add_photo3, false);
			image_list.add(add_photo3);

			map_image.put(add_photo4, false);
			image_list.add(add_photo4);

			map_image.put(add_photo5, false);
			image_list.add(add_photo5);
			add_photo6.setVisibility(View.VISIBLE);
			map_image.put(add_photo6, true);
			image_list.add(add_photo6);
			add_photo6.setScaleType(ImageView.ScaleType.CENTER_CROP);
			break;
		case 6:
			map_image.clear();
			image_list.clear();

			map_image.put(add_photo, false);

			map_image.put(add_photo2, false);
			map_image.put(add_photo3, false);

			map_image.put(add_photo4, false);

			map_image.put(add_photo5, false);

			map_image.put(add_photo6, false);

			map_image.put(add_photo7, true);
			add_photo7.setVisibility(View.VISIBLE);
			image_list.add(add_photo);
			image_list.add(add_photo2);
			image_list.add(add_photo3);
			image_list.add(add_photo4);
			image_list.add(add_photo5);
			image_list.add(add_photo6);
			image_list.add(add_photo7);
			add_photo7.setScaleType(ImageView.ScaleType.CENTER_CROP);
			break;
		case 7:
			map_image.clear();
			image_list.clear();

			map_image.put(add_photo, false);
			map_image.put(add_photo2, false);
			map_image.put(add_photo3, false);
			map_image.put(add_photo4, false);
			map_image.put(add_photo5, false);
			map_image.put(add_photo6, false);
			map_image.put(add_photo7, false);
			map_image.put(add_photo8, true);
			add_photo8.setVisibility(View.VISIBLE);
			image_list.add(add_photo);
			image_list.add(add_photo2);
			image_list.add(add_photo3);
			image_list.add(add_photo4);
			image_list.add(add_photo5);
			image_list.add(add_photo6);
			image_list.add(add_photo7);
			image_list.add(add_photo8);
			add_photo8.setScaleType(ImageView.ScaleType.CENTER_CROP);
			break;
		// With eight filled slots there is no add slot left, so no further slot is revealed.
		case 8:
			map_image.clear();
			image_list.clear();

			map_image.put(add_photo, false);
			map_image.put(add_photo2, false);
			map_image.put(add_photo3, false);
			map_image.put(add_photo4, false);
			map_image.put(add_photo5, false);
			map_image.put(add_photo6, false);
			map_image.put(add_photo7, false);
			map_image.put(add_photo8, false);
			image_list.add(add_photo);
			image_list.add(add_photo2);
			image_list.add(add_photo3);
			image_list.add(add_photo4);
			image_list.add(add_photo5);
			image_list.add(add_photo6);
			image_list.add(add_photo7);
			image_list.add(add_photo8);
			break;
		}

	}

	@SuppressWarnings("static-access")
	private void play() {
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mediacurrentposition = 0;
				mediaPlayer_open.setBackgroundResource(R.drawable.detail_voice_play);
			}
		});

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediacurrentposition = mediaPlayer.getCurrentPosition();
			mediaPlayer_open.setBackgroundResource(R.drawable.detail_voice_play);
		} else {
			// A nonzero saved position means a pause, so playback resumes there. A position of 0
			// means the source is reset and loaded from path.
			if (mediacurrentposition != 0) {
				mediaPlayer.seekTo(mediacurrentposition);
				mediaPlayer.start();
				mediaPlayer_open.setBackgroundResource(R.drawable.audio_pause);
			} else {
				mediaPlayer.reset();
				try {
					mediaPlayer.setDataSource(path);
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (Exception e) {
					System.err.println("播放语音异常");
					e.printStackTrace();
				}
				mediaPlayer_open.setBackgroundResource(R.drawable.audio_pause);
			}

		}

	}

	/**
	 * Sets the title and installs the watchers for the head-count, reward and duration boxes.
	 */
	public void initViews() {

		activity_title_name.setText(getString(R.string.issue_emergency_title));

		pople_size.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (pople_size.getText().toString() != null
						&& !pople_size.getText().toString().equals("")) {
					pople_sizes = pople_size.getText().toString();

				} else {
					pople_sizes = "1";
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		recompense_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// On every change this installs a fresh key listener. It accepts 1-9 while the box
				// is empty and 0-9 once it has text, so typed input cannot begin with a zero.
				recompense_edit.setKeyListener(new NumberKeyListener() {
					@Override
					protected char[] getAcceptedChars() {
						char[] input;
						if (recompense_edit.getText().toString().equals("")) {
							char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9' };
							input = numberChars;

						} else {
							char[] numberChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

							input = numberChars;
						}

						return input;

					}

					@Override
					public int getInputType() {
						return InputType.TYPE_CLASS_PHONE;
					}
				});

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same rule as the reward box: the first typed digit must be 1-9.
		time_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				time_edit.setKeyListener(new NumberKeyListener() {
					@Override
					protected char[] getAcceptedChars() {
						char[] input;
						if (time_edit.getText().toString().equals("")) {
							char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9' };
							input = numberChars;

						} else {
							char[] numberChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

							input = numberChars;
						}

						return input;

					}

					@Override
					public int getInputType() {
						return InputType.TYPE_CLASS_PHONE;
					}
				});
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Opens the bottom sheet for the given slot at full screen width.
	 */
	public void showphotodialog(ImageView iv) {

		choiceDialog.getWindow().setGravity(Gravity.BOTTOM);
		choiceDialog.setCanceledOnTouchOutside(false);
		choiceDialog.show();
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = choiceDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		choiceDialog.getWindow().setAttributes(lp);
		choice_dialog_photo = (TextView) choiceDialog.findViewById(R.id.dialog_photo);
		choice_dialog_album = (TextView) choiceDialog.findViewById(R.id.dialog_album);
		picture_dismiss = (TextView) choiceDialog.findViewById(R.id.photo_dismiss);

		// The remove option is hidden for the empty add slot and shown for a filled one. The view
		// is looked up only in the hidden branch, so the shown branch uses the reference kept from
		// an earlier call.
		boolean isNoShow = map_image.get(iv);

		if (isNoShow) {
			choice_dialog_remove = (TextView) choiceDialog.findViewById(R.id.photo_remove);
			choice_dialog_remove.setVisibility(View.GONE);
		} else {
			choice_dialog_remove.setVisibility(View.VISIBLE);
		}

		picture_dismiss.setOnClickListener(this);
		choice_dialog_photo.setOnClickListener(this);
		choice_dialog_album.setOnClickListener(this);
		choice_dialog_remove.setOnClickListener(this);

	}

	/**
	 * Starts the given activity, passing the bundle under "bundle" when one is given.
	 */
	public void tempActivity(Class activity, Bundle bundle) {
		Intent intent = new Intent(this, activity);
		if (bundle != null) {
			intent.putExtra("bundle", bundle);
		}
		this.startActivity(intent);
	}

	/**
	 * code is the index of the photo to drop. The block matching the current photo count runs
	 * first: it hides the last visible slot, turns the slot before it into the add slot and shows
	 * the placeholder there. Only one block runs, because image_bitmap is not shrunk until after
	 * them. The remaining files are then redrawn into slots 0..n-1. Example: with 3 photos and
	 * code 0, slot 4 is hidden, slot 3 becomes the add slot, and slots 1-2 show the old photos
	 * 2-3.
	 */
	public void removephoto(int code, ImageView view) {
		Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.addphoto);
		if (image_bitmap.size() == 1) {
			map_image.remove(add_photo2);
			map_image.remove(add_photo);
			image_list.remove(1);
			map_image.put(add_photo, true);
			add_photo2.setVisibility(View.GONE);
			add_photo.setImageBitmap(image);
		}

		if (image_bitmap.size() == 2) {
			map_image.remove(add_photo3);
			image_list.remove(2);
			map_image.remove(add_photo2);
			map_image.put(add_photo2, true);
			add_photo3.setVisibility(View.GONE);
			add_photo2.setImageBitmap(image);
		}

		if (image_bitmap.size() == 3) {
			map_image.remove(add_photo4);
			map_image.remove(add_photo3);
			image_list.remove(3);
			map_image.put(add_photo3, true);
			add_photo4.setVisibility(View.GONE);
			add_photo3.setImageBitmap(image);
		}

		if (image_bitmap.size() == 4) {
			map_image.remove(add_photo5);
			map_image.remove(add_photo4);
			image_list.remove(4);
			map_image.put(add_photo4, true);
			add_photo5.setVisibility(View.GONE);
			add_photo4.setImageBitmap(image);
		}

		if (image_bitmap.size() == 5) {
			map_image.remove(add_photo6);
			map_image.remove(add_photo5);
			map_image.put(add_photo5, true);
			image_list.remove(5);
			add_photo6.setVisibility(View.GONE);
			add_photo5.setImageBitmap(image);
		}

		if (image_bitmap.size() == 6) {
			map_image.remove(add_photo7);
			map_image.remove(add_photo6);
			map_image.put(add_photo6, true);
			image_list.remove(6);
			add_photo7.setVisibility(View.GONE);
			add_photo6.setImageBitmap(image);
		}

		if (image_bitmap.size() == 7) {
			map_image.remove(add_photo8);
			map_image.remove(add_photo7);
			map_image.put(add_photo7, true);
			image_list.remove(7);
			add_photo8.setVisibility(View.GONE);
			add_photo7.setImageBitmap(image);
		}

		// With eight photos no slot is hidden; the eighth slot itself becomes the add slot.
		if (image_bitmap.size() == 8) {
			map_image.remove(add_photo8);
			map_image.put(add_photo8, true);
			add_photo8.setImageBitmap(image);
		}

		// The redraw decodes each saved file at full size; the slots shift so that index i matches
		// image_bitmap again.
		image_bitmap.remove(code);
		for (int i = 0; i < image_bitmap.size(); i++) {
			String file = image_bitmap.get(i);
			ImageView aImageView = image_list.get(i);
			Bitmap bitmaps = BitmapFactory.decodeFile(file);
			aImageView.setImageBitmap(bitmaps);
		}

	}

	/**
	 * Sends the form fields and files in one upload. uid, token and city come from fields, so
	 * isLogin and the location setup must have run first. The reply arrives in getNetString.
	 */
	public void emergencyjosn(String address, String lat, String lng, String money, String hour,
			String radius, String text) {
		String url = UrlConstants.ISSUE_EMERGENCY_URL;
		Map<String, String> vvcmap = new HashMap<String, String>();
		vvcmap.put("uid", uid);
		vvcmap.put("token", token);
		vvcmap.put("city", city);
		vvcmap.put("address", address);
		vvcmap.put("lat", lat);
		vvcmap.put("lng", lng);
		vvcmap.put("money", money);
		vvcmap.put("hour", hour);
		// The head count comes from pople_sizes, not from a parameter; it is "1" when the box is
		// empty.
		vvcmap.put("num", pople_sizes);
		vvcmap.put("radis", radius);
		vvcmap.put("text", text);

		Map<String, List<File>> fileimage = new HashMap<String, List<File>>();
		List<File> listfile = new ArrayList<File>();
		List<File> listradio = new ArrayList<File>();
		List<String> listkey = new ArrayList<String>();

		for (int i = 0; i < image_bitmap.size(); i++) {
			File avaFile = new File(image_bitmap.get(i));
			listfile.add(avaFile);

		}
		// The photo list is added under "file[]" even when it is empty.
		fileimage.put("file[]", listfile);
		listkey.add("file[]");

		// 录音被删除后不再上传语音
		if (path != null && !path.equals("")) {
			Log.e("执行这里了吗？？", path);
			File radioFile = new File(path);
			listradio.add(radioFile);
			fileimage.put("video", listradio);
			listkey.add("video");
			// Locale.US keeps the decimal point as '.', so 1.6 is sent as "1.6" in every locale.
			vvcmap.put("videosec", new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(timer_num));
		}

		requestUploadImagesRadio(this, ISSUE_EMERGENCY_CODE, url, fileimage, vvcmap, listkey, true);
	}

	/**
	 * For the emergency request, a JSON code of 1 shows success and closes the activity; any other
	 * code shows the reply's message. An empty reply is only logged, and a JSON parse error is
	 * printed.
	 */
	@Override
	public void getNetString(String str) {

		if (TextUtils.isEmpty(str)) {
			LogUtil.e("返回数据", "ERROR" + str);
		} else {
			switch (mTag) {

			case ISSUE_EMERGENCY_CODE:
				try {
					JSONObject Diseasearray;
					Diseasearray = new JSONObject(str);

					String code = Diseasearray.getInt("code") + "";
					if (code.equals("1")) {
						Toast.makeText(this, "应急呼发布成功...", Toast.LENGTH_LONG).show();

						finish();
					} else {

						Toast.makeText(this, Diseasearray.getString("message"), Toast.LENGTH_LONG)
								.show();
					}

					LogUtil.e("返回数据", "发布应急呼 ====== " + str + "------" + code);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mediaPlayer_open:

			play();

			break;

		case R.id.mediaPlayer_remove:
			talk_is_show.setVisibility(View.GONE);
			talk_down.setVisibility(View.VISIBLE);
			timer_num = 0;
			path = null;
			mediaPlayer.reset();// 删除后播放新录音，而不是续播已删除的
			mediacurrentposition = 0;
			break;

		// 跳转选择地址
		case R.id.emergency_baidu_map:
			// The chosen address comes back through onActivityResult under resultCode 1.
			Intent intent_life = new Intent(this, ChooseAddressActivity.class);
			startActivityForResult(intent_life, CHOOSE_ADDRESS);

			break;
		// 显示筛选半径弹框
		case R.id.show_popupwindow:
			showRadiusDialog();
			break;

		// Decrements the reward but never writes a value below 1. A toast appears once the result
		// is 1 or less: "2" becomes "1" with a toast, and "1" stays "1" with a toast.
		case R.id.recompense_remove:
			int recompense_num = 0;
			if (!recompense_edit.getText().toString().equals("")) {
				recompense_num = Integer.parseInt(recompense_edit.getText().toString());
				recompense_num--;
				if (recompense_num > 0) {

					recompense_edit.setText(recompense_num + "");
				}
				if (recompense_num <= 1) {
					Toast.makeText(IssueEmergencyActivity.this, "不能再抠门了~~~~", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;

		case R.id.recompense_add:
			int recompense_num2 = 0;
			if (recompense_edit.getText().toString().equals("")) {

				recompense_num2++;
				recompense_edit.setText(recompense_num2 + "");
			} else if (recompense_edit.getText().toString() != null) {
				recompense_num2 = Integer.parseInt(recompense_edit.getText().toString());

				recompense_num2++;
				recompense_edit.setText(recompense_num2 + "");
			}

			break;

		// Decrements the duration but never writes a value below 1, with no message.
		case R.id.time_remove:
			int time_num = 0;
			if (!time_edit.getText().toString().equals("")) {
				time_num = Integer.parseInt(time_edit.getText().toString());
				time_num--;
				if (time_num > 0) {

					time_edit.setText(time_num + "");
				}
			}
			break;
		case R.id.time_add:
			// An empty box becomes "1"; otherwise the value goes up by one.
			int time_num2 = 0;
			if (time_edit.getText().toString().equals("")) {

				time_num2++;
				time_edit.setText(time_num2 + "");
			} else if (time_edit.getText().toString() != null) {
				time_num2 = Integer.parseInt(time_edit.getText().toString());

				time_num2++;
				time_edit.setText(time_num2 + "");
			}

			break;
		// Each slot tap records the slot in click first, so the later camera, gallery or remove
		// action knows which slot to act on.
		case R.id.add_photo:
			click = add_photo;
			LogUtil.e("我点击的时候", "isNoShow : " + String.valueOf(map_image.get(add_photo)));
			showphotodialog(add_photo);
			break;
		case R.id.add_photo2:

			click = add_photo2;
			showphotodialog(add_photo2);

			break;
		case R.id.add_photo3:

			click = add_photo3;
			showphotodialog(add_photo3);
			break;
		case R.id.add_photo4:

			click = add_photo4;
			showphotodialog(add_photo4);
			break;
		case R.id.add_photo5:

			click = add_photo5;
			showphotodialog(add_photo5);
			break;
		case R.id.add_photo6:

			click = add_photo6;
			showphotodialog(add_photo6);
			break;
		case R.id.add_photo7:
			click = add_photo7;
			showphotodialog(add_photo7);
			break;
		case R.id.add_photo8:
			click = add_photo8;
			showphotodialog(add_photo8);
			break;

		case R.id.submit:

			// isLogin must pass first, because it also loads uid and token for the upload.
			if (isLogin()) {
				// Needs coordinates, a reward, a duration, and either a description or a kept
				// recording.
				if (!lat.equals("") && !lng.equals("")
						&& !recompense_edit.getText().toString().equals("")
						&& !time_edit.getText().toString().equals("")
						&& (!text_description.getText().toString().equals("")
								|| (path != null && !path.equals("")))) {

					char[] chars = time_edit.getText().toString().toCharArray();
					char[] char2 = recompense_edit.getText().toString().toCharArray();

					// Takes the radius picked in the dialog; otherwise the default "2" is sent.
					if (radius_num.getText() != null && !radius_num.getText().equals("")) {
						radius_nums = radius_num.getText().toString();
					}

					// Only the first character is checked, so "0" and "05" are both refused here.
					if (char2[0] == '0') {

						Toast.makeText(this, "酬金不能为0或以0开头...", Toast.LENGTH_LONG).show();

					} else if (chars[0] == '0') {
						Toast.makeText(this, "有效时长不能为0或以0开头...", Toast.LENGTH_LONG).show();
					} else {
						emergencyjosn(address_hint, lat, lng, recompense_edit.getText()
								.toString(), time_edit.getText().toString(), radius_nums,
								text_description.getText().toString());

					}
				} else {
					// Only an empty reward or duration gets a message here.
					if (recompense_edit.getText().toString().equals("")) {
						Toast.makeText(this, "酬金金额不能为空...", Toast.LENGTH_LONG).show();

					}
					if (time_edit.getText().toString().equals("")) {
						Toast.makeText(this, "有效时长不能为空...", Toast.LENGTH_LONG).show();

					}
				}

			}

			break;
		case R.id.title_btn:
			finish();
			break;

		case R.id.dialog_photo: // 打开拍照
			choiceDialog.dismiss();

			// The camera writes to a fixed image.jpg in external storage, which the TAKE_PICTURE
			// branch reads back.
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String fileName = "image.jpg";
			File sdcard = Environment.getExternalStorageDirectory();
			Uri imageUri = Uri.fromFile(new File(sdcard, fileName));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			openCameraIntent.putExtra("return-data", false);

			startActivityForResult(openCameraIntent, TAKE_PICTURE);
			break;

		case R.id.dialog_album: // 打开相册
			choiceDialog.dismiss();
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
			openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
			break;
		// Turns the tapped slot into its index in image_bitmap, from 0 for the first slot to 7 for
		// the eighth.
		case R.id.photo_remove:
			choiceDialog.dismiss();
			if (click == add_photo) {
				removephoto(0, add_photo);

			} else if (click == add_photo2) {

				removephoto(1, add_photo2);
			} else if (click == add_photo3) {
				removephoto(2, add_photo3);
			} else if (click == add_photo4) {
				removephoto(3, add_photo4);
			} else if (click == add_photo5) {
				removephoto(4, add_photo5);
			} else if (click == add_photo6) {
				removephoto(5, add_photo6);
			} else if (click == add_photo7) {
				removephoto(6, add_photo7);
			} else if (click == add_photo8) {
				removephoto(7, add_photo8);
			}

			break;

		case R.id.photo_dismiss:
			choiceDialog.dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * Shows the radius picker at the bottom, at full screen width.
	 */
	public void showRadiusDialog() {

		RadiusDialog.getWindow().setGravity(Gravity.BOTTOM);
		RadiusDialog.setCanceledOnTouchOutside(false);
		RadiusDialog.show();

		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();

		WindowManager.LayoutParams lp = RadiusDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		RadiusDialog.getWindow().setAttributes(lp);

		radius_picker = (NumberPicker) RadiusDialog.findViewById(R.id.radius_picker);
		radius_picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		dismiss = (TextView) RadiusDialog.findViewById(R.id.dismiss);
		save = (TextView) RadiusDialog.findViewById(R.id.save);

		// The radius can be chosen from 1 to 10.
		radius_picker.setMaxValue(10);
		radius_picker.setMinValue(1);

		dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				RadiusDialog.dismiss();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen value is stored only as the label text; submit reads it back from
				// there.
				radius_num.setText(String.valueOf(radius_picker.getValue()));
				RadiusDialog.dismiss();
			}
		});

	}

	/**
	 * Created on the main thread, so its messages run there. This lets the timer thread's ticks
	 * update timer_num and the UI without locks.
	 */
	@SuppressLint("HandlerLeak")
	public void timer() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each tick adds 0.1 to the recorded length.
				float result = timer_num;
				switch (msg.what) {
				case 1:
					timer_num = (float) (result + 0.1);

					break;

				default:
					break;
				}

				super.handleMessage(msg);
			}
		};

	}

}
