/*
 * Shows the details of one bill fetched from the server and lets the user call the sender, grab
 * the bill, play its voice note and open the sender's profile. getRes reads the bill id and
 * optional coordinates from the intent extras and posts them through MyAsyncTask. Its callback
 * fills the views and stores mobilenum, uidofreleaser and audiourl, which the click handlers read
 * later. Voice playback uses the single MediaPlayer created in init: a file cached in audiofolder
 * is played, paused or resumed, and a missing one is downloaded first and then played. init must
 * run before getRes, because getRes and its callback write to the views that init looks up.
 */
package com.calrafen.fastinfo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.dialog.GrabSingleDialog;
import com.calrafen.fastinfo.net.ImageLoader;
import com.calrafen.fastinfo.net.JsonGetCallback;
import com.calrafen.fastinfo.net.MyAsyncTask;
import com.calrafen.fastinfo.service.CoverPhoneNumberService;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.AlertDialogUtil;
import com.calrafen.fastinfo.util.CountDownTextView;
import com.calrafen.fastinfo.util.DipPixUtil;
import com.calrafen.fastinfo.util.FileUtil;
import com.calrafen.fastinfo.util.ImageTools;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;
import com.calrafen.fastinfo.view.CircularImage;
import com.calrafen.fastinfo.view.MyShowImageGridView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailPersonInfo extends BaseActivity implements View.OnClickListener {
	/**
	 * Bill id from the "id" extra; sent with the detail and grab requests and handed to the reply
	 * screen.
	 */
	String billid;
	ImageView detailGrabSingle, detailBackBtn, ivstar1, ivstar2, ivstar3,
			ivstar4, ivstar5, ivphone, ivaudiocontrol;
	RelativeLayout rlplayaudio;
	TextView tvname, tvphone, tvskimsum, tvresidutime, tvdistance, tvstate,
			tvdescribe, tvreward;
	CountDownTextView tvaudiosize;
	RelativeLayout rlaudio;// 语音布局
	RelativeLayout rlpicture;// 图片布局
	CircularImage ciavatar;// 头像
	AlertDialog.Builder mBuilder;
	AlertDialog alertDialog;
	Dialog dialog;
	/**
	 * Full number from the detail reply. The screen shows it only when style is "1" and the user
	 * is logged in, or after a successful grab; it is always used for the tel: URI.
	 */
	private String mobilenum;
	/**
	 * Set only when the reply has a non-empty "radio" value; otherwise the voice layout is hidden
	 * and this stays null.
	 */
	String audiourl;
	private TelephonyManager mytelManager;
	private MediaPlayer mediaPlayer;
	/**
	 * File the player reads in startPlay. It is set by a voice click on a cached file, by a cache
	 * hit in downloadAudio, or by the download task on its background thread.
	 */
	private File audiofile;
	/**
	 * Zero means the next click starts from the beginning through startPlay; a non-zero value is
	 * the paused position to seek back to.
	 */
	private int mediacurrentposition;// 当前播放的位置
	private boolean isplaying = false;
	private boolean previousStateIsIDLE;
	private MyShowImageGridView msigv;
	/**
	 * Compared with the logged-in uid to block grabbing one's own bill, and passed as "uid" to the
	 * sender's profile screen.
	 */
	private String uidofreleaser;// 信息发布者的uid

	private LinearLayout llbillsenderdetail;// 这个点击跳转到发单者的详情界面
	/**
	 * Loading dialog, built on the first download by createDialog and reused by later downloads.
	 */
	private Dialog mDialog;
	private View loading;
	/**
	 * Set by createDialog together with mDialog, so it stays null until the first download starts.
	 */
	private AnimationDrawable loadingAnimation;// loading

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.nearly_list_item_detail);
		// init has to come first: getRes reads detail_bottom_layout, and its callback writes to
		// views that init looks up.
		init();
		getRes();

		// These lines only print storage directories to the console and change nothing on screen.
		System.out.println("路径========================================"
				+ Environment.getExternalStorageDirectory());
		System.out.println("外部文件dir"
				+ getExternalFilesDir(Environment.DIRECTORY_PICTURES));
		System.out.println("数据路径" + Environment.getDataDirectory());
		System.out.println("下载缓存路径" + Environment.getDownloadCacheDirectory());
		System.out.println("根路径" + Environment.getRootDirectory());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cover service is started when a call is placed from this screen; returning here
		// stops it, so it runs only while the call is in front.
		stopService(new Intent(this, CoverPhoneNumberService.class));// 通话结束回到本页
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player created in init.
		mediaPlayer.release();
		mediaPlayer = null;
	}

	public void init() {
		previousStateIsIDLE = true;
		mBuilder = new AlertDialog.Builder(this);
		// One AlertDialog is created here and reused by every AlertDialogUtil call; each confirm
		// handler dismisses it before acting.
		alertDialog = mBuilder.create();
		dialog = new GrabSingleDialog(this,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		detailBackBtn = (ImageView) findViewById(R.id.nearby_detail_back);
		detailGrabSingle = (ImageView) findViewById(R.id.detail_grab_single);
		detail_bottom_layout = (RelativeLayout) findViewById(R.id.detail_bottom_layout);

		detailBackBtn.setOnClickListener(this);
		detailGrabSingle.setOnClickListener(this);
		ciavatar = (CircularImage) findViewById(R.id.nearby_detail_avatar);
		tvname = (TextView) findViewById(R.id.person_name);
		tvphone = (TextView) findViewById(R.id.person_phone_info);
		tvskimsum = (TextView) findViewById(R.id.detail_browse_number);
		tvresidutime = (TextView) findViewById(R.id.detail_residuetime_number);
		tvdistance = (TextView) findViewById(R.id.detail_distance_number);
		tvstate = (TextView) findViewById(R.id.detail_grabsingle_number);
		tvdescribe = (TextView) findViewById(R.id.detail_words_content);
		tvreward = (TextView) findViewById(R.id.detail_money_number);

		ivstar1 = (ImageView) findViewById(R.id.detail_star1);
		ivstar2 = (ImageView) findViewById(R.id.detail_star2);
		ivstar3 = (ImageView) findViewById(R.id.detail_star3);
		ivstar4 = (ImageView) findViewById(R.id.detail_star4);
		ivstar5 = (ImageView) findViewById(R.id.detail_star5);

		tvaudiosize = (CountDownTextView) findViewById(R.id.detail_voice_playtime);
		rlplayaudio = (RelativeLayout) findViewById(R.id.detail_voice_bg);
		rlplayaudio.setOnClickListener(this);
		ivaudiocontrol = (ImageView) findViewById(R.id.detail_voice_play_btn);

		rlaudio = (RelativeLayout) findViewById(R.id.detail_voice_layout);
		rlpicture = (RelativeLayout) findViewById(R.id.detail_image_layout);
		ivphone = (ImageView) findViewById(R.id.detail_call_icon);
		ivphone.setOnClickListener(this);

		// 播放语音的部分
		mediacurrentposition = 0;
		mediaPlayer = new MediaPlayer();
		// Resetting the position to 0 sends the next click through startPlay (reset and prepare)
		// instead of seekTo, and restores the play icon.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mediacurrentposition = 0;
				ivaudiocontrol.setImageResource(R.drawable.detail_voice_play);
			}
		});
		llbillsenderdetail = (LinearLayout) findViewById(R.id.ll_billdetail_billsender);
		llbillsenderdetail.setOnClickListener(this);

		msigv = (MyShowImageGridView) findViewById(R.id.msigv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_call_icon:
			// 拨打电话
			AlertDialogUtil.showCallPhone(this.alertDialog, mobilenum,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							Intent bohao = new Intent();
							bohao.setAction(Intent.ACTION_CALL);
							bohao.setData(Uri.parse("tel:" + mobilenum));
							startActivity(bohao);
							startService(new Intent(DetailPersonInfo.this, CoverPhoneNumberService.class));// 通话时遮住号码
						}
					});
			break;
		case R.id.detail_grab_single:
			// A logged-out user is offered the login screen. A logged-in user confirms, and then
			// their uid is compared with the sender's before grabbing.
			if (!SharedPreferencesUtil.getLoginTag(DetailPersonInfo.this)) {
				AlertDialogUtil.showForTwoButton(alertDialog, "您尚未登录，是否立即登录",
						1, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								Intent intent = new Intent(
										DetailPersonInfo.this, LoginActivity.class);
								startActivity(intent);
							}

						});

			} else {
				AlertDialogUtil.showForTwoButton(alertDialog, "是否立即抢单", 2,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								// If the detail reply has not arrived yet, uidofreleaser is null,
								// equals returns false, and grabDeal runs.
								if (SharedPreferencesUtil.getUserInfo(
										DetailPersonInfo.this).getUid()
										.equals(uidofreleaser)) {
									ToastUtil.shortToast(DetailPersonInfo.this,
											"不允许抢自己的订单");
								} else {
									grabDeal();
								}
							}
						});
			}
			break;
		case R.id.nearby_detail_back:
			// Dismisses the grab dialog so it does not outlive the finishing activity.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			finish();
			break;
		case R.id.detail_voice_bg:
			// A null or empty path means the file is not cached, so it is downloaded and played on
			// success. Otherwise there are three cases: playing pauses and records the position; a
			// saved position such as 4200 ms is sought to and resumed; position 0 restarts through
			// startPlay.
			if (FileUtil.checkFileIsExist2(audiourl, audiofolder) != null
					&& !FileUtil.checkFileIsExist2(audiourl, audiofolder)
							.equals("")) {
				audiofile = new File(FileUtil.checkFileIsExist2(audiourl,
						audiofolder));
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					tvaudiosize.pauseCountDown();
					mediacurrentposition = mediaPlayer.getCurrentPosition();
					ivaudiocontrol
							.setImageResource(R.drawable.detail_voice_play);
				} else if (mediacurrentposition != 0) {
					mediaPlayer.seekTo(mediacurrentposition);
					mediaPlayer.start();
					tvaudiosize.startCountDown();
					ivaudiocontrol.setImageResource(R.drawable.audio_pause);

				} else {
					startPlay();
				}
			} else {
				downloadAudio(audiourl);
			}
			break;
		case R.id.ll_billdetail_billsender:
			// Opens the sender's profile, keyed by the uid from the detail reply.
			Intent intent = new Intent();
			intent.setClass(DetailPersonInfo.this, MyPersonalIntegrity.class);
			Bundle bundle = new Bundle();
			bundle.putString("uid", uidofreleaser);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Posts uid, token and the bill id as "tid". Reply code 1 enables the call icon, shows the
	 * full number, disables the grab button and offers to open the reply screen. Code 0 shows the
	 * server's message. Other codes change nothing, and a parse failure shows a toast.
	 */
	private void grabDeal() {
		String url = UrlConstants.USER_GRABBILL_URL;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", SharedPreferencesUtil.getUserInfo(this).getUid());
		map.put("token", SharedPreferencesUtil.getUserInfo(this).getToken());
		map.put("tid", billid);
		MyAsyncTask myAsyncTask = new MyAsyncTask(this, new JsonGetCallback() {

			@Override
			public void getNetString(String result) {
				if (result != null && !"".equals(result)) {
					System.out.println("抢单接口返回的数据" + result);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("code");
						if (status == 1) {
							ivphone.setImageResource(R.drawable.call_image_enable);
							ivphone.setClickable(true);
							tvphone.setText(mobilenum);
							// 禁用抢单按钮
							detailGrabSingle
									.setImageResource(R.drawable.grabbill);
							detailGrabSingle.setClickable(false);
							// 提醒抢单成功->是否立即回复
							AlertDialogUtil.showForTwoButton(alertDialog,
									"抢单成功，立即回复", 2, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
											Bundle mbBundle = new Bundle();
											mbBundle.putString("id", billid);
											Intent intent = new Intent(
													DetailPersonInfo.this,
													NearbyReplyActivity.class);
											intent.putExtras(mbBundle);
											startActivity(intent);
										}
									});
						}
						if (status == 0) {
							AlertDialogUtil.showForOneButton(alertDialog,
									jsonObject.getString("message"));
						}

					} catch (JSONException e) {
						ToastUtil.shortToast(DetailPersonInfo.this,
								"服务器返回数据解析失败");
						e.printStackTrace();
					}
				} else {
					System.out.println("抢单接口返回的数据返回空");
				}
			}
		}, true);
		myAsyncTask.execute(url, map);
	}

	private void startPlay() {
		// reset returns the player to idle, so setDataSource is accepted even after earlier
		// playback; prepare runs synchronously on the UI thread.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(this, Uri.fromFile(audiofile));
			mediaPlayer.prepare();
			mediaPlayer.start();
			tvaudiosize.startCountDown();
		} catch (Exception e) {
			System.err.println("播放语音异常");
			e.printStackTrace();
		}
		// Runs outside the try, so the pause icon appears even when preparing or starting fails.
		ivaudiocontrol.setImageResource(R.drawable.audio_pause);
	}

	private RelativeLayout detail_bottom_layout;

	public void getRes() {
		/****************** 必要的参数 ****************/
		Intent getIntent = getIntent();
		Bundle getBundle = getIntent.getExtras();
		billid = getBundle.getString("id");
		double keywordlat = getBundle.getDouble("keywordlat");
		double keywordlng = getBundle.getDouble("keywordlng");
		// A true "what?" extra hides the bottom bar that holds the grab and call controls.
		if (getBundle.containsKey("what?")) {
			boolean what = getBundle.getBoolean("what?");
			if (what) {
				detail_bottom_layout.setVisibility(View.GONE);
			}
		}

		System.out.println("传到应急呼详情页面的交易id=" + billid);
		String url = UrlConstants.USER_YJHXQY_URL;
		Map<String, String> map = new HashMap<String, String>();
		// A logged-in user also sends uid and token. Coordinates come from the extras only when
		// both are non-zero; a missing extra reads as 0.0, so the request falls back to the stored
		// location.
		if (SharedPreferencesUtil.getLoginTag(this)) {
			if (keywordlat != 0 && keywordlng != 0) {
				map.put("uid", SharedPreferencesUtil.getUserInfo(this).getUid());
				map.put("token", SharedPreferencesUtil.getUserInfo(this)
						.getToken());
				map.put("id", billid);
				map.put("lat", keywordlat + "");
				map.put("lng", keywordlng + "");
			} else {
				map.put("uid", SharedPreferencesUtil.getUserInfo(this).getUid());
				map.put("token", SharedPreferencesUtil.getUserInfo(this)
						.getToken());
				map.put("id", billid);
				map.put("lat", SharedPreferencesUtil.getLat(this));
				map.put("lng", SharedPreferencesUtil.getLng(this));
			}
		} else {
			if (keywordlat != 0 && keywordlng != 0) {
				map.put("id", billid);
				map.put("lat", keywordlat + "");
				map.put("lng", keywordlng + "");
			} else {
				map.put("id", billid);
				map.put("lat", SharedPreferencesUtil.getLat(this));
				map.put("lng", SharedPreferencesUtil.getLng(this));
			}
		}

		MyAsyncTask myAsyncTask = new MyAsyncTask(this, new JsonGetCallback() {

			@Override
			public void getNetString(String result) {
				// An empty reply or "[]" is ignored, and the views keep their layout defaults.
				if (result != null && !"".equals(result.trim())
						&& !"[]".equals(result.trim())) {
					System.out.println("应急呼详情页返回的数据：" + result);
					JSONObject mObject;
					try {
						mObject = new JSONObject(result);
						tvname.setText(mObject.getString("name"));
						mobilenum = mObject.getString("mobile");
						uidofreleaser = mObject.getString("uid");
						/**** 信用星级 ****/
						int sendcerity = mObject.getInt("sendcerity");
						if (sendcerity == 1) {
							ivstar1.setImageResource(R.drawable.seclect_rating_bar);
						}
						if (sendcerity == 2) {
							ivstar1.setImageResource(R.drawable.seclect_rating_bar);
							ivstar2.setImageResource(R.drawable.seclect_rating_bar);
						}
						if (sendcerity == 3) {
							ivstar1.setImageResource(R.drawable.seclect_rating_bar);
							ivstar2.setImageResource(R.drawable.seclect_rating_bar);
							ivstar3.setImageResource(R.drawable.seclect_rating_bar);
						}
						if (sendcerity == 4) {
							ivstar1.setImageResource(R.drawable.seclect_rating_bar);
							ivstar2.setImageResource(R.drawable.seclect_rating_bar);
							ivstar3.setImageResource(R.drawable.seclect_rating_bar);
							ivstar4.setImageResource(R.drawable.seclect_rating_bar);
						}
						if (sendcerity == 5) {
							ivstar1.setImageResource(R.drawable.seclect_rating_bar);
							ivstar2.setImageResource(R.drawable.seclect_rating_bar);
							ivstar3.setImageResource(R.drawable.seclect_rating_bar);
							ivstar4.setImageResource(R.drawable.seclect_rating_bar);
							ivstar5.setImageResource(R.drawable.seclect_rating_bar);
						}

						/****** 头像 *******/
						if (mObject.getString("face") != null
								&& !mObject.getString("face").trim()
										.equals("")) {
							ImageLoader.getInstance(DetailPersonInfo.this)
									.displayImage(mObject.getString("face"),
											ciavatar);
						}
						tvskimsum.setText(mObject.getString("view"));
						tvresidutime.setText(mObject.getString("ltime"));
						// 获取距离
						String distance = mObject.getString("distance");
						// The server value is divided by 1000 and suffixed, so "2500" shows as
						// "2.5KM"; a non-numeric value throws and skips the rest.
						tvdistance.setText(Double.parseDouble(distance) / 1000
								+ "KM");
						// States 0 and 1 only set the label. States 2 and 3 also grey out and
						// disable the grab button.
						if (mObject.getString("state").equals("0")) {
							tvstate.setText("待抢单");
						}
						if (mObject.getString("state").equals("1")) {
							tvstate.setText("已抢单");
						}
						if (mObject.getString("state").equals("2")) {
							tvstate.setText("已成交");
							detailGrabSingle
									.setImageResource(R.drawable.grabbill);
							detailGrabSingle.setClickable(false);
						}
						if (mObject.getString("state").equals("3")) {
							tvstate.setText("已失效");
							detailGrabSingle
									.setImageResource(R.drawable.grabbill);
							detailGrabSingle.setClickable(false);
						}
						// Style "1" with a logged-in user shows the full number, enables calling
						// and disables grabbing. Other styles mask the number as its first three
						// characters, "****", then characters 7 to 10, so 13812345678 becomes
						// 138****5678. Numbers shorter than 11 characters get the fallback text.
						if (mObject.getString("style").equals("1")) {
								//判断是否已登录
								if (SharedPreferencesUtil.getLoginTag(DetailPersonInfo.this)) {
									//禁用抢单按钮
									detailGrabSingle
											.setImageResource(R.drawable.grabbill);
									detailGrabSingle.setClickable(false);
									//启用电话按钮-->可拨号
									ivphone.setImageResource(R.drawable.call_image_enable);
									ivphone.setClickable(true);
									tvphone.setText(mobilenum);
								} else {
									//禁用电话按钮-->不能被拨
									ivphone.setClickable(false);
								}
								
							} else {
								//禁用电话按钮-->不能被拨
								ivphone.setClickable(false);
								//隐藏手机号
								if (mobilenum != null && !mobilenum.equals("")
										&& mobilenum.length() >= 11) {
									tvphone.setText(mobilenum.substring(0, 3)
											+ "****" + mobilenum.substring(7, 11));
								} else {
									tvphone.setText("无法正常获取");
								}
							}
						tvdescribe.setText(mObject.getString("text"));
						tvreward.setText(mObject.getString("money"));
						// The "videosec" string is parsed as a float and handed to the countdown
						// label as the clip length.
						tvaudiosize.setNumber(
								Float.parseFloat(mObject.getString("videosec")),
								1, "");
						System.out.println("音频时长"
								+ mObject.getString("videosec"));
						// getJSONArray throws if either key is missing, which skips the images and
						// the audio URL below. bigArray is read only when the small array has
						// entries.
						JSONArray mArray = mObject.getJSONArray("image");
						JSONArray bigArray = mObject.getJSONArray("bigimage");
						if (mArray != null && mArray.length() > 0) {
							List<String> smallimages = new ArrayList<String>();
							List<String> bigimages = new ArrayList<String>();
							for (int i = 0; i < mArray.length(); i++) {
								smallimages.add(mArray.getString(i));
							}
							for (int j = 0; j < bigArray.length(); j++) {
								bigimages.add(bigArray.getString(j));
							}
							msigv.setContent(DetailPersonInfo.this,
									smallimages, bigimages, imagefolder);

						} else {
							rlpicture.setVisibility(View.GONE);
						}
						if (mObject.getString("radio") != null
								&& !"".equals(mObject.getString("radio"))) {
							audiourl = mObject.getString("radio");
						} else {
							rlaudio.setVisibility(View.GONE);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, true, false);
		myAsyncTask.execute(url, map);
	}

	/**
	 * Image cache folder, shared by the grid view and initAvatar.
	 */
	private String imagefolder = Environment.getExternalStorageDirectory()
			+ "/android/data/com/xinerkuaifei/avatar";

	/**
	 * A cached file is decoded directly. Otherwise the image is fetched on a background thread,
	 * shown, and saved under its URL file name without the extension. A fetch failure shows a
	 * toast and finishes the activity from the UI thread.
	 */
	private void initAvatar(final String url, final ImageView iv) {
		if (FileUtil.checkFileIsExist(url, imagefolder) != null
				&& !FileUtil.checkFileIsExist(url, imagefolder).equals("")) {
			iv.setImageBitmap(BitmapFactory.decodeFile(FileUtil
					.checkFileIsExist(url, imagefolder)));
		} else {
			new AsyncTask<String, Void, Bitmap>() {
				protected Bitmap doInBackground(String... params) {
					URL mUrl;
					Bitmap photoBitmap;
					try {
						mUrl = new URL(params[0]);
						URLConnection mConn = mUrl.openConnection();
						InputStream is = mConn.getInputStream();
						photoBitmap = BitmapFactory.decodeStream(is);
					} catch (Exception e) {
						System.out.println("===========页面解析数据异常");
						runOnUiThread(new Runnable() {// 子线程不能弹提示，回到主线程
							@Override
							public void run() {
								ToastUtil.shortToast(DetailPersonInfo.this, "页面解析数据异常");
								DetailPersonInfo.this.finish();
							}
						});
						e.printStackTrace();
						photoBitmap = null;
					}

					return photoBitmap;
				};

				protected void onPostExecute(Bitmap result) {
					iv.setImageBitmap(result);
					ImageTools.savePhotoToSDCard(
							result,
							Environment.getExternalStorageDirectory()
									+ "/android/data/com/xinerkuaifei/avatar",
							FileUtil.getFileNameNoExtensionNameFromUrl(url));
				};
			}.execute(new String[] { url });
		}
	}

	private String audiofolder = Environment.getExternalStorageDirectory()
			+ "/android/data/com/xinerkuaifei/media";

	/**
	 * A cache hit here only sets audiofile and does not start playback. A miss downloads the file,
	 * and its onPostExecute plays it.
	 */
	private void downloadAudio(final String url) {
		if (FileUtil.checkFileIsExist2(url, audiofolder) != null
				&& !FileUtil.checkFileIsExist2(url, audiofolder).equals("")) {
			audiofile = new File(FileUtil.checkFileIsExist2(url, audiofolder));
		} else {
			new AsyncTask<String, Void, File>() {

				@Override
				protected File doInBackground(String... params) {
					try {
						System.out.println("开始下载音频文件");
						URL mUrl = new URL(params[0]);
						URLConnection mConn = mUrl.openConnection();
						InputStream mInputStream = mConn.getInputStream();
						String filename = FileUtil.getFileNameFromUrl(params[0]);
						System.out.println("保存的文件名：" + filename);
						// The file name comes from the URL. isInsideFolder rejects names that
						// resolve outside audiofolder, for example through "../" segments, and the
						// null result ends in the failure toast.
						File target = new File(audiofolder + "/" + filename);
						if (!isInsideFolder(target, audiofolder)) {
							mInputStream.close();
							return null;
						}
						audiofile = target;
						audiofile.createNewFile();// 创建
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(audiofile));
						int len;
						byte[] mbyte = new byte[1024];
						// Copies in 1024-byte chunks until read returns -1 at end of stream.
						do {
							len = mInputStream.read(mbyte);
							if (len == -1)
								break;
							bos.write(mbyte, 0, len);
						} while (true);
						bos.flush();
						bos.close();
						mInputStream.close();
						System.out.println("音频文件的绝对路径"
								+ audiofile.getAbsolutePath());
						System.out.println("音频文件的name" + audiofile.getName());
						System.out.println("音频文件的path" + audiofile.getPath());
						System.out.println("音频文件的大小" + audiofile.length());
						return audiofile;
					} catch (Exception e) {
						System.err.println("保存音频文件异常了");
						System.out.println("保存音频文件异常");
						e.printStackTrace();
						// Deletes the partial file so the next click does not find it cached and
						// downloads again.
						if (audiofile != null) {
							audiofile.delete();// 删掉下载了一半的文件，下次点击重新下载
						}
						return null;
					}
				}

				@Override
				protected void onPreExecute() {
					// Builds the loading dialog on the first download, reuses it afterwards, and
					// starts its animation.
					if (mDialog != null) {
						if (!mDialog.isShowing()) {
							mDialog.show();
							if (!loadingAnimation.isRunning()) {
								loadingAnimation.start();
							}
						}
					} else {
						mDialog = createDialog(false);
						mDialog.show();

						if (!loadingAnimation.isRunning()) {
							loadingAnimation.start();
						}
					}
				}

				@Override
				protected void onPostExecute(File result) {
					// Plays only a non-empty file that exists; startPlay reads the audiofile field
					// set in doInBackground.
					if (result != null) {
						if (result.exists() && result.length() > 0) {
							System.out.println("dfafff讲啊讲分摊------------"
									+ result.getAbsolutePath());
							startPlay();
						} else
							ToastUtil.shortToast(DetailPersonInfo.this, "文件下载失败");
					} else {
						ToastUtil.shortToast(DetailPersonInfo.this, "文件下载失败");
					}
					// Stops the animation and hides the dialog on both success and failure.
					if (loadingAnimation.isRunning()) {
						loadingAnimation.stop();
					}
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}

			}.execute(new String[] { url });
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
	 * separator stops a sibling folder from matching as a prefix: ".../media2/x" starts with
	 * ".../media" but not with ".../media/".
	 */
	private static boolean isInsideFolder(File file, String folder)
			throws java.io.IOException {
		String base = new File(folder).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Inflates the loading layout and stores its view and AnimationDrawable in fields. The window
	 * is 120 by 80 dp at alpha 0.6, and cancelable controls whether back can dismiss it.
	 */
	private Dialog createDialog(boolean cancelable) {

		View view = View.inflate(this, R.layout.layout_loading, null);
		loading = view.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		loading.setBackgroundResource(R.drawable.loading);
		loadingAnimation = (AnimationDrawable) loading.getBackground();

		Dialog mdialog = new Dialog(this, R.style.loading_dialog);
		mdialog.setContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mdialog.setCancelable(cancelable);
		Window mWindow = mdialog.getWindow();
		WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
		mLayoutParams.alpha = 0.6f;
		mLayoutParams.width = DipPixUtil.dip2px(this, 120);
		mLayoutParams.height = DipPixUtil.dip2px(this, 80);
		mWindow.setAttributes(mLayoutParams);
		return mdialog;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		/************ 获取从新请求中获取的传递的数据 *******************/
		this.setIntent(intent);
		// setIntent must come first, because getRes reads getIntent(); without it the old bill id
		// would be fetched again.
		getRes();
		super.onNewIntent(intent);
	}
}
