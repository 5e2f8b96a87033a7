/*
 * Shows one order's detail page. It reads a bundle from the launching intent, chooses one of three
 * detail requests (a cancel request can follow later), tags each request with an integer code, and
 * fills the views when getNetString receives the JSON reply. onCreate must bind the views and read
 * the login credentials before it wires listeners and sends the request, because the request uses
 * uid and token and then writes to those views. A voice clip named in the reply is downloaded on
 * the first tap and played through one MediaPlayer. While it plays, a Timer posts a message every
 * 100 ms to a Handler that counts the shown seconds down.
 */
package com.calrafen.fastinfo.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.Bean.ReplayBean;
import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.dialog.ViewPagerImage;
import com.calrafen.fastinfo.adapter.ReplayAdapter;
import com.calrafen.fastinfo.net.ImageLoader;
import com.calrafen.fastinfo.net.JsonGetCallback;
import com.calrafen.fastinfo.service.CoverPhoneNumberService;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.AlertDialogUtil;
import com.calrafen.fastinfo.util.DiffuseFragmentUitl;
import com.calrafen.fastinfo.util.DipPixUtil;
import com.calrafen.fastinfo.util.FileUtil;
import com.calrafen.fastinfo.util.LogUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;
import com.calrafen.fastinfo.view.CircularImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Activity that is its own click listener for every tappable view and its own JsonGetCallback for
 * every network reply it requests.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class IndentSingleDetailActivity extends BaseActivity implements
		OnClickListener, JsonGetCallback {
	private TextView activity_title_name;
	private ImageView title_btn;
	private Bundle mybundle;
	/**
	 * Filled by isLogin from stored user info; stays null when not logged in, and every request
	 * map still carries it.
	 */
	private String uid;
	private String token;
	private RelativeLayout indent_user_info;
	// 调诚意的id
	private String sincerity;
	/**
	 * Request tags passed to requestJson; getNetString switches on the returned tag to route the
	 * reply to JsonAnalysis or to the cancel handling.
	 */
	private static final int INDENT_SINGLE_CODE = 10669;
	private static final int INDENT_SINGLE_FAILURE_CODE = 10670;
	private static final int INDENT_SINGLE_TRANSACTION_CODE = 10672;
	private static final int INDENT_CANCEL_CODE = 10886;
	private ImageLoader inmageloder;
	private ViewPagerImage pagerDialog;
	// 使用诚意度的等级
	private RatingBar rating_bar_sendcerity;
	private TextView sincerity_text;
	private TextView title_right_btn;
	private ReplayAdapter replayAdapter;
	// 评论的集合
	private List<ReplayBean> replayBeans = new ArrayList<ReplayBean>();
	private ListView indent_reply_list;
	private TextView indent_detail_money;
	private TextView indent_detail_residuetime;
	private TextView indent_detail_address;
	// 寻人详情信息
	private TextView name_text;// 姓名
	private TextView sex_text;// 性别
	private TextView age_text;// 年龄
	private TextView height_text;// 身高
	private TextView weight_text;// 体重
	private TextView address_text;// 地址
	private TextView what_see_number;
	private TextView indent_detail_search_words;
	private TextView indent_name;
	private CircularImage indent_avatar;
	private TextView indent_mobile;
	private TextView single_people;
	private MediaPlayer mediaPlayer;
	private AnimationDrawable loadingAnimation;
	private ImageView indent_single_cacel;// 取消寻人
	private TextView issue_mediaPlayer_time;
	private ImageView issue_mediaPlayer_open;
	// 八张加载Iaamge
	private ImageView loading_photo;
	private ImageView loading_photo2;
	private ImageView loading_photo3;
	private ImageView loading_photo4;
	private ImageView loading_photo5;
	private ImageView loading_photo6;
	private ImageView loading_photo7;
	private ImageView loading_photo8;
	private AlertDialog mAlertDialog;
	private AlertDialog.Builder mBuilder;
	private ImageView indent2_failure_call_icon;
	private String moble;// 接收其他人联系我的电话号码
	private Dialog mDialog;
	private View loading;
	private ScrollView single_scrollview;
	// 储存图片控件
	private List<ImageView> loading_img_list;
	/**
	 * Static so the scroll runnable created in onCreate can be posted from JsonAnalysis; both are
	 * reassigned on each onCreate.
	 */
	private static Handler mHandler;
	private static Runnable scrollViewRunable;
	// 存放图片str的集合
	private List<String> imageaArraylist = null;
	// 语音文件
	private File audiofile;
	/**
	 * Set from the reply's "radio" value, which is both the download URL passed to downloadAudio
	 * and the name looked up with FileUtil.checkFileIsExist2 before playing.
	 */
	private String audiofilename;// 文件的名称
	/**
	 * Downloaded clips are saved here and looked up here; downloadAudio refuses any target whose
	 * canonical path leaves this folder.
	 */
	private String audiofolder = Environment.getExternalStorageDirectory()
			+ "/android/data/com/xinerkuaifei/media";// 文件的路径
	// 看诚意度和看信息的关系
	private LinearLayout indent_search_people_show;
	private LinearLayout radio_is_show;
	private LinearLayout loading_photo_is_show;
	/**
	 * Playback resume point in milliseconds; 0 means the next play starts from a fresh reset and
	 * prepare instead of seeking.
	 */
	private int mediacurrentposition;
	private RelativeLayout indent_single_bottom;
	private TimerTask task;
	private Timer timer;
	private Handler handler;
	/**
	 * Seconds still shown on the countdown label, lowered by 0.1 per handler message; f keeps the
	 * clip's full length so completion can restore it.
	 */
	private float timer_num = 0;
	private float f = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// Stops the number-covering service that onClick starts when it places a call, so
		// returning here after the call ends removes it.
		stopService(new Intent(this, CoverPhoneNumberService.class));// 通话结束回到本页
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		// mediaPlayer is always created in init, which onCreate runs, so it exists by the time the
		// activity is destroyed.
		mediaPlayer.release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.indent_single_detail_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_title);
		mybundle = getIntent().getBundleExtra("bundle");
		loading_img_list = new ArrayList<ImageView>();
		imageaArraylist = new ArrayList<String>();
		inmageloder = ImageLoader.getInstance(IndentSingleDetailActivity.this);
		replayAdapter = new ReplayAdapter(IndentSingleDetailActivity.this,
				replayBeans, this);
		// Order matters: views are bound first, isLogin sets uid and token, and only then does
		// init call IsShow, which sends the request using both.
		findViewById();
		isLogin();
		init();
		timer();
		// 滚动布局
		mHandler = new Handler();

		scrollViewRunable = new Runnable() {
			public void run() {
				single_scrollview.scrollTo(10, 10);
			}
		};
	}

	/**
	 * 播放语音的时候，显示秒数
	 */
	public void timer() {
		// Runs on the main thread, so the Timer thread only sends what=1 messages here rather than
		// touching the label itself. Example: videosec 5 becomes 5.0, then 4.9 after the first
		// tick; DecimalFormat "0.0" rounds away float drift, and the label stops updating once the
		// value drops below zero.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					timer_num -= 0.1;
					if (timer_num >= 0) {
						DecimalFormat decimalFormat = new DecimalFormat("0.0");
						String p = decimalFormat.format(timer_num);
						Log.e("-----", p);
						issue_mediaPlayer_time.setText(p + "秒");
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Logged-in users get uid and token from SharedPreferencesUtil; otherwise a two-button dialog
	 * offers login, and only the OK button id is handled, which opens LoginActivity.
	 */
	public void isLogin() {
		if (SharedPreferencesUtil.getLoginTag(this)) {
			UserInfoBean uerBean = new UserInfoBean();
			uerBean = SharedPreferencesUtil.getUserInfo(this);
			uid = uerBean.getUid();
			token = uerBean.getToken();
		} else {
			mBuilder = new AlertDialog.Builder(this);
			mAlertDialog = mBuilder.create();
			AlertDialogUtil.showForTwoButton(mAlertDialog, "当前未登录!是否前往登录？",
					1, new OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.ll_dialog_double_ok:
								tempActivity(LoginActivity.class, null);
								break;
							}
						}
					});
		}

	}

	/**
	 * Binds every view; must run before init and before any reply is parsed, since both
	 * dereference these fields.
	 */
	public void findViewById() {
		activity_title_name = (TextView) findViewById(R.id.my_activity_title_text);
		title_btn = (ImageView) findViewById(R.id.title_btn);
		sincerity_text = (TextView) findViewById(R.id.sincerity_text);
		title_right_btn = (TextView) findViewById(R.id.title_right_btn);
		indent_detail_money = (TextView) findViewById(R.id.indent_single_money_unit);
		indent_detail_residuetime = (TextView) findViewById(R.id.indent_single_residuetime);
		indent_detail_address = (TextView) findViewById(R.id.indent_address);
		what_see_number = (TextView) findViewById(R.id.what_number);
		issue_mediaPlayer_time = (TextView) findViewById(R.id.single_mediaPlayer_time);
		indent_name = (TextView) findViewById(R.id.indent_name);
		indent_avatar = (CircularImage) findViewById(R.id.single_indent_avatar);
		indent_user_info = (RelativeLayout) findViewById(R.id.indent_user_info);
		indent_mobile = (TextView) findViewById(R.id.indent_mobile);
		indent_detail_search_words = (TextView) findViewById(R.id.indent_single_words);
		single_people = (TextView) findViewById(R.id.single_state);
		name_text = (TextView) findViewById(R.id.name_text);
		age_text = (TextView) findViewById(R.id.age_text);
		sex_text = (TextView) findViewById(R.id.sex_text);
		weight_text = (TextView) findViewById(R.id.weight_text);
		height_text = (TextView) findViewById(R.id.height_text);
		address_text = (TextView) findViewById(R.id.address_text);
		indent2_failure_call_icon = (ImageView) findViewById(R.id.indent2_failure_call_icon);
		issue_mediaPlayer_open = (ImageView) findViewById(R.id.issue_mediaPlayer_open);
		indent_single_cacel = (ImageView) findViewById(R.id.indent_single_cacel);
		loading_photo = (ImageView) findViewById(R.id.loading_photo);
		loading_photo2 = (ImageView) findViewById(R.id.loading_photo2);
		loading_photo3 = (ImageView) findViewById(R.id.loading_photo3);
		loading_photo4 = (ImageView) findViewById(R.id.loading_photo4);
		loading_photo5 = (ImageView) findViewById(R.id.loading_photo5);
		loading_photo6 = (ImageView) findViewById(R.id.loading_photo6);
		loading_photo7 = (ImageView) findViewById(R.id.loading_photo7);
		loading_photo8 = (ImageView) findViewById(R.id.loading_photo8);
		single_scrollview = (ScrollView) findViewById(R.id.single_scrollview);
		loading_photo_is_show = (LinearLayout) findViewById(R.id.loading_photo_is_show);
		// 设置控件的高度
		WindowManager wm = this.getWindowManager();
		// Thumbnail side is the screen width minus 50 dp, split into four columns. Example: width
		// 1080 px at density 3 gives iw = (int)(150 + 0.5) = 150, so each side is (1080 − 150) / 4
		// = 232 px.
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) loading_photo.getLayoutParams();
		final float scale = getResources().getDisplayMetrics().density;
		int iw = (int) (50 * scale + 0.5f);
		lp.width = (size.x - iw) / 4;
		lp.height = (size.x - iw) / 4;
		// The same LayoutParams instance is given to all eight thumbnails, so they share one size.
		loading_photo.setLayoutParams(lp);
		loading_photo2.setLayoutParams(lp);
		loading_photo3.setLayoutParams(lp);
		loading_photo4.setLayoutParams(lp);
		loading_photo5.setLayoutParams(lp);
		loading_photo6.setLayoutParams(lp);
		loading_photo7.setLayoutParams(lp);
		loading_photo8.setLayoutParams(lp);
		// List order fixes the index mapping: loading_photo is index 0 through loading_photo8 at
		// index 7, matching both the reply's image array and the positions onClick passes to
		// dialogShow.
		loading_img_list.add(loading_photo);
		loading_img_list.add(loading_photo2);
		loading_img_list.add(loading_photo3);
		loading_img_list.add(loading_photo4);
		loading_img_list.add(loading_photo5);
		loading_img_list.add(loading_photo6);
		loading_img_list.add(loading_photo7);
		loading_img_list.add(loading_photo8);
		// 诚意度
		rating_bar_sendcerity = (RatingBar) findViewById(R.id.rating_bar_sendcerity);
		indent_single_bottom = (RelativeLayout) findViewById(R.id.indent_single_bottom);
		indent_search_people_show = (LinearLayout) findViewById(R.id.indent_single_show);
		radio_is_show = (LinearLayout) findViewById(R.id.radio_is_show);
		indent_reply_list = (ListView) findViewById(R.id.indent_reply_list);
	}

	/**
	 * Expects the bundle to carry "type", "Key_Id" and "indent"; a missing "type" or "indent"
	 * makes equals throw, because each is called on the fetched value.
	 */
	public void IsShow() {
		// 判断隐藏寻人条件

		if (mybundle.getString("type").equals("1")) {
			// Type "1" hides the person details section and "2" shows it; JsonAnalysis later fills
			// those fields only when the section is shown.
			indent_search_people_show.setVisibility(View.GONE);
		} else if (mybundle.getString("type").equals("2")) {
			indent_search_people_show.setVisibility(View.VISIBLE);
		}
		if (mybundle.getString("Key_Id") != null
				&& !mybundle.getString("Key_Id").equals("")) {
			// "single" sends the detail request and keeps the reply button and bottom bar.
			// "transaction" and "failure" hide both before requesting, so those orders offer no
			// reply or cancel actions.
			if (mybundle.getString("indent").equals("single")) {
				singlejosn(mybundle.getString("Key_Id"), INDENT_SINGLE_CODE);
			} else if (mybundle.getString("indent").equals("transaction")) {
				// 成交的请求
				title_right_btn.setVisibility(View.GONE);
				indent_single_bottom.setVisibility(View.GONE);
				transactionjosn(mybundle.getString("Key_Id"),
						INDENT_SINGLE_TRANSACTION_CODE);
			} else if (mybundle.getString("indent").equals("failure")) {
				// 失效的请求
				title_right_btn.setVisibility(View.GONE);
				indent_single_bottom.setVisibility(View.GONE);
				failurejosn(mybundle.getString("Key_Id"),
						INDENT_SINGLE_FAILURE_CODE);
			}
		} else {
			// An empty or missing Key_Id sends no request, so the page stays unfilled.
			Toast.makeText(this, "条目ID出现错误！！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 进行点击的手的操作
	 */
	public void init() {
		// Title text and listeners are set before IsShow, so the title and clicks work even while
		// the reply is pending.
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText(R.string.nearby_reply_text);
		activity_title_name.setText(R.string.nearly_detail_text);
		title_btn.setOnClickListener(this);
		indent_user_info.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);
		issue_mediaPlayer_open.setOnClickListener(this);
		indent_single_cacel.setOnClickListener(this);
		indent2_failure_call_icon.setOnClickListener(this);
		IsShow();
		mediacurrentposition = 0;
		// The player is created after IsShow sends its request; only play() and onDestroy use it.
		mediaPlayer = new MediaPlayer();
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					/**
					 * 播放一次完成的回调监听
					 */
					@Override
					public void onCompletion(MediaPlayer mp) {
						// On completion the resume point is cleared so the next tap reloads from
						// the start, and the countdown label is reset to the full length f. Float
						// concatenation shows 5 as "5.0秒".
						mediacurrentposition = 0;
						issue_mediaPlayer_open
								.setBackgroundResource(R.drawable.detail_voice_play);
						task.cancel();
						timer_num = f;
						issue_mediaPlayer_time.setText(timer_num + "秒");
					}
				});
		loading_photo8.setOnClickListener(this);
		loading_photo7.setOnClickListener(this);
		loading_photo6.setOnClickListener(this);
		loading_photo5.setOnClickListener(this);
		loading_photo4.setOnClickListener(this);
		loading_photo3.setOnClickListener(this);
		loading_photo2.setOnClickListener(this);
		loading_photo.setOnClickListener(this);
		sincerity_text.setOnClickListener(this);
	}

	/**
	 * Detail request for an active order, asking for the first page of ten replies along with the
	 * detail.
	 */
	public void singlejosn(String id, int code) {
		Log.e("执行请求了吗？？？", "singlejosn()");
		String vvcurl = UrlConstants.INDENT_SINGLE_URL;
		Map<String, String> companycmap = new HashMap<String, String>();
		companycmap.put("uid", uid);
		companycmap.put("token", token);
		companycmap.put("id", id);
		companycmap.put("limit", "10");
		companycmap.put("page", "1");
		Log.e("请求参数", uid + "--" + id);
		requestJson(this, code, vvcurl, companycmap);
	}

	/**
	 * 成交的请求
	 * 
	 * @param id
	 * @param code
	 */
	public void transactionjosn(String id, int code) {
		Log.e("执行请求了吗？？？", "singlejosn()");
		String vvcurl = UrlConstants.INDENT_SINGLE_TRANSACTION_URL;
		Map<String, String> companycmap = new HashMap<String, String>();
		companycmap.put("uid", uid);
		companycmap.put("token", token);
		companycmap.put("id", id);
		companycmap.put("limit", "10");
		companycmap.put("page", "1");
		Log.e("请求参数", uid + "--" + id);
		requestJson(this, code, vvcurl, companycmap);
	}

	/**
	 * Uses the same URL as singlejosn but sends no limit or page; the reply is parsed by the same
	 * JsonAnalysis.
	 */
	public void failurejosn(String id, int code) {
		Log.e("执行请求了吗？？？", "failurejosn()" + UrlConstants.INDENT_SINGLE_URL);
		String vvcurl = UrlConstants.INDENT_SINGLE_URL;
		Map<String, String> companycmap = new HashMap<String, String>();
		companycmap.put("uid", uid);
		companycmap.put("token", token);
		companycmap.put("id", id);
		Log.e("请求参数", uid + "--" + id);
		requestJson(this, code, vvcurl, companycmap);
	}

	/**
	 * Cancel request; getNetString hides the bottom bar only when the reply's "code" is "1".
	 */
	public void canceljosn(String id, int code) {
		Log.e("执行请求了吗？？？", "canceljosn()");
		String vvcurl = UrlConstants.INDENT_CANCEL_URL;
		Map<String, String> companycmap = new HashMap<String, String>();
		companycmap.put("uid", uid);
		companycmap.put("token", token);
		companycmap.put("id", id);

		requestJson(this, code, vvcurl, companycmap);
	}

	/**
	 * Starts the given activity, copying the bundle's entries into the intent extras when one is
	 * given. onClick instead nests bundles under the "bundle" key.
	 */
	public void tempActivity(Class activity, Bundle bundle) {
		Intent intent = new Intent(IndentSingleDetailActivity.this, activity);
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// sincerity holds the poster's uid from the last parsed reply; before any reply it is null
		// and is passed as null.
		case R.id.indent_user_info:
			Bundle bundle_user = new Bundle();
			bundle_user.putString("uid", sincerity);
			Intent intent = new Intent(IndentSingleDetailActivity.this,
					SincerityActivity.class);
			if (null != bundle_user) {
				intent.putExtra("bundle", bundle_user);
			}
			startActivity(intent);
			break;
		case R.id.title_btn:
			finish();
			break;
		// 更多回复
		case R.id.title_right_btn:
			Bundle bundle = new Bundle();
			// The reply list screen gets a null key_id and this order's Key_Id as "id".
			bundle.putString("key_id", null);
			bundle.putString("id", mybundle.getString("Key_Id").toString());
			Log.e("-----", mybundle.getString("Key_Id").toString() + "订单ID");
			tempActivity(NearbyReplyActivity.class, bundle);
			break;
		// 播放音频
		case R.id.issue_mediaPlayer_open:
			// Plays from local storage when the file already exists; otherwise it downloads it,
			// and a successful download starts playback itself.
			if (FileUtil.checkFileIsExist2(audiofilename, audiofolder) != null
					&& !FileUtil.checkFileIsExist2(audiofilename, audiofolder)
							.equals("")) {
				// 播放音频
				play();
			} else {
				ToastUtil.shortToast(IndentSingleDetailActivity.this, "正在下载请稍等");
				downloadAudio(audiofilename);
			}
			break;
		// Each thumbnail opens the pager at its own index into imageaArraylist, which JsonAnalysis
		// fills in the same order.
		case R.id.loading_photo:
			dialogShow(imageaArraylist, 0);
			break;
		case R.id.loading_photo2:
			dialogShow(imageaArraylist, 1);
			break;
		case R.id.loading_photo3:
			dialogShow(imageaArraylist, 2);
			break;
		case R.id.loading_photo4:
			dialogShow(imageaArraylist, 3);
			break;
		case R.id.loading_photo5:
			dialogShow(imageaArraylist, 4);
			break;
		case R.id.loading_photo6:
			dialogShow(imageaArraylist, 5);
			break;
		case R.id.loading_photo7:
			dialogShow(imageaArraylist, 6);
			break;
		case R.id.loading_photo8:
			dialogShow(imageaArraylist, 7);
			break;
		case R.id.sincerity_text:
			Bundle bundle_sincerity = new Bundle();
			bundle_sincerity.putString("uid", sincerity);
			bundle_sincerity.putString("type", "1");
			Intent sincerity_intent = new Intent(
					IndentSingleDetailActivity.this, ComplaintActivity.class);
			if (null != bundle_sincerity) {
				sincerity_intent.putExtra("bundle", bundle_sincerity);
			}
			startActivity(sincerity_intent);
			break;
		case R.id.indent2_failure_call_icon:
			// moble is set only from a parsed reply, so the call dialog is offered only after the
			// detail has loaded.
			if (null != moble) {
				mBuilder = new AlertDialog.Builder(this);
				mAlertDialog = mBuilder.create();
				AlertDialogUtil.showCallPhone(mAlertDialog, moble,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.ll_dialog_double_ok:
									// ACTION_CALL dials straight away rather than opening the
									// dialer, then the cover service is started; onResume stops it
									// when the user comes back.
									Intent callintent = new Intent(
											Intent.ACTION_CALL);
									callintent.setData(Uri.parse("tel:"
											+ moble));
									startActivity(callintent);
									startService(new Intent(IndentSingleDetailActivity.this, CoverPhoneNumberService.class));// 通话时遮住号码
									mAlertDialog.dismiss();
									break;
								}
							}
						});
			}
			break;
		// Cancels using the same Key_Id the detail request used.
		case R.id.indent_single_cacel:
			// 取消
			canceljosn(mybundle.getString("Key_Id"), INDENT_CANCEL_CODE);
			break;
		}
	}

	/**
	 * Toggles playback. A playing clip is paused and its position saved. A paused clip seeks back
	 * to the saved position and resumes. Otherwise the player is reset, pointed at the local file,
	 * prepared and started. Each start builds a new TimerTask, because a cancelled TimerTask
	 * cannot be scheduled again.
	 */
	public void play() {
		audiofile = new File(FileUtil.checkFileIsExist2(audiofilename,
				audiofolder));
		// Pausing cancels only the task; timer_num keeps its value, so the countdown continues
		// from where it stopped on resume.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			// 暂停时停掉倒计时，继续播放时再开一个
			task.cancel();
			mediacurrentposition = mediaPlayer.getCurrentPosition();
			issue_mediaPlayer_open
					.setBackgroundResource(R.drawable.detail_voice_play);
		} else {
			// A nonzero position means a paused clip is still loaded in the player, so no reset or
			// prepare is needed.
			if (mediacurrentposition != 0) {
				mediaPlayer.seekTo(mediacurrentposition);
				mediaPlayer.start();
				issue_mediaPlayer_open
						.setBackgroundResource(R.drawable.audio_pause);
				task = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				};
				// A daemon timer, so its thread does not keep the process alive. The previous
				// timer is cancelled first, which ends its thread.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer(true);
				timer.schedule(task, 1000, 100);
			} else {
				// reset returns the player to its idle state so setDataSource is allowed after an
				// earlier clip or completion.
				mediaPlayer.reset();
				try {
					// prepare() is synchronous and blocks the UI thread while the local file is
					// opened; any failure is only printed, but the pause icon is still set below.
					mediaPlayer.setDataSource(IndentSingleDetailActivity.this,
							Uri.fromFile(audiofile));
					mediaPlayer.prepare();
					mediaPlayer.start();
					task = new TimerTask() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					};
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer(true);
					timer.schedule(task, 1000, 100);
				} catch (Exception e) {
					System.err.println("播放语音异常");
					e.printStackTrace();
				}
				issue_mediaPlayer_open
						.setBackgroundResource(R.drawable.audio_pause);
			}
		}
	}

	/**
	 * Builds a new pager dialog on every tap with the full image list, starting at the given
	 * index; tapping the photo dismisses it.
	 */
	public void dialogShow(List<String> list, int position) {
		pagerDialog = new ViewPagerImage(this, R.style.pagerdialog, list,
				position, new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						Log.e("----", "---哈哈哈哈，终于消失啦--");
						pagerDialog.dismiss();
					}
				});
		pagerDialog.show();
	}

	/**
	 * Fills the page from one detail reply. The first missing key or bad number throws, and the
	 * catch swallows it, so views after that point keep their previous content. The code argument
	 * is not read.
	 */
	public void JsonAnalysis(String str, int code) {

		try {
			JSONObject detalispoplejson = new JSONObject(str);
			// The poster's uid is kept for the profile and complaint screens opened from onClick.
			sincerity = detalispoplejson.getString("uid");
			indent_name.setText(detalispoplejson.getString("name"));
			indent_mobile.setText(detalispoplejson.getString("mobile"));
			moble = detalispoplejson.getString("mobile");
			inmageloder.displayImage(detalispoplejson.getString("face"),
					indent_avatar);
			// The sincerity value arrives as an integer string and is parsed as an int, then
			// widened to float for the rating bar.
			float sendcerity = Integer.parseInt(detalispoplejson
					.getString("sendcerity"));
			rating_bar_sendcerity.setRating(sendcerity);

			// An empty array hides the photo row. Otherwise each URL reveals and loads the
			// thumbnail at the same index and is appended to the list the pager dialog reads.
			if (detalispoplejson.has("image")) {
				JSONArray imageaArray = detalispoplejson.getJSONArray("image");
				if (imageaArray.length() < 1) {
					loading_photo_is_show.setVisibility(View.GONE);
				}
				for (int i = 0; i < imageaArray.length(); i++) {
					loading_img_list.get(i).setVisibility(View.VISIBLE);
					inmageloder.displayImage(imageaArray.get(i).toString(),
							loading_img_list.get(i));
					imageaArraylist.add(imageaArray.get(i).toString());
				}
			}
			// A non-empty "radio" value enables the voice row and sets both countdown fields from
			// "videosec" in whole seconds; an empty value hides the row.
			if (detalispoplejson.has("radio")) {
				if (detalispoplejson.getString("radio") != null
						&& !detalispoplejson.getString("radio").equals("")) {
					audiofilename = detalispoplejson.getString("radio");
					issue_mediaPlayer_time.setText(detalispoplejson
							.getString("videosec") + "秒");
					timer_num = Integer.parseInt(detalispoplejson
							.getString("videosec"));
					f = Integer.parseInt(detalispoplejson.getString("videosec"));
				} else {
					radio_is_show.setVisibility(View.GONE);
				}
			}
			// isShown is true only if the section and all its ancestors are visible, so this
			// follows the visibility IsShow set from "type".
			if (indent_search_people_show.isShown()) {
				name_text.setText(detalispoplejson.getString("name"));
				age_text.setText(detalispoplejson.getString("age"));
				if (detalispoplejson.getString("sex").equals("1")) {
					sex_text.setText("男");
				} else if (detalispoplejson.getString("sex").equals("0")) {
					sex_text.setText("女");
				}
				height_text.setText(detalispoplejson.getString("height"));
				weight_text.setText(detalispoplejson.getString("weight"));
				address_text.setText(detalispoplejson.getString("oaddress"));
			}

			indent_detail_money.setText(detalispoplejson.getString("money")
					+ "元/人");
			what_see_number.setText("浏览"
					+ detalispoplejson.getString("view") + "次");
			indent_detail_search_words.setText(detalispoplejson
					.getString("text"));
			// Remaining time is read from "ltime" for type "1" and from "lestime" for type "2".
			if (mybundle.getString("type").equals("1")) {
				indent_detail_residuetime.setText(detalispoplejson
						.getString("ltime") + "");
			} else if (mybundle.getString("type").equals("2")) {
				indent_detail_residuetime.setText(detalispoplejson
						.getString("lestime") + "");
			}
			// State 1, 2 and 3 each map to a status label; any other value leaves the label
			// unchanged.
			switch (Integer.parseInt(detalispoplejson.getString("state"))) {
			case 1:
				single_people.setText("已抢单");
				break;
			case 2:
				single_people.setText("已成交");
				break;
			case 3:
				single_people.setText("已失效");
				break;
			}
			indent_detail_address.setText(detalispoplejson.getString("address"));
			// Replies are parsed from the same reply string by DiffuseFragmentUitl; the list is
			// resized to fit all its rows only when there is more than one reply.
			List<ReplayBean> replay_lists = DiffuseFragmentUitl
					.parserMyReplay(str);
			replayAdapter.updateListView(replay_lists);
			indent_reply_list.setAdapter(replayAdapter);
			if (replay_lists.size() > 1) {
				IndentSingleDetailActivity
						.setListViewHeightBasedOnChildren(indent_reply_list);
			}
			// Posted rather than run at once, so the scroll to (10, 10) happens after this message
			// is handled and the new content has been laid out.
			mHandler.post(scrollViewRunable);

		} catch (Exception e) {

		}
		Log.e("请求数据---", str);

	}

	@Override
	public void getNetString(String json) {

		// An empty reply is only logged; none of the views change.
		if (TextUtils.isEmpty(json)) {
			LogUtil.e("返回数据", "ERROR" + json);
		} else {
			// mTag is compared with the four request codes to route the reply.
			switch (mTag) {
			case INDENT_SINGLE_CODE:
				JsonAnalysis(json, 1);
				break;
			case INDENT_SINGLE_FAILURE_CODE:
				JsonAnalysis(json, 2);
				break;
			case INDENT_SINGLE_TRANSACTION_CODE:
				JsonAnalysis(json, 3);
				break;
			case INDENT_CANCEL_CODE:
				try {
					JSONObject isjsonaray = new JSONObject(json);
					// Only a "code" of "1" hides the bottom bar; other codes and unparsable
					// replies leave it shown.
					if (isjsonaray.get("code").toString().equals("1")) {
						indent_single_bottom.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Sizes a ListView to its full content so it can sit inside the ScrollView without scrolling
	 * on its own.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Every row is built and measured with unspecified specs (0, 0), so row height ignores the
		// list's width.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows. Example: three rows of 100 px with a 2 px
		// divider give 300 + 2 × 2 = 304 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * 下载文件的AsyncTask
	 * 
	 * 
	 */
	private void downloadAudio(String url) {
		// If the clip is already on disk, only audiofile is set and no playback starts here.
		if (FileUtil.checkFileIsExist2(url, audiofolder) != null
				&& !FileUtil.checkFileIsExist2(url, audiofolder).equals("")) {
			audiofile = new File(FileUtil.checkFileIsExist2(url, audiofolder));

			return;
		}
		// Network and file writing run in doInBackground; the loading dialog and playback run on
		// the main thread in onPreExecute and onPostExecute.
		new AsyncTask<String, Void, File>() {
			@Override
			protected File doInBackground(String... mStrings) {
				try {
					System.out.println("开始下载音频文件");
					URL mUrl = new URL(mStrings[0]);
					URLConnection conn = mUrl.openConnection();
					InputStream is = conn.getInputStream();
					String filename = FileUtil.getFileNameFromUrl(mStrings[0]);
					System.out.println("保存的文件名：" + filename);
					// The saved name comes from FileUtil.getFileNameFromUrl, and the canonical
					// path check below rejects names that would place the file outside
					// audiofolder, returning null so no file is written.
					File target = new File(audiofolder + "/" + filename);
					String basePath = new File(audiofolder).getCanonicalPath()
							+ File.separator;
					if (!target.getCanonicalPath().startsWith(basePath)) {
						is.close();
						return null;
					}
					// audiofile is set from the worker thread before the file is written; play()
					// later rebuilds it from the folder lookup anyway.
					audiofile = target;
					audiofile.createNewFile();
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(audiofile));
					byte[] mbyte = new byte[1024];
					int len = 0;
					// Copies in 1 KB chunks until read returns −1 at end of stream.
					while ((len = is.read(mbyte)) != -1) {
						bos.write(mbyte, 0, len);
					}
					bos.flush();
					bos.close();
					is.close();
					return audiofile;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			// Creates the loading dialog lazily on first use, which also sets loadingAnimation,
			// then shows it and starts the animation if it is not already running.
			@Override
			protected void onPreExecute() {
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
				// Only a file that exists and has nonzero length starts playback; a null result
				// from any failure shows the failure toast.
				if (result != null && result.exists() && result.length() > 0) {
					play();
				} else {
					Toast.makeText(IndentSingleDetailActivity.this, "文件下载失败",
							Toast.LENGTH_LONG).show();
				}
				if (loadingAnimation.isRunning()) {
					loadingAnimation.stop();
				}
				// onPreExecute always creates or shows mDialog, so it is set by the time this
				// runs.
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}

		}.execute(url);
	}

	/**
	 * Inflates the loading view and keeps its AnimationDrawable background in loadingAnimation for
	 * the download callbacks to start and stop.
	 */
	private Dialog createDialog(boolean cancelable) {
		View view = View.inflate(this, R.layout.layout_loading, null);
		// 初始化动画效果
		loading = view.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);

		loading.setBackgroundResource(R.drawable.loading);

		loadingAnimation = (AnimationDrawable) loading.getBackground();
		// 初始化dialog
		Dialog dialog = new Dialog(this, R.style.loading_dialog);
		dialog.setContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// downloadAudio passes false, so back presses cannot dismiss the dialog while a download
		// runs.
		dialog.setCancelable(cancelable);
		// 设置window属性
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// A fixed 120 × 80 dp window at 60% opacity, converted to pixels by DipPixUtil.
		lp.alpha = 0.6f;
		lp.width = DipPixUtil.dip2px(this, 120);
		lp.height = DipPixUtil.dip2px(this, 80);
		window.setAttributes(lp);
		return dialog;
	}
}
