/*
 * Builds a two-page publishing screen inside a view pager. The 急寻人 page collects a person's
 * details, up to eight photos, an optional voice clip, a time, two addresses and a radius, and
 * uploads them as one multipart request. The 应急呼 page records a press-and-hold clip and hands it,
 * with the current location, to IssueEmergencyActivity. onCreateView inflates both pages and wires
 * them; onClick routes taps, and onActivityResult takes back picked addresses and photos. Photo
 * slots are tracked by map_image, image_list and image_bitmap kept in step. emergencyjosn sends
 * the request through MyAsyncTask, and getNetString clears the form when the server accepts it.
 */
package com.calrafen.fastinfo.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.MainActivity;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.ChooseAddressActivity;
import com.calrafen.fastinfo.activity.IssueEmergencyActivity;
import com.calrafen.fastinfo.activity.LoginActivity;
import com.calrafen.fastinfo.activity.dialog.DateDialog;
import com.calrafen.fastinfo.activity.dialog.PhotoChoiceDialog;
import com.calrafen.fastinfo.activity.dialog.RadiusDialog;
import com.calrafen.fastinfo.activity.dialog.SexDialog;
import com.calrafen.fastinfo.activity.dialog.TimeDialog;
import com.calrafen.fastinfo.net.JsonGetCallback;
import com.calrafen.fastinfo.net.MyAsyncTask;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.AlertDialogUtil;
import com.calrafen.fastinfo.util.AudioRecorder;
import com.calrafen.fastinfo.util.ImageTools;
import com.calrafen.fastinfo.util.LogUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.view.ViewPagerIndicatorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tappable widget on both pages and as the JsonGetCallback
 * that MyAsyncTask reports replies to. The API level named here is the one that provides
 * Display.getSize, which findViewById_search uses to size the photo slots.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
@SuppressLint("HandlerLeak")
public class IssueFragment extends Fragment implements View.OnClickListener,JsonGetCallback
{
	private View view;
	private ViewPagerIndicatorView Issue_viewPager;
	/**
	 * Page title mapped to its inflated page view. The pager builds its pages from this map, and
	 * both findViewById methods read the pages back by the same keys, so a key changed in one
	 * place must change in all three.
	 */
	final Map<String, View> map = new HashMap<String, View>();
	/**
	 * Request code for the camera intent. It and CHOOSE_PICTURE must stay distinct from
	 * LAST_ADDRESS_CODE and ISSUE_ADDRESS_CODE because onActivityResult switches on all four.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	/**
	 * Visible photo slots in display order. For filled slots, index i matches index i of
	 * image_bitmap; the last entry may be the empty add slot.
	 */
	private List<ImageView> image_list;
	private static final int CHOOSE_PICTURE = 1;
	/**
	 * Both bitmap dimensions are divided by this, so a 4000x3000 photo is stored as 1000x750, one
	 * sixteenth of the pixels.
	 */
	private static final int SCALE = 4;// 照片缩小比例

	// 急寻人
	private View search;
	private EditText name;
	private TextView sex;
	/**
	 * Read by the date and time dialog callbacks below. Because it is static, it outlives this
	 * fragment instance. It is cleared after a successful post.
	 */
	public static String selectdate;
	public static int hour;
	/**
	 * Set by requestUploadImagesRadio just before each request and read by getNetString to pick
	 * how to handle the reply; being static, the last request sent from any instance decides.
	 */
	public static int mTag = 0;
	public static final int ISSUE_SEARCH_CODE = 10203;
	private SexDialog sexDialog;
	private TimeDialog timepicker;
	private RadiusDialog RadiusDialog;
	private TextView dialog_back_time, issue_mediaPlayer_time;
	private DateDialog timedialog;
	/**
	 * Created in timer() on the main thread; it receives what=1 from the recording TimerTasks
	 * running on the timer thread, so the counter and label are only updated on the main thread.
	 */
	private Handler handler;
	private EditText age;
	private RelativeLayout time_dialog, rotate_is_show, recoring_time;
	private ImageView add_help_photo2, add_help_photo3, add_help_photo4, add_help_photo5, add_help_photo6,
			add_help_photo7, add_help_photo8, audio_record_rotate, rotate_remove, issue_mediaPlayer_open,
			issue_recompense_remove, issue_recompense_add, money_remove, money_add, issue_emergency_icon;
	public static int minute;
	private EditText address, height, weight, text, hours, money;
	private LinearLayout issue_talk_is_show,radius_dialog,mediaPlayer_remove;
	private AudioRecorder audioRecorder;
	private TimerTask task;
	private Timer timer;
	/**
	 * Shared by the search-page and emergency-page recorders. The first tick arrives 1 s after
	 * pressing and then every 0.1 s, so a 2.5 s hold gives about 16 ticks and reads roughly 1.6.
	 */
	private float timer_num = 0; // 录音时长计数,精度为 0.1s/次
	/**
	 * File path of the kept search-page voice clip, or null when there is none; submission accepts
	 * it in place of the description text, and emergencyjosn only attaches audio when it is
	 * non-empty.
	 */
	private String path_search;
	private LinearLayout issue_talk,issue_talk_help;
	// 应急呼
	private View emergency;
	// 地址
	private TextView last_address, issue_address, issue_round;
	/**
	 * Request codes for ChooseAddressActivity; its reply comes back with result code 1 and carries
	 * address, lat and lng, plus city for the second code.
	 */
	public static final int LAST_ADDRESS_CODE = 10208, ISSUE_ADDRESS_CODE = 10209;
	/**
	 * Reused for every launch of IssueEmergencyActivity. A tap on the icon overwrites talk?, the
	 * address and the coordinates, but leaves rotate_file and rotate_second from an earlier
	 * recording in place.
	 */
	private Bundle bundle;
	private RelativeLayout address_baidu_map, final_address_baidu_map;
	private PhotoChoiceDialog choiceDialog;
	private TextView choice_dialog_photo,choice_dialog_album,picture_dismiss,choice_dialog_remove;
	/**
	 * Saved file paths of the chosen photos, in slot order; its size is the number of filled slots
	 * and drives both removephoto and the upload list.
	 */
	private List<String> image_bitmap;
	/**
	 * Each visible slot maps to whether it is the trailing empty add slot (true) or holds a photo
	 * (false). Picking into a true slot appends, picking into a false slot replaces.
	 */
	private Map<ImageView, Boolean> map_image;
	/**
	 * Slot the user last tapped. onActivityResult writes the new photo into it, so it must be
	 * assigned before the camera or gallery is opened, as onClick does.
	 */
	private ImageView add_help_photo,help_click,issue_search_submit;// 点击变量
	/**
	 * Directory where shrunken photos are written as the current milliseconds plus .jpg; the same
	 * full path is stored in image_bitmap and uploaded.
	 */
	public static String SDCARD =  Environment.getExternalStorageDirectory()+"/Android/data/com/xinerkuaifei/image/";
	private MediaPlayer mediaPlayer;
	/**
	 * Radius sent as radis; the text watcher on issue_round falls back to this "2" whenever the
	 * field is empty.
	 */
	private String round = "2";
	private AlertDialog.Builder mBuilder;
	private AlertDialog mAlertDialog;
	/**
	 * Filled by isLogin from stored user info; emergencyjosn sends them, so isLogin has to succeed
	 * before a submission, which the submit tap enforces.
	 */
	private String uid,token;
	private NumberPicker radius_picker;
	private TextView dismiss,save;
	/**
	 * zlat/zlng come from the last-seen address pick; tlat/tlng come from the publish-address pick
	 * or from MainActivity's location through message 4.
	 */
	private String zlat,zlng,tlat,tlng;
	/**
	 * Text sent as taddress. It starts from MainActivity.Address via message 4 and is replaced
	 * when the user picks a publish address.
	 */
	private String address_hint;
	private String city;
	/**
	 * Playback offset saved on pause; 0 means the next play reloads the file from the start
	 * instead of resuming.
	 */
	private int mediacurrentposition = 0;
	/**
	 * Set true only by flag(2).
	 */
	private boolean authentication = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_issue_layout, null);
		Issue_viewPager = (ViewPagerIndicatorView) view.findViewById(R.id.issue_viewpager);
		// Both pages are put into the map before setupLayout so the pager sees two pages.
		map.put("急寻人", LayoutInflater.from(getActivity()).inflate(R.layout.issue_search_layout, null));
		map.put("应急呼", LayoutInflater.from(getActivity()).inflate(R.layout.issue_emergency_layout, null));
		timedialog = new DateDialog(getActivity(), R.style.timepicker);
		timepicker = new TimeDialog(getActivity(), R.style.timepicker);
		RadiusDialog = new RadiusDialog(getActivity(), R.style.timepicker);
		sexDialog = new SexDialog(getActivity(), R.style.dialog);
		mediaPlayer = new MediaPlayer();
		Issue_viewPager.setupLayout(map);
		map_image = new HashMap<ImageView, Boolean>();
		bundle = new Bundle();
		image_bitmap = new ArrayList<String>();
		image_list = new ArrayList<>();
		choiceDialog = new PhotoChoiceDialog(getActivity(), R.style.dialog);
		// Must run before findViewById_search, which attaches a touch listener to issue_talk_help
		// and whose handlers use rotate_is_show, rotate_remove_text and time, all assigned here.
		findViewById_emergency();
		findViewById_search();
		// A what=4 message posted to MainActivity.issuehandler refreshes city, hint and target
		// coordinates from MainActivity's statics. Each value is concatenated with "", so a null
		// City becomes the text "null".
		MainActivity.issuehandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 4:
					Log.e("地址信息", MainActivity.Address + "--");
					city = MainActivity.City + "";
					address_hint = MainActivity.Address + "";
					tlat = MainActivity.Latitude + "";
					tlng = MainActivity.Lontitude+ "";
					issue_address.setHint(MainActivity.Address);
					break;
				}
				super.handleMessage(msg);
			}
		};
			// Creates the tick handler; it must exist before any recording starts, because the
			// timer tasks post to it.
			timer();
			// Initial slot state: only the first slot exists, marked as the add slot, and no photo
			// paths are stored.
			map_image.put(add_help_photo, true);
			image_list.add(add_help_photo);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		  // Timestamp shared by both photo branches. The same value names the saved file and the
		  // path stored in image_bitmap, so the two stay equal.
		  String name = String.valueOf(System.currentTimeMillis());
		  // ChooseAddressActivity answers with 1, not RESULT_OK (-1), so address results are
		  // handled here and skip the photo block below.
		  if(resultCode == 1){
			  switch (requestCode)
			  {
			case LAST_ADDRESS_CODE:
				last_address.setText(data.getStringExtra("address"));
				zlat = data.getStringExtra("lat");
				zlng = data.getStringExtra("lng");
				break;
			case ISSUE_ADDRESS_CODE:
				issue_address.setText(data.getStringExtra("address"));
				city = data.getStringExtra("city");
				address_hint = String.valueOf(data.getStringExtra("address"));
				tlat = data.getStringExtra("lat");
				tlng = data.getStringExtra("lng");
				break;
			}}
			// Photo results use RESULT_OK. A cancelled camera or gallery leaves every slot and
			// list untouched.
			if (resultCode == getActivity().RESULT_OK) {
				LogUtil.e("在选过照片之后onActivityResult", "isNoShow : "+String.valueOf
						(map_image.get(help_click)));
				switch (requestCode) {
				case TAKE_PICTURE:
					// The camera wrote its full-size picture to image.jpg on external storage, the
					// EXTRA_OUTPUT set when the camera was launched.
					Bitmap bitmap = BitmapFactory.decodeFile(Environment
							.getExternalStorageDirectory() + "/image.jpg");
					Bitmap newbitmap = ImageTools.zoomBitmap(bitmap,
							bitmap.getWidth() / SCALE, bitmap.getHeight()
									/ SCALE);
					// The full-size bitmap is recycled once the scaled copy exists, to free memory
					// before the next pick.
					bitmap.recycle();
					help_click.setImageBitmap(newbitmap);
					// True means the tapped slot was the add slot: append the path and let
					// addphoto open the next slot. False means a filled slot was tapped: overwrite
					// its path at that slot's index.
					if (map_image.get(help_click)) {
						image_bitmap.add(SDCARD + name + ".jpg");
						addphoto();
					} else {
						image_bitmap.set(image_list.indexOf(help_click), SDCARD + name + ".jpg");// 替换该格已有的照片
					}
					ImageTools.savePhotoToSDCard(newbitmap, SDCARD,
							name);
					break;

				// Gallery picks arrive as a content URI and are loaded through the content
				// resolver.
				case CHOOSE_PICTURE:
					ContentResolver resolver = getActivity().getContentResolver();
					Uri originalUri = data.getData();
					try {
						Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
								originalUri);
						// A null bitmap leaves the slot and both lists as they were.
						if (photo != null) {
							Bitmap smallBitmap = ImageTools.zoomBitmap(photo,
									photo.getWidth() / SCALE, photo.getHeight()
											/ SCALE);
							photo.recycle();
							help_click.setImageBitmap(smallBitmap);
							ImageTools.savePhotoToSDCard(smallBitmap, SDCARD, name);
							LogUtil.e("路径",SDCARD + name + ".jpg");
							if (map_image.get(help_click)) {
								image_bitmap.add(SDCARD + name + ".jpg");
								addphoto();
							} else {
								image_bitmap.set(image_list.indexOf(help_click), SDCARD + name + ".jpg");// 替换该格已有的照片
							}
						}

					} catch (FileNotFoundException e) {

						// A missing or unreadable image is only logged; the slot keeps its
						// previous state.
						e.printStackTrace();
					} catch (IOException e) {

						e.printStackTrace();
					}
					break;
				}
			}
	}
	
	 /**
	  * Binds the emergency page's widgets. Only the icon gets a click listener here; the
	  * hold-to-record listener for issue_talk_help is attached in findViewById_search.
	  */
	 public void findViewById_emergency(){
		emergency = map.get("应急呼");
		issue_emergency_icon = (ImageView) emergency.findViewById(R.id.issue_emergency_icon);
		issue_talk_help = (LinearLayout) emergency.findViewById(R.id.issue_talk_help);
		audio_record_rotate =  (ImageView) emergency.findViewById(R.id.audio_record_rotate);
		rotate_remove =  (ImageView) emergency.findViewById(R.id.rotate_remove);
		rotate_remove_text = (TextView) emergency.findViewById(R.id.rotate_remove_text);
		rotate_is_show = (RelativeLayout) emergency.findViewById(R.id.rotate_is_show);
		recoring_time = (RelativeLayout) emergency.findViewById(R.id.recoring_time);
		time= (TextView) emergency.findViewById(R.id.time);
		issue_emergency_icon.setOnClickListener(this);
		 
	 }
	/**
	 * Binds the search page's fields, sizes the eight photo slots to a square grid, registers
	 * click listeners, and installs both recording touch handlers and the radius watcher.
	 */
	public void findViewById_search()
	{
		search = map.get("急寻人");
		address_baidu_map = (RelativeLayout) search.findViewById(R.id.address_baidu_map);
		time_dialog = (RelativeLayout) search.findViewById(R.id.time_dialog);
		dialog_back_time = (TextView) search.findViewById(R.id.dialog_back_time);
		name = (EditText) search.findViewById(R.id.name);
		sex = (TextView) search.findViewById(R.id.sex);
		age = (EditText) search.findViewById(R.id.age);
		address = (EditText) search.findViewById(R.id.address);
		height = (EditText) search.findViewById(R.id.height);
		weight = (EditText) search.findViewById(R.id.weight);
		text = (EditText) search.findViewById(R.id.text);
		hours = (EditText) search.findViewById(R.id.hours);
		money = (EditText) search.findViewById(R.id.money);
		last_address = (TextView) search.findViewById(R.id.last_address);
		issue_address = (TextView) search.findViewById(R.id.issue_address);
		issue_round = (TextView) search.findViewById(R.id.issue_round);
		final_address_baidu_map = (RelativeLayout) search.findViewById(R.id.final_address_baidu_map);
		issue_talk_is_show = (LinearLayout) search.findViewById(R.id.issue_talk_is_show);
		radius_dialog = (LinearLayout) search.findViewById(R.id.radius_dialog);
		mediaPlayer_remove = (LinearLayout) search.findViewById(R.id.mediaPlayer_remove);
		add_help_photo = (ImageView) search.findViewById(R.id.add_cearch_photo);
		add_help_photo2 = (ImageView) search.findViewById(R.id.add_cearch_photo2);
		issue_mediaPlayer_open = (ImageView) search.findViewById(R.id.issue_mediaPlayer_open);
		issue_recompense_remove = (ImageView) search.findViewById(R.id.issue_hours_remove);
		issue_recompense_add = (ImageView) search.findViewById(R.id.issue_hours_add);
		money_remove = (ImageView) search.findViewById(R.id.money_remove);
		money_add = (ImageView) search.findViewById(R.id.money_add);
		issue_mediaPlayer_time = (TextView) search.findViewById(R.id.issue_mediaPlayer_time);
		issue_talk= (LinearLayout) search.findViewById(R.id.issue_talk);
		add_help_photo3 = (ImageView) search.findViewById(R.id.add_cearch_photo3);
		add_help_photo4 = (ImageView) search.findViewById(R.id.add_cearch_photo4);
		add_help_photo5 = (ImageView) search.findViewById(R.id.add_cearch_photo5);
		add_help_photo6 = (ImageView) search.findViewById(R.id.add_cearch_photo6);
		add_help_photo7 = (ImageView) search.findViewById(R.id.add_cearch_photo7);
		add_help_photo8 = (ImageView) search.findViewById(R.id.add_cearch_photo8);
		//获得屏幕宽度
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) add_help_photo
				.getLayoutParams();
		final float scale = getResources().getDisplayMetrics().density;
		// 50 dp converted to pixels with rounding. At density 3.0 this is 150 px, so on a 1080 px
		// wide screen each slot is (1080-150)/4 = 232 px square.
		int margin = (int) (50 * scale + 0.5f);
		lp.width = (size.x - margin)/4;
		lp.height = (size.x - margin)/4;
		// One LayoutParams object is shared by all eight slots, so any later change to it affects
		// every slot.
		add_help_photo.setLayoutParams(lp);
		add_help_photo2.setLayoutParams(lp);
		add_help_photo3.setLayoutParams(lp);
		add_help_photo4.setLayoutParams(lp);
		add_help_photo5.setLayoutParams(lp);
		add_help_photo6.setLayoutParams(lp);
		add_help_photo7.setLayoutParams(lp);
		add_help_photo8.setLayoutParams(lp);
		issue_search_submit = (ImageView) search.findViewById(R.id.issue_search_submit);
		sex.setOnClickListener(this);
		time_dialog.setOnClickListener(this);
		money_remove.setOnClickListener(this);
		radius_dialog.setOnClickListener(this);
		mediaPlayer_remove.setOnClickListener(this);
		money_add.setOnClickListener(this);
		add_help_photo.setOnClickListener(this);
		add_help_photo2.setOnClickListener(this);
		add_help_photo3.setOnClickListener(this);
		add_help_photo4.setOnClickListener(this);
		add_help_photo5.setOnClickListener(this);
		add_help_photo6.setOnClickListener(this);
		add_help_photo7.setOnClickListener(this);
		add_help_photo8.setOnClickListener(this);
		address_baidu_map.setOnClickListener(this);
		issue_search_submit.setOnClickListener(this);
		final_address_baidu_map.setOnClickListener(this);
		issue_mediaPlayer_open.setOnClickListener(this);
		issue_recompense_remove.setOnClickListener(this);
		issue_recompense_add.setOnClickListener(this);
		// Search-page recording: pressing starts a new recorder and tick timer; releasing keeps
		// the clip only if it lasted more than one counted second.
		issue_talk.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent e)
			{
				// Stops the pager and other parents from taking over the gesture mid-hold, which
				// would deliver ACTION_CANCEL instead of ACTION_UP.
				issue_talk.requestDisallowInterceptTouchEvent(true);
				switch (v.getId())
				{
				case R.id.issue_talk:
					switch (e.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						// A fresh recorder and a reset counter for every press; the label written
						// is the emergency page's time view.
						audioRecorder = new AudioRecorder(getActivity());
						audioRecorder.startRecord();
						timer_num = 0;
						time.setText("0''");
						task = new TimerTask()
						{
							@Override
							public void run()
							{
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						};
						// A new daemon Timer is created on each press; on release only the task is
						// cancelled.
						timer = new Timer(true);
						timer.schedule(task, 1000, 100); // 延迟1秒后，每隔0.1秒执行一次计时
						Log.e("录音----", "ACTION_DOWN");
						break;

					case MotionEvent.ACTION_UP:
						// Cancelling first freezes timer_num at the clip length used below and
						// later sent as videosec.
						task.cancel();
						path_search = audioRecorder.stopRecord();
						if (path_search != null && !path_search.equals(""))
						{
							// Needs more than 1.0 counted seconds; with the 1 s delay before the
							// first tick, that means holding for about two seconds.
							if (timer_num > 1)
							{
								issue_talk.setVisibility(View.GONE);
								issue_talk_is_show.setVisibility(View.VISIBLE);
								// Formats with the default locale, so 1.6 may appear as "1,6" on
								// some devices.
								String timer = new DecimalFormat("#.0").format(timer_num);
								issue_mediaPlayer_time.setText(timer + "");

							}
							else
							{
								// Clearing the path keeps the short clip out of both submission
								// and playback.
								path_search = null;// 过短的录音不保留
								Toast.makeText(getActivity(), "录音时长不能短于1秒！", Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(getActivity(), "录音时长不能短于1秒！", Toast.LENGTH_LONG).show();
						}
						break;
					// Gesture taken away: hides the emergency overlay and stops the recorder
					// without keeping a path. The log line calls stopRecord a second time.
					case MotionEvent.ACTION_CANCEL:
						audio_record_rotate.clearAnimation();
						rotate_is_show.setVisibility(View.GONE);
						recoring_time.setVisibility(View.GONE);
						task.cancel(); // 取消定时
						audioRecorder.stopRecord(); // 待上传录音停止录音
						Log.e("失去焦点----", "ACTION_MOVE" + audioRecorder.stopRecord());
						break;
					}
				}
				return true;
			}
		});
		// Keeps round in step with the radius field; empty text falls back to "2".
		issue_round.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (issue_round.getText().toString().equals("")||issue_round.getText().toString() == null) {
					round = "2";
				}else {
					round = issue_round.getText().toString();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//应急呼录音
		issue_talk_help.setOnTouchListener(new View.OnTouchListener()
		{
	
			// Emergency-page recording with slide-to-cancel: a release over the rotate_is_show
			// overlay discards the clip, while a release elsewhere forwards it to
			// IssueEmergencyActivity.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				issue_talk_help.requestDisallowInterceptTouchEvent(true);
				   //录音弹出图片
                 int pictureX, pictureY;
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Shows the delete overlay and the recording time, and starts the spinning
					// animation for the duration of the hold.
					rotate_is_show.setVisibility(View.VISIBLE);
					recoring_time.setVisibility(View.VISIBLE);
					animations();
					audioRecorder = new AudioRecorder(getActivity());
					audioRecorder.startRecord();
					timer_num = 0;
					time.setText("0''");
					task = new TimerTask()
					{
						@Override
						public void run()
						{
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					};
					timer = new Timer(true);
					timer.schedule(task, 1000, 100); // 延迟1秒后，每隔0.1秒执行一次计时
					Log.e("录音----", "ACTION_DOWN");
					break;
				case MotionEvent.ACTION_MOVE:
					// pictureX holds the raw Y and pictureY the raw X. The test compares X against
					// the overlay's left edge and Y against its top, using the width for both
					// extents. With the overlay at (100,400) and 200 wide, a touch at raw
					// (150,500) counts as inside.
					pictureX = (int) event.getRawY();  
					pictureY = (int) event.getRawX();  
					int movex,movey = 0;
		            //获取自身的(x,y)坐标
					int[] location = new int[2];  
					rotate_is_show.getLocationOnScreen(location);
		            float picture_width = rotate_is_show.getWidth();
		            movex = location[0];       //获取图片左上角的x坐标  
		            movey = location[1];       //获取图片左上角的y坐标  
					if(pictureY > movex && pictureY < movex + rotate_is_show.getWidth() && pictureX > movey && pictureX < movey + rotate_is_show.getWidth()){
						rotate_remove_text.setText("松开删除");
						rotate_remove.setBackgroundResource(R.drawable.ic_chatbar_audio_cancel);
						audio_record_rotate.setBackgroundResource(R.drawable.bg_audio_record_selected);
					}else {
						rotate_remove_text.setText("上滑删除");
						rotate_remove.setBackgroundResource(R.drawable.ic_chatbar_audio_record);
						audio_record_rotate.setBackgroundResource(R.drawable.bg_audio_record_normal);
					}
					break;
				// Release uses the same square hit test: x is raw Y and y is raw X, measured
				// against the overlay's screen position and width.
				case MotionEvent.ACTION_UP:
					//手指松开时判断位置，落在删除区域内则取消录音
					int x = (int)event.getRawY();//这里是Y轴（竖轴）坐标
					int y = (int)event.getRawX();//这里是X轴（横轴）坐标
					int[] location1 = new int[2];
					//获取自身的(x,y)坐标
					rotate_is_show.getLocationOnScreen(location1);
					int dwidth = rotate_is_show.getWidth();
					int xx = location1[0];
					int yy = location1[1];
					//获取自身的(x,y)坐标
					issue_talk_help.getLocationOnScreen(location1);
					// The overlay is hidden and ticking stops whichever way the release falls.
					audio_record_rotate.clearAnimation();
					time.setText("0''");
					rotate_is_show.setVisibility(View.GONE);
					recoring_time.setVisibility(View.GONE);
					task.cancel(); // 取消定时
					// Inside the overlay, the clip is stopped and discarded, and the labels go
					// back to their idle state.
					if(y > xx && y < xx + dwidth && x > yy && x < yy + dwidth){
						rotate_remove_text.setText("上滑删除");
						rotate_remove.setBackgroundResource(R.drawable.ic_chatbar_audio_record);
						audio_record_rotate.setBackgroundResource(R.drawable.bg_audio_record_normal);
					    audioRecorder.stopRecord();	
					}else {
						// Outside the overlay, the recorded path is kept; a null path means
						// nothing was recorded, and nothing is launched.
						String	path  = audioRecorder.stopRecord();
						// 待上传录音停止录音
						if (path == null) {
							break;
						}else if(path!=null){
							bundle.putString("rotate_file", path);
							// Locale.US forces a dot separator and "0.0" always gives one decimal,
							// so 2.34 becomes "2.3" and 0 becomes "0.0".
							String timer_num_play = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(timer_num);
							bundle.putString("rotate_second", timer_num_play+"");
							bundle.putBoolean("talk?", true);
							// Location is read straight from MainActivity's statics at release
							// time, not from the fields set by message 4.
							bundle.putString("address", MainActivity.Address);
							bundle.putString("city", MainActivity.City);
							bundle.putString("latitude", MainActivity.Latitude);
							bundle.putString("lontitude", MainActivity.Lontitude);
							Log.e("路径？？？", path);
							tempActivity(IssueEmergencyActivity.class, bundle);
						}
				    }
					// The shared counter is reset after use, which also changes any value the
					// search page would later send as videosec.
					timer_num = 0;
					Log.e("录音----", "ACTION_UP");
					break;
					// Same cleanup as the search page's cancel: nothing is kept or launched.
					case MotionEvent.ACTION_CANCEL:
		            audio_record_rotate.clearAnimation();
					rotate_is_show.setVisibility(View.GONE);
					recoring_time.setVisibility(View.GONE);
					task.cancel(); // 取消定时
					audioRecorder.stopRecord(); // 待上传录音停止录音
					Log.e("失去焦点----", "ACTION_MOVE" + audioRecorder.stopRecord());
		            break;
				default:
					break;
				}
				return true;
			}
		});
	}
     /**
      * Reacts to a verification status: 0 and 1 show a message dialog whose OK button only closes
      * it, 2 sets authentication, and any other value does nothing.
      */
     public void flag(int flag){
    	 switch (flag) {
    	 case 0:
    		 mBuilder = new AlertDialog.Builder(getActivity());
    			mAlertDialog = mBuilder.create();
    			AlertDialogUtil.showForTwoButton(mAlertDialog, "您尚未认证，是否立即认证？",1,
    					new View.OnClickListener()
    					{
    						@Override
    						public void onClick(View v)
    						{
    							switch (v.getId())
    							{
    							case R.id.ll_dialog_double_ok:
    								mAlertDialog.dismiss();
    								break;
    							}
    						}
    					});
			break;
    	 case 1:
    		 mBuilder = new AlertDialog.Builder(getActivity());
 			mAlertDialog = mBuilder.create();
 			AlertDialogUtil.showForTwoButton(mAlertDialog, "认证审核中，请稍后...",1,
 					new View.OnClickListener()
 					{
 						@Override
 						public void onClick(View v)
 						{
 							switch (v.getId())
 							{
 							case R.id.ll_dialog_double_ok:
 								mAlertDialog.dismiss();
 								break;
 							}
 						}
 					});
 			break;
    	 case 2:
    		 authentication = true;
    		 break;
    	 }
     }
     
     //登录判断
    public boolean isLogin(){ 
    		boolean islogin;
    		 if(SharedPreferencesUtil.getLoginTag(getActivity())){
    			 UserInfoBean user = SharedPreferencesUtil.getUserInfo(getActivity());
    			 uid = user.getUid();
    			 token = user.getToken();
    			 islogin = true;
    		    }else {
    		    	mBuilder = new AlertDialog.Builder(getActivity());
    		       	mAlertDialog = mBuilder.create(); 
    				AlertDialogUtil.showForTwoButton(mAlertDialog,"当前未登录!是否前往登录？",1,new View.OnClickListener()
    				{		
    					@Override
    					public void onClick(View v)
    					{ 	
    						switch(v.getId())
    						{ 
    							case R.id.ll_dialog_double_ok:
    								tempActivity(LoginActivity.class, null);
    								break;
    						}
    					}
    				});      
    		         		islogin = false; 
    		    }
    		 
    		 return islogin;
    	 }
	/**
	 * Builds the tick handler on the calling thread, the main thread when called from
	 * onCreateView, so the label update runs where views may be touched.
	 */
	public void timer()
	{
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 1:
					// Each tick adds 0.1 and shows one decimal followed by '', for example 1.3''.
					timer_num += 0.1;
					String timer = new DecimalFormat("0.0").format(timer_num);
					time.setText(timer + "''");
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Called right after a photo fills the add slot. map_image.size() still counts that slot, so n
	 * marks the first n slots as filled and reveals slot n+1 as the new add slot; with 3, slots 1
	 * to 3 become filled and slot 4 appears.
	 */
	public void addphoto()
	{
		switch (map_image.size())
		{
		case 1:
			map_image.clear();
			image_list.clear();
			map_image.put(add_help_photo, false);
			image_list.add(add_help_photo);
			add_help_photo2.setVisibility(View.VISIBLE);
			map_image.put(add_help_photo2, true);
			image_list.add(add_help_photo2);
			break;
		case 2:
			map_image.clear();
			image_list.clear();
			map_image.put(add_help_photo, false);
			image_list.add(add_help_photo);
			map_image.put(add_help_photo2, false);
			image_list.add(add_help_photo2);
			add_help_photo3.setVisibility(View.VISIBLE);
			map_image.put(add_help_photo3, true);
			image_list.add(add_help_photo3);
			break;
		case 3:
			map_image.clear();
			image_list.clear();
			map_image.put(add_help_photo, false);
			image_list.add(add_help_photo);
			map_image.put(add_help_photo2, false);
			image_list.add(add_help_photo2);
			map_image.put(add_help_photo3, false);
			image_list.add(add_help_photo3);
			add_help_photo4.setVisibility(View.VISIBLE);
			map_image.put(add_help_photo4, true);
			image_list.add(add_help_photo4);
			break;
		case 4:
			map_image.clear();
			image_list.clear();
			map_image.put(add_help_photo, false);
			image_list.add(add_help_photo);
			map_image.put(add_help_photo2, false);
			image_list.add(add_help_photo2);
			map_image.put(add_help_photo3, false);
			image_list.add(add_help_photo3);
			map_image.put(add_help_photo4, false);
			image_list.add(add_help_photo4);
			add_help_photo5.setVisibility(View.VISIBLE);
			map_image.put(add_help_photo5, true);
			image_list.add(add_help_photo5);
			break;
		case 5:
			map_image.clear();
			image_list.clear();
			map_image.put(add_help_photo, false);
			image_list.add(add_help_photo);
			map_image.put(add_help_photo2, false);
			image_list.add(add_help_photo2);
			map_image.put(add_help_photo3, false);
			image_list.add(add_help_photo3);
			map_image.put(add_help_photo4, false);
			image_list.add(add_help_photo4);
			map_image.put(add_help_photo5, false);
			image_list.add(add_help_photo5);
			add_help_photo6.setVisibility(View.VISIBLE);
			map_image.put(add_help_photo6, true);
			image_list.add(add_help_photo6);
			break;
		case 6:
			map_image.clear();
			image_list.clear();
			// Same result as the cases above, with the map filled before the list; order does not
			// matter here.
			map_image.put(add_help_photo, false);
			map_image.put(add_help_photo2, false);
			map_image.put(add_help_photo3, false);
			map_image.put(add_help_photo4, false);
			map_image.put(add_help_photo5, false);
			map_image.put(add_help_photo6, false);
			map_image.put(add_help_photo7, true);
			add_help_photo7.setVisibility(View.VISIBLE);
			image_list.add(add_help_photo);
			image_list.add(add_help_photo2);
			image_list.add(add_help_photo3);
			image_list.add(add_help_photo4);
			image_list.add(add_help_photo5);
			image_list.add(add_help_photo6);
			image_list.add(add_help_photo7);
			break;
		case 7:
			map_image.clear();
			image_list.clear();
			map_image.put(add_help_photo, false);
			map_image.put(add_help_photo2, false);
			map_image.put(add_help_photo3, false);
			map_image.put(add_help_photo4, false);
			map_image.put(add_help_photo5, false);
			map_image.put(add_help_photo6, false);
			map_image.put(add_help_photo7, false);
			map_image.put(add_help_photo8, true);
			add_help_photo8.setVisibility(View.VISIBLE);
			image_list.add(add_help_photo);
			image_list.add(add_help_photo2);
			image_list.add(add_help_photo3);
			image_list.add(add_help_photo4);
			image_list.add(add_help_photo5);
			image_list.add(add_help_photo6);
			image_list.add(add_help_photo7);
			image_list.add(add_help_photo8);
			break;
		case 8:
			// With all eight slots filled, no add slot remains, so tapping any slot can only
			// replace or remove.
			map_image.clear();
			image_list.clear();
			map_image.put(add_help_photo, false);
			map_image.put(add_help_photo2, false);
			map_image.put(add_help_photo3, false);
			map_image.put(add_help_photo4, false);
			map_image.put(add_help_photo5, false);
			map_image.put(add_help_photo6, false);
			map_image.put(add_help_photo7, false);
		    map_image.put(add_help_photo8, false);
		    image_list.add(add_help_photo);
			image_list.add(add_help_photo2);
			image_list.add(add_help_photo3);
			image_list.add(add_help_photo4);
			image_list.add(add_help_photo5);
			image_list.add(add_help_photo6);
			image_list.add(add_help_photo7);
			image_list.add(add_help_photo8);
			break;
		}

	}
	/**
	 * Shows the photo choice sheet pinned to the bottom at full screen width. The remove entry is
	 * hidden for the add slot and shown for a filled slot.
	 */
	public void showphotodialog(ImageView iv)
	{
		choiceDialog.getWindow().setGravity(Gravity.BOTTOM);
		choiceDialog.setCanceledOnTouchOutside(false);
		choiceDialog.show();
		//获得屏幕宽度
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = choiceDialog.getWindow()
				.getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		choiceDialog.getWindow().setAttributes(lp);
		choice_dialog_photo = (TextView) choiceDialog.findViewById(R.id.dialog_photo);
		choice_dialog_album = (TextView) choiceDialog.findViewById(R.id.dialog_album);
		picture_dismiss = (TextView) choiceDialog.findViewById(R.id.photo_dismiss);
		// Unboxes the slot's flag, so iv must be present in map_image.
		boolean isNoShow = map_image.get(iv);
		if(isNoShow){
			// A filled slot only exists after an earlier call on the add slot, and that earlier
			// call is what assigned the remove view the else branch uses.
			choice_dialog_remove = (TextView) choiceDialog.findViewById(R.id.photo_remove);
			choice_dialog_remove.setVisibility(View.GONE);
		}else {
			choice_dialog_remove.setVisibility(View.VISIBLE);
		}
		picture_dismiss.setOnClickListener(this);
		choice_dialog_photo.setOnClickListener(this);
		choice_dialog_album.setOnClickListener(this);
		choice_dialog_remove.setOnClickListener(this);
	}
	/**
	 * Removes the photo at index code. It first retires the trailing add slot according to the
	 * photo count, then deletes the path and redraws the following slots from their saved files.
	 */
	public void removephoto(final int code, ImageView view)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.addphoto);
		// Only one of these blocks matches, since image_bitmap is not changed until afterwards.
		// Example with 3 photos, removing index 1: slot 4 is dropped, slot 3 becomes the add slot
		// with the placeholder, paths become [p0,p2], and the loop draws p2 into slot 2.
		if (image_bitmap.size() == 1)
		{
			map_image.remove(add_help_photo2);
			map_image.remove(add_help_photo);
			// remove(int) removes by position, so this drops the second slot from the list.
			image_list.remove(1);
			map_image.put(add_help_photo, true);
			add_help_photo2.setVisibility(View.GONE);
			add_help_photo.setImageBitmap(bitmap);
		}
		if (image_bitmap.size() == 2)
		{
			map_image.remove(add_help_photo3);
			map_image.remove(add_help_photo2);
			image_list.remove(2);
			map_image.put(add_help_photo2, true);
			add_help_photo3.setVisibility(View.GONE);
			add_help_photo2.setImageBitmap(bitmap);
		}
		if (image_bitmap.size() == 3)
		{
			map_image.remove(add_help_photo4);
			map_image.remove(add_help_photo3);
			map_image.put(add_help_photo3, true);
			image_list.remove(3);
			add_help_photo4.setVisibility(View.GONE);
			add_help_photo3.setImageBitmap(bitmap);
		}
		if (image_bitmap.size() == 4)
		{
			map_image.remove(add_help_photo5);
			map_image.remove(add_help_photo4);
			image_list.remove(4);
			map_image.put(add_help_photo4, true);
			add_help_photo5.setVisibility(View.GONE);
			add_help_photo4.setImageBitmap(bitmap);
		}
		if (image_bitmap.size() == 5)
		{
			map_image.remove(add_help_photo6);
			map_image.remove(add_help_photo5);
			image_list.remove(5);
			map_image.put(add_help_photo5, true);
			add_help_photo6.setVisibility(View.GONE);
			add_help_photo5.setImageBitmap(bitmap);
		}
		if (image_bitmap.size() == 6)
		{
			map_image.remove(add_help_photo7);
			map_image.remove(add_help_photo6);
			image_list.remove(6);
			map_image.put(add_help_photo6, true);
			add_help_photo7.setVisibility(View.GONE);
			add_help_photo6.setImageBitmap(bitmap);
		}
		if (image_bitmap.size() == 7)
		{
			map_image.remove(add_help_photo8);
			map_image.remove(add_help_photo7);
			image_list.remove(7);
			map_image.put(add_help_photo7, true);
			add_help_photo8.setVisibility(View.GONE);
			add_help_photo7.setImageBitmap(bitmap);
		}
		// With eight photos there is no separate add slot, so slot 8 itself becomes the add slot
		// and image_list keeps all eight entries.
		if (image_bitmap.size() == 8)
		{
			map_image.remove(add_help_photo8);
			map_image.put(add_help_photo8, true);
			add_help_photo8.setImageBitmap(bitmap);
		}
		// Removes by index; the later paths shift down one place to line up with the earlier
		// slots.
		image_bitmap.remove(code);
		// Redraws each shifted photo into the slot before it; the saved files are already
		// shrunken, so they are decoded without scaling.
		for (int i = code; i < image_bitmap.size(); i++)
		{
			String file = image_bitmap.get(i);
			ImageView aImageView = image_list.get(i);
			Bitmap bitmaps = BitmapFactory.decodeFile(file);
			aImageView.setImageBitmap(bitmaps);

		}
	}
	/**
	 * Shows the time picker. On dismiss, it writes the chosen date followed by hour:minute,
	 * unpadded, so 9 and 5 show as 9:5. An exact 0:00 is replaced by the current time.
	 */
	public void TimePickerDialog()
	{
		timepicker.show();
		// The dismiss listener is replaced on every call, so only the latest one runs.
		timepicker.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (hour == 0 && minute == 0)
				{
					Calendar c = Calendar.getInstance();
					hour = c.get(Calendar.HOUR_OF_DAY);
					minute = c.get(Calendar.MINUTE);
					dialog_back_time.setText(selectdate + hour + ":" + minute);
				}
				else
				{
					dialog_back_time.setText(selectdate + hour + ":" + minute);
				}
			}
		});
	}
	/**
	 * Lets the user pick 男 or 女. The text is set at once, and the dialog closes 400 ms later, so
	 * the checked state stays visible briefly.
	 */
	public void sexDialog()

	{

		sexDialog.setCanceledOnTouchOutside(false);
		sexDialog.show();
		sexDialog.initView(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
				case R.id.radio_sex_man:
					sex.setText("男");
					Handler sex_man = new Handler();
					sex_man.postDelayed(new Runnable()
					{
						public void run()
						{
							sexDialog.dismiss();
						}
					}, 400);
					break;
				case R.id.radio_sex_woman:
					sex.setText("女");
					Handler sex_woman = new Handler();
					sex_woman.postDelayed(new Runnable()
					{
						public void run()
						{
							sexDialog.dismiss();
						}
					}, 400);
					break;
				}
			}
		});

	}
	/**
	 * Shows the date dialog. When it closes with a date chosen, the date is shown and the time
	 * picker opens next; if no date is chosen, the chain stops.
	 */
	public void showdialog()
	{
		timedialog.setCanceledOnTouchOutside(false);
		timedialog.show();
		timedialog.setOnDismissListener(new DialogInterface.OnDismissListener()

		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (selectdate != null)
				{
					dialog_back_time.setText(selectdate);
					TimePickerDialog();
				}
			}
		});
	}
	/**
	 * Wraps the extras in a nested Bundle under the key "bundle", so the started activity must
	 * read it with getBundleExtra("bundle").
	 */
	public void tempActivity(Class activity, Bundle bundle)
	{
		Intent intent = new Intent(getActivity(), activity);
		if (bundle != null)
		{
			intent.putExtra("bundle", bundle);
		}
		startActivity(intent);
	}
	 /**
	  * Starts the recording spinner with a linear interpolator, so it turns at constant speed
	  * without easing.
	  */
	 public void animations(){
		 Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.audio_record_rotate);
	     LinearInterpolator lin = new LinearInterpolator();
		 operatingAnim.setInterpolator(lin);
         if (operatingAnim != null) {
             audio_record_rotate.startAnimation(operatingAnim);
         }
	}
	/**
	 * Builds the form fields and file lists for the search request. Only 男 maps to "1" and 女 to
	 * "0"; any other text leaves sex out of the request.
	 */
	public void emergencyjosn(String name, String ltime, String sex, String age, String height, String weight, String text, String hours, String money, String last_address, String address)
	{
		String url = UrlConstants.ISSUE_SEARCH_URL;
		Map<String, String> vvcmap = new HashMap<String, String>();
		vvcmap.put("uid", uid);
		vvcmap.put("token", token);
		vvcmap.put("city", city);
		vvcmap.put("name", name);
		if (sex.equals("男")) {
			vvcmap.put("sex", "1");
		}
		if (sex.equals("女")) {
			vvcmap.put("sex", "0");
		}
		vvcmap.put("age", age);
		vvcmap.put("height", height);
		vvcmap.put("weight", weight);
		vvcmap.put("address", address);
		vvcmap.put("zaddress", last_address);
		// taddress comes from address_hint, the picked or located publish address, not from the
		// issue_address view.
		vvcmap.put("taddress", address_hint);
		vvcmap.put("radis", round);
		vvcmap.put("money", money);
		vvcmap.put("hour", hours);
		vvcmap.put("ltime", ltime);
		vvcmap.put("text", text);
		vvcmap.put("zlat", zlat);
		vvcmap.put("zlng", zlng);
		vvcmap.put("tlat", tlat);
		vvcmap.put("tlng", tlng);
		
		// Both file lists are keyed by field name, and listkey tells the task which keys to send:
		// file[] always, even with no photos, and video only when a clip is kept.
		Map<String, List<File>> fileimage = new HashMap<String, List<File>>();
		List<File> listfile = new ArrayList<File>();//用于放照片集合信息
		List<File> listradio = new ArrayList<File>();//用于放录音集合信息
		List<String> listkey = new ArrayList<String>();
		for (int i = 0; i < image_bitmap.size(); i++)
		{
			File avaFile = new File(image_bitmap.get(i));
			listfile.add(avaFile);
		}
		fileimage.put("file[]", listfile);
		listkey.add("file[]");
		// 判断，如果路径为空，不能传上去。。。。。。。。。。。。。。
		if (path_search != null && !path_search.equals(""))
		{
			Log.e("执行这里了吗？？",path_search);
			File radioFile = new File(path_search);
			listradio.add(radioFile);
			fileimage.put("video", listradio);
			listkey.add("video");
			// The clip length comes from the shared counter, formatted with a dot separator as in
			// the emergency flow.
			String timer = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(timer_num);
			vvcmap.put("videosec", timer + "");
		}
		requestUploadImagesRadio(getActivity(), ISSUE_SEARCH_CODE, url, fileimage, vvcmap, listkey,true);
	}
	/** 上传文件 */
	public synchronized void requestUploadImagesRadio(Context context, int tag, String url,
			Map<String, List<File>> filemaps, Map<String, ? extends Object> map, List<String> filekeys,boolean radio)
	{
		// Recorded before the task starts so getNetString can route the reply; a second request
		// started before the first answers overwrites it.
		mTag = tag;
		// Passing this makes the task report its reply to getNetString.
		MyAsyncTask task = new MyAsyncTask(getActivity(), this, true, false);
		task.execute(url, map, filekeys, filemaps,radio);
	}

	@Override
	public void onClick(View view)
	{
		FragmentActivity activity = getActivity();
		// Created for every tap but used only by the two address cases.
		Intent intent_life = new Intent(activity, ChooseAddressActivity.class);
		switch (view.getId())
		{
		case R.id.mediaPlayer_remove:
			issue_talk_is_show.setVisibility(View.GONE);
			issue_talk.setVisibility(View.VISIBLE);
			path_search = null;
			timer_num = 0;
			// Reset so the next play loads the next recording, not the deleted one, at position 0.
			mediaPlayer.reset();// 删除后播放新录音，而不是续播已删除的
			mediacurrentposition = 0;
			break;
		case R.id.issue_mediaPlayer_open:
			play();
			break;
		case R.id.issue_emergency_icon:
			// A direct tap sends talk? false with the current location, with no recording.
			bundle.putBoolean("talk?", false);
			bundle.putString("address", MainActivity.Address);
			bundle.putString("city", MainActivity.City);
			bundle.putString("latitude", MainActivity.Latitude);
			bundle.putString("lontitude", MainActivity.Lontitude);
			tempActivity(IssueEmergencyActivity.class, bundle);
			break;
		case R.id.sex:
			sexDialog();
			break;
		case R.id.add_cearch_photo:
			help_click = add_help_photo;
			showphotodialog(add_help_photo);
			break;
		case R.id.add_cearch_photo2:
			help_click = add_help_photo2;
			showphotodialog(add_help_photo2);
			break;
		case R.id.add_cearch_photo3:
			help_click = add_help_photo3;
			showphotodialog(add_help_photo3);
			break;
		case R.id.add_cearch_photo4:
			help_click = add_help_photo4;
			showphotodialog(add_help_photo4);
			break;
		case R.id.add_cearch_photo5:
			help_click = add_help_photo5;
			showphotodialog(add_help_photo5);
			break;
		case R.id.add_cearch_photo6:
			help_click = add_help_photo6;
			showphotodialog(add_help_photo6);
			break;
		case R.id.add_cearch_photo7:
			help_click = add_help_photo7;
			showphotodialog(add_help_photo7);
			break;
		case R.id.add_cearch_photo8:
			help_click = add_help_photo8;
			showphotodialog(add_help_photo8);
			break;
		case R.id.time_dialog:
			showdialog();
			break;
		// Decrements the reward but never below 1: "5" becomes 4, while "1" would give 0 and is
		// left unchanged.
		case R.id.money_remove:
			if (!money.getText().toString().equals(""))
			{
				int recompense = Integer.parseInt(money.getText().toString()) - 1;
				if (recompense > 0)
				{
					money.setText(recompense + "");
				}
			}
			break;
		// An empty reward field starts at 1; otherwise the value goes up by one.
		case R.id.money_add:
			if (money.getText().toString().equals(""))
			{
				int recompense = 0;
				recompense += 1;
				money.setText(recompense + "");
			}
			else if (money.getText().toString() != null)
			{
				int recompense = Integer.parseInt(money.getText().toString()) + 1;
				money.setText(recompense + "");
			}
			break;
		// "3" becomes 2; "2" becomes 1 and also shows the minimum-hours toast; "1" stays 1 with
		// the same toast.
		case R.id.issue_hours_remove:
			if (!hours.getText().toString().equals(""))
			{
				int time = Integer.parseInt(hours.getText().toString()) - 1;
				if (time > 0)
				{
					hours.setText(time + "");
				}
				if (time <= 1)
				{
					Toast.makeText(getActivity(), "不能低于1小时~~~~", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.issue_hours_add:
			if (hours.getText().toString().equals(""))
			{
				int time = 0;
				time += 1;
				hours.setText(time + "");
			}
			else if (hours.getText().toString() != null)
			{
				int time = Integer.parseInt(hours.getText().toString()) + 1;
					hours.setText(time + "");
			}
			break;
		case R.id.final_address_baidu_map:
			startActivityForResult(intent_life, LAST_ADDRESS_CODE);
			break;
		case R.id.address_baidu_map:
			startActivityForResult(intent_life, ISSUE_ADDRESS_CODE);
			break;
		case R.id.radius_dialog:
			showRadiusDialog();
			break;
		case R.id.issue_search_submit:
			// Login comes first so uid and token are loaded. Then name, sex, age, address, height,
			// weight and last-seen address are required, plus either the description text or a
			// kept voice clip.
			if (isLogin()) {
				if(!name.getText().toString().equals("")&&!sex.getText().toString().equals("")&&!age.getText().toString().equals("")&&!address.getText().toString().
						equals("")&&!height.getText().toString().equals("")&&!weight.getText().toString().equals("")&&(!text.getText().toString().
								equals("")||path_search!=null&&
								
								!path_search.equals(""))&&!last_address.getText().toString().equals("")){
					// Taken before the emptiness checks, but [0] is only read after the matching
					// empty test has failed.
					char[] ch = hours.getText().toString().toCharArray();
					char[] chs = money.getText().toString().toCharArray();
					if(hours.getText().toString().equals("")){
						Toast.makeText(getActivity(), "有效时长不能为空...", Toast.LENGTH_LONG).show();
						
					}else if (ch[0] == '0') {
						Toast.makeText(getActivity(), "有效时长不能为0或以0开头...", Toast.LENGTH_LONG).show();
					}else if(money.getText().toString().equals("")){
						Toast.makeText(getActivity(), "线索酬金不能为空...", Toast.LENGTH_LONG).show();
					}else if (chs[0] == '0') {
						Toast.makeText(getActivity(), "线索酬金不能为0或以0开头...", Toast.LENGTH_LONG).show();
					}else { 
		            	 // The time sent is whatever the date/time label shows, possibly just a
		            	 // date if the time picker was never dismissed.
		            	 emergencyjosn(name.getText().toString(), dialog_back_time.getText().toString(), sex.getText().toString(), 
			        			 age.getText().toString(), height.getText().toString(), weight.getText().toString(), text.getText().toString(),
			        			 hours.getText().toString(), money.getText().toString(), last_address.getText().toString(), address.getText().toString()
			        			 );
					}
				}else {
					Toast.makeText(getActivity(), "请把提交信息填写完整...", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.dialog_photo:
			choiceDialog.dismiss();
			// The camera always writes to the same image.jpg, so each capture overwrites the
			// previous one before onActivityResult scales and re-saves it under a timestamp name.
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			String fileName = "image.jpg";
			// 创建File对象用于存储拍照的图片
			File externalStorageDirectory = Environment.getExternalStorageDirectory();
			Uri imageUri = Uri.fromFile(new File(externalStorageDirectory, fileName));
			// 将File对象转换为Uri并启动照相程序
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// 照相获取图片
			startActivityForResult(openCameraIntent, TAKE_PICTURE); 
			break;
		case R.id.dialog_album:
			choiceDialog.dismiss();
			// Opens a content picker for images; the result comes back under CHOOSE_PICTURE.
			Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
			//设置数据类型为照片
			openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
			startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
			break;
		case R.id.photo_remove:
			choiceDialog.dismiss();
			// 判断点击了哪张，remove那张
            if(help_click == add_help_photo){
            	removephoto(0, add_help_photo);
            }else if (help_click == add_help_photo2) {
            	removephoto(1, add_help_photo2);
			}else if (help_click == add_help_photo3) {
				removephoto(2, add_help_photo3);
			}else if (help_click == add_help_photo4) {
				removephoto(3, add_help_photo4);
			}else if (help_click == add_help_photo5) {
				removephoto(4, add_help_photo5);
			}else if (help_click == add_help_photo6) {
				removephoto(5, add_help_photo6);
			}else if (help_click == add_help_photo7) {
				removephoto(6, add_help_photo7);
			}else if (help_click == add_help_photo8) {
				removephoto(7, add_help_photo8);
			}
			break;
		case R.id.photo_dismiss:
			choiceDialog.dismiss();
			break;
		}
	}
	 /**
	  * Shows the radius picker pinned to the bottom at full width, with a range of 1 to 10. Save
	  * writes the value into issue_round, whose watcher then updates round.
	  */
	 public void showRadiusDialog()
	{
		RadiusDialog.getWindow().setGravity(Gravity.BOTTOM);
		RadiusDialog.setCanceledOnTouchOutside(false);
		RadiusDialog.show();
		//获得屏幕宽度
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = RadiusDialog.getWindow()
				.getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		RadiusDialog.getWindow().setAttributes(lp);
		radius_picker = (NumberPicker) RadiusDialog.findViewById(R.id.radius_picker);
		// Blocks focus on the picker's inner text field, so values change only by scrolling and no
		// keyboard appears.
		radius_picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		dismiss = (TextView) RadiusDialog.findViewById(R.id.dismiss);
		save = (TextView) RadiusDialog.findViewById(R.id.save);
		radius_picker.setMaxValue(10);
		radius_picker.setMinValue(1);
		dismiss.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RadiusDialog.dismiss();
			}
		});
		save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				@SuppressWarnings("unused")
				int radius = radius_picker.getValue();
				issue_round.setText(radius_picker.getValue()+"");
				RadiusDialog.dismiss();
			}
		});
	}
	/**
	 * Assigned in findViewById_emergency. time is the recording-seconds label used by both
	 * recorders, and it is also cleared after a successful post.
	 */
	private TextView rotate_remove_text,time;
	/**
	 * Toggles playback of the search clip. Pausing saves the position; a nonzero position resumes
	 * with a seek; otherwise the player is reset and reloads path_search from the start.
	 */
	private void play() {
		// 播放结束 监听
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Finished playback resets the position, so the next tap reloads the file instead
				// of seeking.
				mediacurrentposition = 0;
				issue_mediaPlayer_open.setBackgroundResource(R.drawable.detail_voice_play);

			}
		});

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediacurrentposition = mediaPlayer.getCurrentPosition();
			issue_mediaPlayer_open.setBackgroundResource(R.drawable.detail_voice_play);

		} else {
			if (mediacurrentposition != 0) {
				mediaPlayer.seekTo(mediacurrentposition);
				mediaPlayer.start();
				issue_mediaPlayer_open.setBackgroundResource(R.drawable.audio_pause);
			} else {
				mediaPlayer.reset();
				// A failed load, including a null path, is only printed, and the button still
				// switches to the pause image.
				try {
					mediaPlayer.setDataSource(path_search);
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (Exception e) {
					System.err.println("播放语音异常");
					e.printStackTrace();
				}
				issue_mediaPlayer_open.setBackgroundResource(R.drawable.audio_pause);
			}

		}
	}


	@Override
	public void getNetString(String str)
	{
		// An empty reply is only logged; the form is left untouched.
		if (TextUtils.isEmpty(str))
		{
			LogUtil.e("返回数据", "ERROR" + str);
		}
		else
		{
			switch (mTag)
			{
			case ISSUE_SEARCH_CODE:
				try {
					JSONObject object = new JSONObject(str);
					// A code of "1" means the post was accepted: the form is cleared and the pager
					// returns to the first page. Otherwise the server's message is shown.
					if (object.getString("code").equals("1")) {
						Toast.makeText(getActivity(), "急寻人发布成功", Toast.LENGTH_LONG).show();
						sex.setText(null);          
						name.setText(null);         
						age.setText(null);          
						address.setText(null);      
						height.setText(null);       
						weight.setText(null);       
						text.setText(null);         
						// Clears the shared recording label on the emergency page. Hours, money,
						// radius and the target coordinates are left as they were.
						time.setText(null);         
						last_address.setText(null); 
						issue_address.setText(null);
						path_search  = null;
						// Removing from the last index down means each call only retires the
						// trailing slot and has nothing to redraw. With two photos, the result is
						// map_image holding only slot 1 as the add slot.
						for(int i = image_bitmap.size()-1;i >= 0;i--){
							 removephoto(i, image_list.get(i));  
						 }
						image_bitmap.clear();
						// Rebuilds the list to match that single add slot.
						image_list.clear();
						image_list.add(add_help_photo);
						selectdate = null;
						dialog_back_time.setText(null);
						zlat = null;
						zlng = null;
						// Switches the pager back to page 0, the first page added to the map.
						Issue_viewPager.onPageSelected(0);
					}else {
						Toast.makeText(getActivity(), object.getString("message").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
