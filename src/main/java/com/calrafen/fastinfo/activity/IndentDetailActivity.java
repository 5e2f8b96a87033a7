/*
 * Shows an order the current user published. onCreate reads the order id and its list kind from
 * the "bundle" extra, and indentjosn picks one of three detail requests based on that kind.
 * getNetString hands any of their replies to JsonAnalysis. JsonAnalysis fills in the money,
 * remaining time, state, person details for search orders, up to eight images, the voice clip, the
 * people who took the order and their replies. The voice player is prepared lazily on the first
 * tap and released in onDestroy. Coming back from OverTimeActivity runs onRestart, which requests
 * the details again.
 */
package com.calrafen.fastinfo.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.Bean.ReplayBean;
import com.calrafen.fastinfo.Bean.SinglePeopleBean;
import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.dialog.ViewPagerImage;
import com.calrafen.fastinfo.adapter.ReplayAdapter;
import com.calrafen.fastinfo.net.ImageLoader;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.DiffuseFragmentUitl;
import com.calrafen.fastinfo.util.LogUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;
import com.calrafen.fastinfo.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 我发布的订单详情（处理中 / 已失效 / 已成交），抢单详情 IndentSingleDetailActivity 的发单人版本：
 * 订单内容、抢单人列表和抢单人的回复；处理中的订单可以延长时间
 */
public class IndentDetailActivity extends BaseActivity implements OnClickListener {
	// 三种详情请求的请求码，在 getNetString 里区分返回数据
	private static final int INDENT_PROCESSING_CODE = 10230;
	private static final int INDENT_FAILURE_CODE = 10231;
	private static final int INDENT_TRANSACTION_CODE = 10232;
	private TextView activity_title_name;
	private ImageView title_btn;
	private Bundle mybundle;
	/**
	 * Read once in onCreate and reused by every detail request and by the overtime page.
	 */
	private String uid;
	private String token;
	private ImageLoader inmageloder;
	private ViewPagerImage pagerDialog;
	private TextView indent_detail_money;
	private TextView indent_detail_residuetime;
	private TextView indent_detail_address;
	private TextView what_see_number;
	private TextView indent_detail_search_words;
	private TextView indent_state;
	private TextView single_people;
	// 寻人详情信息
	private LinearLayout indent_search_people_show;
	private TextView name_text, age_text, sex_text, height_text, weight_text, address_text;
	// 语音
	private LinearLayout radio_is_show;
	private ImageView issue_mediaPlayer_open;
	private TextView issue_mediaPlayer_time;
	private MediaPlayer mediaPlayer;
	private String audiourl;
	/**
	 * True once the clip has been prepared, after which play resumes it instead of preparing
	 * again.
	 */
	private boolean prepared;
	// 八张图片
	private LinearLayout photo_view_is_show;
	/**
	 * The eight thumbnail views in layout order; index i here matches index i in imageaArraylist,
	 * which onClick uses to open the viewer at the tapped picture.
	 */
	private List<ImageView> loading_img_list = new ArrayList<ImageView>();
	private List<String> imageaArraylist = new ArrayList<String>();
	// 抢单人和回复
	private ListView indent_single_list;
	private ListView indent_reply_list;
	private List<SinglePeopleBean> singleBeans = new ArrayList<SinglePeopleBean>();
	private SingleAdapter singleAdapter;
	private List<ReplayBean> replayBeans = new ArrayList<ReplayBean>();
	private ReplayAdapter replayAdapter;
	// 延长时间
	private RelativeLayout indent_bottom_layout;
	private ImageView indent_over_issue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.indent_detail_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title);
		// 调用方把 Key_Id、indent、type 放在 "bundle" 里；推送进来时可能没有 type
		mybundle = getIntent().getBundleExtra("bundle");
		UserInfoBean user = SharedPreferencesUtil.getUserInfo(this);
		uid = user.getUid();
		token = user.getToken();
		inmageloder = ImageLoader.getInstance(this);
		// Both adapters wrap lists owned by this activity, so JsonAnalysis changes those lists in
		// place and then refreshes the adapters.
		singleAdapter = new SingleAdapter();
		replayAdapter = new ReplayAdapter(this, replayBeans, this);
		findViewById();
		init();
		indentjosn();
	}

	/** 从延长时间页面回来后重新加载 */
	@Override
	protected void onRestart() {
		super.onRestart();
		indentjosn();
	}

	@Override
	protected void onDestroy() {
		// Safe to call here without a null check because init, which creates the player, always
		// runs from onCreate.
		mediaPlayer.release();
		super.onDestroy();
	}

	public void findViewById() {
		activity_title_name = (TextView) findViewById(R.id.my_activity_title_text);
		title_btn = (ImageView) findViewById(R.id.title_btn);
		indent_detail_money = (TextView) findViewById(R.id.indent_detail_money_unit);
		indent_detail_residuetime = (TextView) findViewById(R.id.indent_detail_residuetime);
		indent_detail_address = (TextView) findViewById(R.id.indent_detail_address);
		what_see_number = (TextView) findViewById(R.id.what_see_number);
		indent_detail_search_words = (TextView) findViewById(R.id.indent_detail_search_words);
		indent_state = (TextView) findViewById(R.id.indent_state);
		single_people = (TextView) findViewById(R.id.single_people);
		indent_search_people_show = (LinearLayout) findViewById(R.id.indent_search_people_show);
		name_text = (TextView) findViewById(R.id.name_text);
		age_text = (TextView) findViewById(R.id.age_text);
		sex_text = (TextView) findViewById(R.id.sex_text);
		height_text = (TextView) findViewById(R.id.height_text);
		weight_text = (TextView) findViewById(R.id.weight_text);
		address_text = (TextView) findViewById(R.id.address_text);
		radio_is_show = (LinearLayout) findViewById(R.id.radio_is_show);
		issue_mediaPlayer_open = (ImageView) findViewById(R.id.issue_mediaPlayer_open);
		issue_mediaPlayer_time = (TextView) findViewById(R.id.issue_mediaPlayer_time);
		photo_view_is_show = (LinearLayout) findViewById(R.id.photo_view_is_show);
		// Each thumbnail uses this activity as its click listener; onClick's default branch
		// identifies the tapped one by its position in loading_img_list.
		int[] photos = { R.id.loading_photo, R.id.loading_photo2, R.id.loading_photo3, R.id.loading_photo4,
				R.id.loading_photo5, R.id.loading_photo6, R.id.loading_photo7, R.id.loading_photo8 };
		for (int photo : photos) {
			ImageView view = (ImageView) findViewById(photo);
			view.setOnClickListener(this);
			loading_img_list.add(view);
		}
		indent_single_list = (ListView) findViewById(R.id.indent_single_list);
		indent_reply_list = (ListView) findViewById(R.id.indent_reply_list);
		indent_bottom_layout = (RelativeLayout) findViewById(R.id.indent_bottom_layout);
		indent_over_issue = (ImageView) findViewById(R.id.indent_over_issue);
	}

	public void init() {
		activity_title_name.setText(R.string.nearly_detail_text);
		title_btn.setOnClickListener(this);
		issue_mediaPlayer_open.setOnClickListener(this);
		indent_over_issue.setOnClickListener(this);
		// 只有处理中的订单可以延长时间
		if (!"processing".equals(mybundle.getString("indent"))) {
			indent_bottom_layout.setVisibility(View.GONE);
		}
		indent_single_list.setAdapter(singleAdapter);
		indent_reply_list.setAdapter(replayAdapter);
		// Playback starts from the prepared callback because prepareAsync returns before the clip
		// is ready.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				mediaPlayer.start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Restores the play icon when the clip ends; prepared stays true, so the next tap
				// starts the clip again from the beginning.
				issue_mediaPlayer_open.setBackgroundResource(R.drawable.detail_voice_play);
			}
		});
	}

	/** 按 indent 请求订单详情：处理中 myorderinfo，已失效 orderedinfo，已成交 successorder */
	public void indentjosn() {
		String vvcurl = UrlConstants.INDENT_PROCESSING_URL;
		// Processing is the default, so any indent value other than "failure" or "transaction",
		// including none at all, gets the processing request.
		int code = INDENT_PROCESSING_CODE;
		if ("failure".equals(mybundle.getString("indent"))) {
			vvcurl = UrlConstants.INDENT_FAILURE_URL;
			code = INDENT_FAILURE_CODE;
		} else if ("transaction".equals(mybundle.getString("indent"))) {
			vvcurl = UrlConstants.INDENT_TRANSACTION_URL;
			code = INDENT_TRANSACTION_CODE;
		}
		Map<String, String> companycmap = new HashMap<String, String>();
		companycmap.put("uid", uid);
		companycmap.put("token", token);
		companycmap.put("id", mybundle.getString("Key_Id"));
		// Only the first page of ten entries is ever requested.
		companycmap.put("limit", "10");
		companycmap.put("page", "1");
		requestJson(this, code, vvcurl, companycmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:
			finish();
			break;
		case R.id.indent_over_issue:
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			bundle.putString("token", token);
			// OverTimeActivity receives the credentials and order id in its own "bundle" extra;
			// returning from it triggers onRestart, which reloads this page.
			bundle.putString("id", mybundle.getString("Key_Id"));
			Intent intent = new Intent(this, OverTimeActivity.class);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		case R.id.issue_mediaPlayer_open:
			play();
			break;
		default:
			// 点击图片，从点的那张开始看大图
			int position = loading_img_list.indexOf(v);
			// Views not in the thumbnail list give -1 and are ignored.
			if (position >= 0) {
				dialogShow(imageaArraylist, position);
			}
			break;
		}
	}

	/** 播放 / 暂停订单语音，第一次点击时从网络准备 */
	public void play() {
		// Handles three states: a playing clip pauses; a prepared but paused clip resumes;
		// otherwise the clip is prepared from audiourl and starts in the prepared callback.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			issue_mediaPlayer_open.setBackgroundResource(R.drawable.detail_voice_play);
			return;
		}
		issue_mediaPlayer_open.setBackgroundResource(R.drawable.audio_pause);
		if (prepared) {
			mediaPlayer.start();
			return;
		}
		try {
			// reset returns the player to its idle state, so setDataSource is allowed even after
			// an earlier attempt failed.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(audiourl);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Any error, such as a bad address, restores the play icon and leaves prepared false,
			// so a later tap tries again.
			issue_mediaPlayer_open.setBackgroundResource(R.drawable.detail_voice_play);
			ToastUtil.shortToast(this, "语音播放失败");
		}
	}

	public void dialogShow(List<String> list, int position) {
		// A new dialog is built each time, and the field keeps the latest one so the tap listener
		// can dismiss the dialog that is showing.
		pagerDialog = new ViewPagerImage(this, R.style.pagerdialog, list, position,
				new PhotoViewAttacher.OnViewTapListener() {
					// 点击大图关闭
					@Override
					public void onViewTap(View view, float x, float y) {
						pagerDialog.dismiss();
					}
				});
		pagerDialog.show();
	}

	public void JsonAnalysis(String str) {
		try {
			JSONObject object = new JSONObject(str);
			// 出错时返回 {code, message}
			if (object.has("code")) {
				// A detail reply carries no code key, so the key's presence alone marks an error
				// reply.
				ToastUtil.shortToast(this, object.getString("message"));
				return;
			}
			// 推送进来时 bundle 里可能没有 type，用返回数据里的
			String type = mybundle.getString("type") != null ? mybundle.getString("type") : object.optString("type");
			indent_detail_money.setText(object.getString("money") + "元/人");
			what_see_number.setText("浏览" + object.getString("view") + "次");
			indent_detail_search_words.setText(object.getString("text"));
			indent_detail_address.setText(object.getString("address"));
			// 应急呼剩余时间在 ltime，急寻人在 lestime
			indent_detail_residuetime.setText(object.getString("2".equals(type) ? "lestime" : "ltime"));
			// An unknown state number leaves the label unchanged; a non-numeric state throws,
			// which skips everything after it.
			switch (Integer.parseInt(object.getString("state"))) {
			case 0:
				indent_state.setText("待抢单");
				break;
			case 1:
				indent_state.setText("已抢单");
				break;
			case 2:
				indent_state.setText("已成交");
				break;
			case 3:
				indent_state.setText("已失效");
				break;
			}
			// type comes from the bundle when it is set, otherwise from the reply, so a page
			// opened from a push notification still shows the search details.
			if ("2".equals(type)) {
				indent_search_people_show.setVisibility(View.VISIBLE);
				name_text.setText(object.getString("name"));
				age_text.setText(object.getString("age"));
				// A sex code other than "1" or "0" leaves the label unchanged.
				if (object.getString("sex").equals("1")) {
					sex_text.setText("男");
				} else if (object.getString("sex").equals("0")) {
					sex_text.setText("女");
				}
				height_text.setText(object.getString("height"));
				weight_text.setText(object.getString("weight"));
				address_text.setText(object.getString("oaddress"));
			}
			// 图片，最多八张
			JSONArray imageaArray = object.optJSONArray("image");
			imageaArraylist.clear();
			// Stops at the shorter of the reply's images and the eight views; for example, 10
			// addresses show only the first 8, and imageaArraylist then holds those same 8 so
			// indexes still line up with the views.
			for (int i = 0; imageaArray != null && i < imageaArray.length() && i < loading_img_list.size(); i++) {
				loading_img_list.get(i).setVisibility(View.VISIBLE);
				inmageloder.displayImage(imageaArray.getString(i), loading_img_list.get(i));
				imageaArraylist.add(imageaArray.getString(i));
			}
			photo_view_is_show.setVisibility(imageaArraylist.isEmpty() ? View.GONE : View.VISIBLE);
			// 语音
			audiourl = object.optString("radio");
			// optString returns "" when radio is absent, which hides the voice row.
			if (TextUtils.isEmpty(audiourl)) {
				radio_is_show.setVisibility(View.GONE);
			} else {
				issue_mediaPlayer_time.setText(object.getString("videosec") + "秒");
			}
			// 抢单人
			singleBeans.clear();
			// parserSingle and parserReplay each parse the same raw reply string again for their
			// own list.
			singleBeans.addAll(DiffuseFragmentUitl.parserSingle(str));
			singleAdapter.notifyDataSetChanged();
			single_people.setText(singleBeans.size() + "人");
			// Called after the adapter data has changed, so the height is worked out from the new
			// rows.
			IndentSingleDetailActivity.setListViewHeightBasedOnChildren(indent_single_list);
			// 抢单人的回复
			replayAdapter.updateListView(DiffuseFragmentUitl.parserReplay(str));
			IndentSingleDetailActivity.setListViewHeightBasedOnChildren(indent_reply_list);
		} catch (Exception e) {
			// A missing key or a bad number ends parsing here, leaving whatever fields were
			// already filled in.
			e.printStackTrace();
		}
		Log.e("请求数据---", str);
	}

	@Override
	public void getNetString(String json) {
		if (TextUtils.isEmpty(json)) {
			LogUtil.e("返回数据", "ERROR" + json);
			return;
		}
		// The three detail codes share one parser; any other tag is ignored.
		switch (mTag) {
		case INDENT_PROCESSING_CODE:
		case INDENT_FAILURE_CODE:
		case INDENT_TRANSACTION_CODE:
			JsonAnalysis(json);
			break;
		}
	}

	/** 抢单人列表：头像、名字、电话和抢单诚信 */
	class SingleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the activity's singleBeans directly, so any change to that list must be
			// followed by notifyDataSetChanged.
			return singleBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return singleBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(IndentDetailActivity.this).inflate(R.layout.single_people_list_item,
						null);
			}
			// getcerity goes through Integer.parseInt for the rating bar below, so "3" gives three
			// stars, while null or a decimal throws out of getView.
			SinglePeopleBean bean = singleBeans.get(position);
			((TextView) convertView.findViewById(R.id.single_name)).setText(bean.getName());
			((TextView) convertView.findViewById(R.id.single_mobile)).setText(bean.getMobile());
			((RatingBar) convertView.findViewById(R.id.rating_bar_single)).setRating(Integer.parseInt(bean.getGetcerity()));
			if (!TextUtils.isEmpty(bean.getFace())) {
				inmageloder.displayImage(bean.getFace(), (CircularImage) convertView.findViewById(R.id.single_face));
			}
			return convertView;
		}
	}
}
