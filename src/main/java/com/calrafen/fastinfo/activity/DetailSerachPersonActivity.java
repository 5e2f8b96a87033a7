/*
 * Shows the detail page of one missing-person posting and lets the viewer grab the job, call the
 * poster, open the poster's integrity page and play an attached voice clip. onCreate reads the
 * posting id and optional search coordinates from the launching intent, sends the detail request,
 * then binds the views. handMessage fills those views from the returned JSON and stores the phone
 * number, the poster's uid and the audio URL in fields that the click handlers read later. The
 * avatar and the audio are cached under folders on external storage. A missing cached file is
 * downloaded on an AsyncTask before it is shown or played.
 */
package com.calrafen.fastinfo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.R;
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
import com.calrafen.fastinfo.util.JsonUtil;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//搜寻人详情
public class DetailSerachPersonActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * The grab button starts out clickable and is disabled later by handMessage or grabDeal,
	 * depending on the posting's state.
	 */
	private ImageView detailBIv,detailGetThreadIv;
	private View loading;
	private AnimationDrawable loadingAnimation;
	/**
	 * Loading dialog, created on the first audio download by createDialog and reused for later
	 * downloads.
	 */
	private Dialog mDialog;
	/**
	 * Created in init and released in onDestroy; startPlay resets it before each fresh playback.
	 */
	private MediaPlayer mediaPlayer;
	private AlertDialog.Builder mBuilder;
	private AlertDialog alertDialog;
	//请求数据的条目id
	private String billid;
	/**
	 * Set from the "mobile" field of the detail JSON; the masked or full form is shown in
	 * tvphonenumber and the full form is dialled.
	 */
	private String phonenumber;
	/**
	 * Compared with the logged-in user's uid so users cannot grab their own posting, and passed to
	 * MyPersonalIntegrity.
	 */
	private String uidofreleaser;
	//音频地址
	private String audiourl;
	/**
	 * Local path of the cached audio when one exists; startPlay uses only the file name part of
	 * it.
	 */
	private String mediapath;
	/**
	 * Folder for cached avatars and the image grid's pictures.
	 */
	private String imagefolder = Environment.getExternalStorageDirectory()+"/android/data/com/xinerkuaifei/avatar";
	/**
	 * Folder for downloaded voice clips, looked up by the URL's file name.
	 */
	private String audiofolder = Environment.getExternalStorageDirectory()+"/android/data/com/xinerkuaifei/media";;
	private File audiofile;
	/**
	 * Playback position in milliseconds saved on pause; 0 means the next tap starts playback from
	 * the beginning through startPlay.
	 */
	private int mediacurrentposition;
	private RelativeLayout detail_serach_bottom_layout;
	private TextView tvname,tvphonenumber,tvjxrname,tvsex,tvage,tvjiguan,tvheight,tvweight,
						tvdescribe,tvtimeoflost,tvpositionoflastappear,
						tvresidualtime,
					     tvstate,tvreward,tvdistance;
	private CountDownTextView tvaudiolength;
	private RelativeLayout rlplayaudio;
	private ImageView ivphone;
	private LinearLayout llto_gerenchengxin;
	
	private CircularImage ciavatar;
	private ImageView ivaudiocontrol,ivstar1,ivstar2,ivstar3,ivstar4,ivstar5;
	private RelativeLayout rlaudioarea;
	
	//展示图片的相关
	private RelativeLayout rlshowimage;
	private MyShowImageGridView msigv;
	
	/**
	 * Coordinates passed by the caller; they are used in the request only when both are nonzero.
	 */
	private double keywordlat=0,keywordlng=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nearby_list_item_search_people_detail);
		getBillId();
		getDataFromServer();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the startService in the call dialog, so the number-covering service stops
		// when the user comes back from a call.
		stopService(new Intent(this, CoverPhoneNumberService.class));// 通话结束回到本页
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Assumes init has run, since mediaPlayer is only created there.
		mediaPlayer.release();
	}
	
	/**
	 * Binds the views and click listeners, and creates the shared MediaPlayer and the single
	 * AlertDialog that every prompt on this page reuses.
	 */
	public void init()
	{
		detailBIv = (ImageView)findViewById(R.id.nearby_detail_search_back);
		detailGetThreadIv = (ImageView)findViewById(R.id.detail_serach_thread);
		
		detailBIv.setOnClickListener(this);
		detailGetThreadIv.setOnClickListener(this);
		
		ciavatar = (CircularImage) findViewById(R.id.nearby_detail_search_avatar);
		ivaudiocontrol = (ImageView) findViewById(R.id.jxr_detail_voice_play_btn);
		tvname = (TextView) findViewById(R.id.search_person_name);
		tvphonenumber = (TextView) findViewById(R.id.search_person_phone_info);
		ivstar1 = (ImageView) findViewById(R.id.detail_search_star1);
		ivstar2 = (ImageView) findViewById(R.id.detail_search_star2);
		ivstar3 = (ImageView) findViewById(R.id.detail_search_star3);
		ivstar4 = (ImageView) findViewById(R.id.detail_search_star4);
		ivstar5 = (ImageView) findViewById(R.id.detail_search_star5);
		tvjxrname = (TextView) findViewById(R.id.detail_search_name);
		tvsex = (TextView) findViewById(R.id.detail_search_sex);
		tvage = (TextView) findViewById(R.id.detail_search_age);
		tvjiguan = (TextView) findViewById(R.id.detail_search_address);
		tvheight = (TextView) findViewById(R.id.detail_search_hight);
		tvweight = (TextView) findViewById(R.id.detail_search_weight);
		tvdescribe =(TextView) findViewById(R.id.detail_search_words);
		tvtimeoflost = (TextView) findViewById(R.id.detail_serach_missing_time);
		tvpositionoflastappear = (TextView) findViewById(R.id.detail_search_lase_location);
		tvresidualtime = (TextView) findViewById(R.id.detail_search_residuetime);
		tvdistance = (TextView) findViewById(R.id.detail_search_distance);
		tvstate = (TextView) findViewById(R.id.detail_search_grabsingle);
		tvaudiolength = (CountDownTextView) findViewById(R.id.jxr_detail_voice_playtime);
		tvreward = (TextView) findViewById(R.id.detail_serach_thread_money);
		rlaudioarea = (RelativeLayout) findViewById(R.id.detail_voice_layout);
		rlplayaudio = (RelativeLayout) findViewById(R.id.jxr_detail_voice_bg);
		rlplayaudio.setOnClickListener(this);
		llto_gerenchengxin = (LinearLayout) findViewById(R.id.ll_to_gerenchengxin);
		llto_gerenchengxin.setOnClickListener(this);
		
		mediacurrentposition = 0;
		mediaPlayer = new MediaPlayer();
		// On natural completion the saved position goes back to 0, so the next tap replays from
		// the start instead of seeking.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mediacurrentposition = 0;
				ivaudiocontrol.setImageResource(R.drawable.detail_voice_play);
			}
		});
		mBuilder = new AlertDialog.Builder(this);
		alertDialog = mBuilder.create();
		
		ivphone = (ImageView) findViewById(R.id.detail_search_call_icon);
		ivphone.setOnClickListener(this);
		
		rlshowimage = (RelativeLayout)findViewById(R.id.rlshowimage);
		
		msigv = (MyShowImageGridView)findViewById(R.id.msigv_search);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearby_detail_search_back:
			finish();
			break;
		case R.id.detail_serach_thread:
			// A user who is not logged in is offered the login screen instead of the grab
			// confirmation.
			if (!SharedPreferencesUtil.getLoginTag(DetailSerachPersonActivity.this)) {
				AlertDialogUtil.showForTwoButton(alertDialog, "您尚未登录，是否立即登录", 1, new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						Intent intent = new Intent(DetailSerachPersonActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				});
			}else{
				AlertDialogUtil.showForTwoButton(alertDialog, "是否立即抢单", 2, new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// uidofreleaser is only set once the detail reply has been handled.
						if (SharedPreferencesUtil.getUserInfo(DetailSerachPersonActivity.this).getUid().equals(uidofreleaser)) {
							//不允许抢自己的信息
							ToastUtil.shortToast(DetailSerachPersonActivity.this, "不允许抢自己的订单");
						} else {
							grabDeal();
						}
					}
				});
			}
			break;
		case R.id.ll_to_gerenchengxin:
			Intent intent = new Intent();
			intent.setClass(DetailSerachPersonActivity.this, MyPersonalIntegrity.class);
			Bundle bundle=new Bundle(); 
			bundle.putString("uid", uidofreleaser);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.detail_search_call_icon:
			// After confirmation, ACTION_CALL dials the stored full number, and
			// CoverPhoneNumberService is started to cover it during the call.
			AlertDialogUtil.showCallPhone(alertDialog, phonenumber, new OnClickListener() {
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
									Intent bohao=new Intent();
									bohao.setAction(Intent.ACTION_CALL);
									bohao.setData(Uri.parse("tel:"+phonenumber));
									startActivity(bohao);									
									startService(new Intent(DetailSerachPersonActivity.this, CoverPhoneNumberService.class));// 通话时遮住号码
								}
							});	
			break;
			//语音播放控制
		case R.id.jxr_detail_voice_bg:
			// checkFileIsExist2 returns the cached path for the URL, or null or blank when there
			// is none. In that case the clip is downloaded, and downloadAudio starts playback
			// itself once the file is written.
			if (FileUtil.checkFileIsExist2(audiourl, audiofolder)==null ||
				FileUtil.checkFileIsExist2(audiourl, audiofolder).trim().equals("")) {
				//音频文件不存在 开启子线程下载音频文件
				downloadAudio(audiourl);
			} else {
				//音频文件存在直接播放
				mediapath = FileUtil.checkFileIsExist2(audiourl,audiofolder);
				// Toggles between play and pause. Pausing saves the position and pauses the
				// countdown; resuming seeks back to that position instead of preparing the file
				// again.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					tvaudiolength.pauseCountDown();
					mediacurrentposition = mediaPlayer.getCurrentPosition();
					ivaudiocontrol.setImageResource(R.drawable.detail_voice_play);
				} else {
					if (mediacurrentposition==0) {
						startPlay();
					} else {
						mediaPlayer.seekTo(mediacurrentposition);
						mediaPlayer.start();
						tvaudiolength.startCountDown();
						ivaudiocontrol.setImageResource(R.drawable.audio_pause);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/*
	 * 抢单交易处理
	 */
	private void grabDeal() {
		String url = UrlConstants.USER_GRABBILL_URL;
			Map<String, String>map = new HashMap<String, String>();
			System.out.println("uid==========="+SharedPreferencesUtil.getUserInfo(this).getUid());
			map.put("uid", SharedPreferencesUtil.getUserInfo(this).getUid());
			map.put("token", SharedPreferencesUtil.getUserInfo(this).getToken());
			System.out.println("tid==========="+billid);
			map.put("tid", billid);
			MyAsyncTask myAsyncTask = new MyAsyncTask(this, new JsonGetCallback() {
				@Override
				public void getNetString(String json) {
					if (json==null || "".equals(json)) {
					} else {
						System.out.println("抢单接口返回的数据" + json);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(json);							
							int status = jsonObject.getInt("code");
							if (status==1) {
								//成功
								
								ivphone.setImageResource(R.drawable.call_image_enable);
								ivphone.setClickable(true);
								tvphonenumber.setText(phonenumber);
								
								detailGetThreadIv.setImageResource(R.drawable.wytgxs_0);
								detailGetThreadIv.setClickable(false);
								
								// The confirm button opens NearbyReplyActivity for the same
								// posting id.
								AlertDialogUtil.showForTwoButton(alertDialog, "抢单成功，立即回复", 2, new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										Bundle mbBundle = new Bundle();     
										mbBundle.putString("id", billid);
										Intent intent1 = new Intent(DetailSerachPersonActivity.this,NearbyReplyActivity.class);
										intent1.putExtras(mbBundle);   //压入数据
										startActivity(intent1);
									}
								});
							}
							if (status==0) {
								//失败，显示返回的message
								AlertDialogUtil.showForOneButton(alertDialog, jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, true);
			myAsyncTask.execute(url, map);
	}
	
	private void startPlay()
	{
		audiofile = new File(audiofolder + "/" + FileUtil.getFileNameFromUrl(mediapath));
		// reset returns the player to its idle state so a new data source can be set even after
		// earlier playback.
		mediaPlayer.reset();  
		try {
			mediaPlayer.setDataSource(DetailSerachPersonActivity.this,Uri.fromFile(audiofile));
			mediaPlayer.prepare();
			mediaPlayer.start();		
			tvaudiolength.startCountDown();
		} catch (Exception e) {
			System.err.println("播放语音异常");
			e.printStackTrace();
		}
		// The pause icon is set even if preparing or starting fails, because it sits outside the
		// try block.
		ivaudiocontrol.setImageResource(R.drawable.audio_pause);	
	}
	
	//获取信息的id值
		private void getBillId() {
			Intent from = getIntent();
			Bundle mBundle = from.getExtras();
			billid = mBundle.getString("id");
			keywordlat = mBundle.getDouble("keywordlat");
			keywordlng = mBundle.getDouble("keywordlng");
			boolean what;
			if(mBundle.containsKey("what?")){
				what = mBundle.getBoolean("what?");
				if (what) {
					detail_serach_bottom_layout = (RelativeLayout)findViewById(R.id.detail_serach_bottom_layout);
					detail_serach_bottom_layout.setVisibility(View.GONE);
				}
			}
		}
		
		//从服务器获取数据
		private void getDataFromServer() {
			String jxrurl = UrlConstants.USER_JXR_URL;
			Map<String, String> jxrmap = new HashMap<String, String>();
			System.out.println("id============"+billid);
			if (SharedPreferencesUtil.getLoginTag(DetailSerachPersonActivity.this)) {
				if (keywordlat != 0 && keywordlng != 0) {
					jxrmap.put("uid", SharedPreferencesUtil.getUserInfo(DetailSerachPersonActivity.this).getUid());
					jxrmap.put("token", SharedPreferencesUtil.getUserInfo(DetailSerachPersonActivity.this).getToken());
					jxrmap.put("id", billid);
					jxrmap.put("lat", keywordlat+"");
					jxrmap.put("lng", keywordlng+"");
				} else {
					jxrmap.put("uid", SharedPreferencesUtil.getUserInfo(DetailSerachPersonActivity.this).getUid());
					jxrmap.put("token", SharedPreferencesUtil.getUserInfo(DetailSerachPersonActivity.this).getToken());
					jxrmap.put("id", billid);
					jxrmap.put("lat",SharedPreferencesUtil.getLat(DetailSerachPersonActivity.this));
					jxrmap.put("lng",SharedPreferencesUtil.getLng(DetailSerachPersonActivity.this));
				}
			} else {
				if (keywordlat != 0 && keywordlng != 0) {
					jxrmap.put("id", billid);
					jxrmap.put("lat", keywordlat+"");
					jxrmap.put("lng", keywordlng+"");
				} else {
					jxrmap.put("id", billid);
					jxrmap.put("lat", SharedPreferencesUtil.getLat(this));
					jxrmap.put("lng", SharedPreferencesUtil.getLng(this));
				}
			}
			requestJson(DetailSerachPersonActivity.this, USER_JXR_CODE, jxrurl, jxrmap);
		}
		
		@Override
		public void handMessage(Message msg) {
			String jxrjson = msg.getData().getString("USER_JXR_CODE");
			if (jxrjson != null && !jxrjson.trim().equals("") && !jxrjson.trim().equals("[]")) {
				System.out.println("急寻人详情页返回的数据==="+jxrjson);
				//获取电话号码
				phonenumber = JsonUtil.getStrValue(jxrjson, "mobile");
				//获取发布者的头像
				if (JsonUtil.getStrValue(jxrjson, "face")!=null && !JsonUtil.getStrValue(jxrjson, "face").trim().equals("")) {
					initAvatar(JsonUtil.getStrValue(jxrjson, "face"),ciavatar);					
					ImageLoader.getInstance(DetailSerachPersonActivity.this).displayImage(JsonUtil.getStrValue(jxrjson, "face"), ciavatar);
				}
				//显示图片相关
				try {
				// "image" holds thumbnail URLs and "bigimage" the full-size ones. If either field
				// fails to parse, or there are no thumbnails, the image area is hidden. The two
				// lists are filled separately, so their lengths are not checked against each
				// other.
				JSONArray picJsonArray = new JSONArray(JsonUtil.getStrValue(jxrjson, "image"));
				JSONArray bigArray = new JSONArray(JsonUtil.getStrValue(jxrjson, "bigimage"));

				if (null != picJsonArray && picJsonArray.length() >= 1) {
					List<String>smallimages = new ArrayList<String>();
					List<String>bigimages = new ArrayList<String>();
					for (int i = 0; i < picJsonArray.length(); i++) {
						smallimages.add(picJsonArray.getString(i));
					}
					for (int j = 0; j < bigArray.length(); j++) {
						bigimages.add(bigArray.getString(j));
					}
					msigv.setContent(DetailSerachPersonActivity.this,smallimages,bigimages, imagefolder);
				} else {
					rlshowimage.setVisibility(View.GONE);
				}
				} catch (Exception e) {
					rlshowimage.setVisibility(View.GONE);
					e.printStackTrace();
				}
				tvname.setText(JsonUtil.getStrValue(jxrjson, "uname"));
				//为将要显示的星星赋值
				int sendcerity = JsonUtil.getIntValue(jxrjson, "sendcerity");
				if (sendcerity==1) {
					ivstar1.setImageResource(R.drawable.seclect_rating_bar);
				}
				if (sendcerity==2) {
					ivstar1.setImageResource(R.drawable.seclect_rating_bar);
					ivstar2.setImageResource(R.drawable.seclect_rating_bar);
				}
				if (sendcerity==3) {
					ivstar1.setImageResource(R.drawable.seclect_rating_bar);
					ivstar2.setImageResource(R.drawable.seclect_rating_bar);
					ivstar3.setImageResource(R.drawable.seclect_rating_bar);
				}
				if (sendcerity==4) {
					ivstar1.setImageResource(R.drawable.seclect_rating_bar);
					ivstar2.setImageResource(R.drawable.seclect_rating_bar);
					ivstar3.setImageResource(R.drawable.seclect_rating_bar);
					ivstar4.setImageResource(R.drawable.seclect_rating_bar);
				}
				if (sendcerity==5) {
					ivstar1.setImageResource(R.drawable.seclect_rating_bar);
					ivstar2.setImageResource(R.drawable.seclect_rating_bar);
					ivstar3.setImageResource(R.drawable.seclect_rating_bar);
					ivstar4.setImageResource(R.drawable.seclect_rating_bar);
					ivstar5.setImageResource(R.drawable.seclect_rating_bar);
				}
				//急寻人描述
				tvdescribe.setText(JsonUtil.getStrValue(jxrjson, "text"));
				tvjxrname.setText(JsonUtil.getStrValue(jxrjson, "name"));
				String sex = JsonUtil.getStrValue(jxrjson, "sex");
				// Only "0" and "1" are mapped; any other value leaves the sex field unchanged.
				if(sex.trim().equals("0")){
					tvsex.setText("女");
				}
				if (sex.trim().equals("1")) {
					tvsex.setText("男");	
				}
				tvage.setText(JsonUtil.getStrValue(jxrjson, "age"));
				tvjiguan.setText(JsonUtil.getStrValue(jxrjson, "oaddress"));
				tvheight.setText(JsonUtil.getStrValue(jxrjson, "height"));
				tvweight.setText(JsonUtil.getStrValue(jxrjson, "weight"));
				//寻人失踪时间处理
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String ltime = JsonUtil.getStrValue(jxrjson, "ltime");
				// ltime is in seconds and Date takes milliseconds, hence the factor of 1000.
				tvtimeoflost.setText(sdf.format(new Date(Long.parseLong(ltime)*1000)));
				tvpositionoflastappear.setText(JsonUtil.getStrValue(jxrjson, "lastw"));
				//急寻人报酬处理
				tvreward.setText(JsonUtil.getStrValue(jxrjson, "money"));
				//急寻人剩余时间
				tvresidualtime.setText(JsonUtil.getStrValue(jxrjson, "lestime"));
				//急寻人距离处理
				String distance = JsonUtil.getStrValue(jxrjson, "distance");
				// The distance arrives in metres and is shown in kilometres; for example, "2500"
				// becomes "2.5KM".
				tvdistance.setText(Double.parseDouble(distance)/1000+"KM");
				//急寻人抢单状态处理
				int state = JsonUtil.getIntValue(jxrjson, "state");
				uidofreleaser = JsonUtil.getStrValue(jxrjson, "uid");
				// States 2 and 3 also disable the grab button. States 0 and 1 only set the label,
				// and other values leave it unset.
				if (state==0) {
					tvstate.setText("待抢单");
				}
				if (state==1) {
					tvstate.setText("已抢单");
				}
				if (state==2) {
					tvstate.setText("已成交");
					detailGetThreadIv.setImageResource(R.drawable.wytgxs_0);
					detailGetThreadIv.setClickable(false);
				}
				if (state==3) {
					tvstate.setText("已失效");
					detailGetThreadIv.setImageResource(R.drawable.wytgxs_0);
					detailGetThreadIv.setClickable(false);
				}
				String radio = JsonUtil.getStrValue(jxrjson, "radio");
				// No audio URL hides the voice area. Otherwise "videosec" gives the clip length
				// shown by the countdown view.
				if (radio == null || radio.trim().equals("")) {
					rlaudioarea.setVisibility(View.GONE);					
				} else {
					audiourl = JsonUtil.getStrValue(jxrjson, "radio");
					tvaudiolength.setNumber(Float.parseFloat(JsonUtil.getStrValue(jxrjson, "videosec")), 1, "");
				}
				
				int style = JsonUtil.getIntValue(jxrjson, "style");
				// Style 0 keeps calling disabled and masks digits 4 to 7; for example,
				// "12345678901" becomes "123****8901". Numbers shorter than 11 characters show the
				// unavailable text instead of being cut.
				if (style==0) {
					ivphone.setClickable(false);
					if (phonenumber == null || phonenumber.equals("") || phonenumber.length() < 11) {
							tvphonenumber.setText("无法正常获取");
								} else {							
						tvphonenumber.setText(phonenumber.substring(0, 3) + "****" + phonenumber.substring(7, 11));	
									}
				}
				// Style 1 enables calling and disables grabbing. A logged-in user sees the full
				// number, while everyone else sees the masked form.
				if (style==1) {
					if (SharedPreferencesUtil.getLoginTag(DetailSerachPersonActivity.this)) {
						if (phonenumber == null || phonenumber.equals("") || phonenumber.length() < 11) {
							tvphonenumber.setText("无法正常获取");
						} else {							
							tvphonenumber.setText(phonenumber);	
						}
					} else {
						if (phonenumber == null || phonenumber.equals("") || phonenumber.length() < 11) {
							tvphonenumber.setText("无法正常获取");
						} else {							
							tvphonenumber.setText(phonenumber.substring(0, 3) + "****" + phonenumber.substring(7, 11));	
						}
					}
					ivphone.setImageResource(R.drawable.call_image_enable);
					ivphone.setClickable(true);
					detailGetThreadIv.setImageResource(R.drawable.wytgxs_0);
					detailGetThreadIv.setClickable(false);
				}
				
			} else {
				ToastUtil.shortToast(this, "返回的数据为空");
			}
		}
		
		//处理用户的头像
		private void initAvatar(final String url, final ImageView iv) {
			if (FileUtil.checkFileIsExist(url, imagefolder) == null || FileUtil.checkFileIsExist(url, imagefolder).equals("")) {
				new AsyncTask<String,Void,Bitmap>(){
					@Override
					protected Bitmap doInBackground(String... params) {
						Bitmap bitmap = null;
						try {
							URL url = new URL(params[0]);
							URLConnection conn = url.openConnection();
							InputStream is = conn.getInputStream();
							bitmap = BitmapFactory.decodeStream(is);
						} catch (Exception e) {
							System.out.println("===========页面解析数据异常");
							runOnUiThread(new Runnable() {// 子线程不能弹提示，回到主线程
								@Override
								public void run() {
									ToastUtil.shortToast(DetailSerachPersonActivity.this, "页面解析数据异常");
									DetailSerachPersonActivity.this.finish();
								}
							});
							e.printStackTrace();
						}
						return bitmap;
					}
					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						// result is null when decoding returned nothing; it is still passed to the
						// view and to savePhotoToSDCard.
						iv.setImageBitmap(result);
						ImageTools.savePhotoToSDCard(result, Environment.getExternalStorageDirectory()+"/android/data/com/xinerkuaifei/avatar",FileUtil.getFileNameNoExtensionNameFromUrl(url));
					}}.execute(url);
			} else {
				iv.setImageBitmap(BitmapFactory.decodeFile(FileUtil.checkFileIsExist(url, imagefolder)));
			}
		}
	
		//处理语音相关
		private void downloadAudio(final String url) 
		{
			mediapath = FileUtil.checkFileIsExist2(url,audiofolder);
			if (mediapath == null || mediapath.equals("")) {
				new AsyncTask<String,Void,File>(){
					@Override
					protected File doInBackground(String... params) {
						//保存音频文件
						try {
							System.out.println("开始下载音频文件");
							URL mUrl = new URL(params[0]);
							URLConnection conn = mUrl.openConnection();
							InputStream is = conn.getInputStream();
							String filename = FileUtil.getFileNameFromUrl(params[0]);
							System.out.println("保存的文件名："+filename);
							File file = new File(audiofolder +"/"+ filename);
							// The file is created in audiofolder; if the folder does not exist,
							// the exception is caught below and null is returned.
							file.createNewFile();
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
							byte mbyte[] = new byte[1024];
							int len=-1;
							while((len=is.read(mbyte))!=-1)
							{
								bos.write(mbyte, 0, len);
							}
								bos.flush();
								bos.close();
								is.close();
								System.out.println("音频文件的绝对路径"+file.getAbsolutePath());
								System.out.println("音频文件的name"+file.getName());
								System.out.println("音频文件的path"+file.getPath());
								System.out.println("音频文件的大小"+file.length());
								return file;
						} catch (Exception e) {
							System.err.println("保存音频文件异常了");
							e.printStackTrace();
						} 
						// Reached only after an exception, so onPostExecute receives null and
						// skips playback.
						return null;
					}
					@Override
					protected void onPreExecute() {
						// Runs on the UI thread before the download. It creates the loading dialog
						// on first use, which also sets loadingAnimation, so both are non-null by
						// the time onPostExecute runs.
						super.onPreExecute();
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
					super.onPostExecute(result);
					// Plays only a file that exists and is longer than 0 bytes; either way the
					// loading animation and dialog are closed afterwards.
					if (result != null && result.exists() && result.length()>0) {
						//此时可以转换音频播放路径不再是网络路径
						mediapath = result.getAbsolutePath();
						startPlay();
					}
					if (loadingAnimation.isRunning()) {
						loadingAnimation.stop();
					}
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					}
					}.execute(url); 
			}
		}
	
		//页面加载动画
		private Dialog createDialog(boolean cancelable) {
			View view = View.inflate(DetailSerachPersonActivity.this, R.layout.layout_loading, null);
			loading = view.findViewById(R.id.loading);
			loading.setVisibility(View.VISIBLE);
			loading.setBackgroundResource(R.drawable.loading);
			loadingAnimation = (AnimationDrawable) loading.getBackground();
			Dialog dialog = new Dialog(DetailSerachPersonActivity.this, R.style.loading_dialog);  
	        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));  
	        dialog.setCancelable(cancelable);  
	        Window window = dialog.getWindow();  
	        WindowManager.LayoutParams lp = window.getAttributes();  
	        lp.alpha = 0.6f; // 透明度  
	        lp.width = DipPixUtil.dip2px(DetailSerachPersonActivity.this, 120);  
	        lp.height = DipPixUtil.dip2px(DetailSerachPersonActivity.this, 80);  
	        window.setAttributes(lp); 
	        return dialog;
			}
}
