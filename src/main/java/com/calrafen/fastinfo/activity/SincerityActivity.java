/*
 * Shows another user's integrity record and lets the viewer rate that user with a comment.
 * onCreate reads who is being viewed and the viewer's own uid and token, then cerityjosn asks for
 * the record. handMessage fills the name, avatar, star ratings, send/get statistics and review
 * list. The send button calls sendjosn; getNetString catches that reply, and on success it clears
 * the input and calls cerityjosn again so the new review appears.
 */
package com.calrafen.fastinfo.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.Bean.SincerityBean;
import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.adapter.SincerityAdapter;
import com.calrafen.fastinfo.net.ImageLoader;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.DiffuseFragmentUitl;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.LogUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;
import com.calrafen.fastinfo.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对方的诚信：星级、发单和抢单的统计、评价列表；底部给对方打分并留言
 */
public class SincerityActivity extends BaseActivity implements OnClickListener {
	/** 发送评价的请求码 */
	private static final int SEND_SINCERITY_CODE = 10233;
	/**
	 * All the requests in this page send uid and token; they are read from SharedPreferencesUtil
	 * in onCreate before any request goes out.
	 */
	private TextView activity_title_name;
	private ImageView title_btn;
	private String uid, token;
	// 被查看的用户
	private String sincerity;
	private CircularImage sincerity_avatar;
	private TextView sincerity_name;
	private RatingBar rating_bar_sendcerity, rating_bar_getcerity, rating_bar_sincerity;
	private TextView send_all, get_all, send_sucess, get_sucess, send_sourc, get_sourc, send_complaint, get_complaint;
	private ListView sincerity_list;
	private List<SincerityBean> sincerityBeans = new ArrayList<SincerityBean>();
	private SincerityAdapter sincerityAdapter;
	private EditText sincerity_send_text;
	private TextView sincerity_send_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, and the custom title
		// layout can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sincerity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title);
		// The id of the user being viewed comes from the "uid" entry of the "bundle" extra, and it
		// is sent as "id" in both requests.
		sincerity = getIntent().getBundleExtra("bundle").getString("uid");
		UserInfoBean user = SharedPreferencesUtil.getUserInfo(this);
		uid = user.getUid();
		token = user.getToken();
		findViewById();
		// The adapter wraps sincerityBeans before the first request, so handMessage only has to
		// hand it a new list.
		sincerityAdapter = new SincerityAdapter(this, sincerityBeans);
		sincerity_list.setAdapter(sincerityAdapter);
		cerityjosn();
	}

	public void findViewById() {
		activity_title_name = (TextView) findViewById(R.id.my_activity_title_text);
		activity_title_name.setText("诚信");
		title_btn = (ImageView) findViewById(R.id.title_btn);
		title_btn.setOnClickListener(this);
		sincerity_avatar = (CircularImage) findViewById(R.id.sincerity_avatar);
		sincerity_name = (TextView) findViewById(R.id.sincerity_name);
		rating_bar_sendcerity = (RatingBar) findViewById(R.id.rating_bar_sendcerity);
		rating_bar_getcerity = (RatingBar) findViewById(R.id.rating_bar_getcerity);
		send_all = (TextView) findViewById(R.id.send_all);
		get_all = (TextView) findViewById(R.id.get_all);
		send_sucess = (TextView) findViewById(R.id.send_sucess);
		get_sucess = (TextView) findViewById(R.id.get_sucess);
		send_sourc = (TextView) findViewById(R.id.send_sourc);
		get_sourc = (TextView) findViewById(R.id.get_sourc);
		send_complaint = (TextView) findViewById(R.id.send_complaint);
		get_complaint = (TextView) findViewById(R.id.get_complaint);
		sincerity_list = (ListView) findViewById(R.id.sincerity_list);
		// 列表行里也有 rating_bar_sincerity，从底部栏里找
		rating_bar_sincerity = (RatingBar) findViewById(R.id.sincerity_bottom).findViewById(R.id.rating_bar_sincerity);
		sincerity_send_text = (EditText) findViewById(R.id.sincerity_send_text);
		sincerity_send_btn = (TextView) findViewById(R.id.sincerity_send_btn);
		sincerity_send_btn.setOnClickListener(this);
	}

	/** 获取对方的诚信数据 */
	public void cerityjosn() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("token", token);
		map.put("id", sincerity);
		// The reply is handled in handMessage under USER_PERSONINTEGRITY_CODE.
		requestJson(this, USER_PERSONINTEGRITY_CODE, UrlConstants.INDENT_CERITYINFO_URL, map);
	}

	/** 给发单人打分（type 1：发单诚信）并留言 */
	public void sendjosn() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("token", token);
		map.put("id", sincerity);
		// The rating is cut to a whole number, so 3.5 stars is sent as "3" and an untouched bar is
		// sent as "0".
		map.put("star", (int) rating_bar_sincerity.getRating() + "");
		map.put("text", sincerity_send_text.getText().toString().trim());
		// type is always "1" here, whatever the rating bar shows.
		map.put("type", "1");
		requestJson(this, SEND_SINCERITY_CODE, UrlConstants.INDENT_SEND_SINCERITY_URL, map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:
			finish();
			break;
		case R.id.sincerity_send_btn:
			sendjosn();
			break;
		}
	}

	@Override
	public void getNetString(String json) {
		// Only the rating reply is handled here. Every other reply goes to the base class, which
		// is where the record request ends up in handMessage.
		if (mTag != SEND_SINCERITY_CODE) {
			super.getNetString(json);
		} else if (TextUtils.isEmpty(json)) {
			LogUtil.e("返回数据", "ERROR" + json);
		} else {
			ToastUtil.shortToast(this, JsonUtil.getStrValue(json, "message"));
			// On code 1 the form is reset and the record is loaded again so the new review shows
			// up. For any other code the server's message is still shown as a toast.
			if (JsonUtil.getIntValue(json, "code") == 1) {
				sincerity_send_text.setText("");
				rating_bar_sincerity.setRating(0);
				cerityjosn();
			}
		}
	}

	@Override
	public void handMessage(Message msg) {
		switch (msg.what) {
		case USER_PERSONINTEGRITY_CODE:
			String json = msg.getData().getString("USER_PERSONINTEGRITY_CODE");
			// An empty reply or an empty JSON array counts as no record, and the page is left as
			// it was.
			if (TextUtils.isEmpty(json) || "[]".equals(json)) {
				ToastUtil.shortToast(this, "无数据");
				break;
			}
			sincerity_name.setText(JsonUtil.getStrValue(json, "name"));
			String face = JsonUtil.getStrValue(json, "face");
			if (!TextUtils.isEmpty(face)) {
				ImageLoader.getInstance(this).displayImage(face, sincerity_avatar);
			}
			rating_bar_sendcerity.setRating(JsonUtil.getIntValue(json, "sendcerity"));
			rating_bar_getcerity.setRating(JsonUtil.getIntValue(json, "getcerity"));
			// "send" and "get" are nested objects. Each is read out as a string and queried again
			// for its all, sucess, sourc and tou counts, and tou fills the complaint field.
			String send = JsonUtil.getStrValue(json, "send");
			send_all.setText(JsonUtil.getStrValue(send, "all"));
			send_sucess.setText(JsonUtil.getStrValue(send, "sucess"));
			send_sourc.setText(JsonUtil.getStrValue(send, "sourc"));
			send_complaint.setText(JsonUtil.getStrValue(send, "tou"));
			String get = JsonUtil.getStrValue(json, "get");
			get_all.setText(JsonUtil.getStrValue(get, "all"));
			get_sucess.setText(JsonUtil.getStrValue(get, "sucess"));
			get_sourc.setText(JsonUtil.getStrValue(get, "sourc"));
			get_complaint.setText(JsonUtil.getStrValue(get, "tou"));
			// The review list is parsed from the same reply and replaces whatever the adapter
			// showed before.
			sincerityAdapter.updateListView(DiffuseFragmentUitl.parserSincerity(json));
			break;
		}
	}
}
