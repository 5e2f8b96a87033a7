/*
 * Lists the user's messages 20 at a time in a ZrcListView that supports both pull-to-refresh and
 * load-more. Refresh asks getMynews for page 1, rebuilds the list and sets LOADFLAG to 2.
 * Load-more asks for page LOADFLAG, appends the rows and advances the counter, so both paths share
 * the news list, the adapter and LOADFLAG. The title's right button opens a confirmation dialog
 * whose confirm action runs cleanMyNews, and handMessage applies the clear result. onCreate also
 * logs any JPush notification extras carried by the launching intent.
 */
package com.calrafen.fastinfo.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.Bean.NewsBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.adapter.MyNewsAdapter;
import com.calrafen.fastinfo.net.APNManager;
import com.calrafen.fastinfo.net.JsonGetCallback;
import com.calrafen.fastinfo.net.MyAsyncTask;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.AlertDialogUtil;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;
import zrc.widget.ZrcListView.OnStartListener;

/**
 * 我的消息
 * 
 */
public class MyNews extends BaseActivity implements OnClickListener {

	private LinearLayout lltitleleft;

	private TextView tvtitleleft, tvtitlename, tvtitleright;

	private ImageView ivtitleleft;

	private ZrcListView listview;

	private SimpleHeader lvheader;// 设置头布局

	private SimpleFooter lvfooter;

	private List<NewsBean> news;

	private MyNewsAdapter adapter;// 自定义的适配器

	/**
	 * Next page for load-more to request. A successful refresh sets it to 2 and each appended page
	 * adds one; e.g. refresh loads page 1, load-more asks for page 2 and leaves the counter at 3.
	 * If refresh returns no data it stays 1, so load-more asks for page 1.
	 */
	private int LOADFLAG = 1;
	
	/**
	 * Created once in initView and reused each time the clear confirmation is shown.
	 */
	private AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_news);

		findViewById();
		initView();
		// The first page is fetched at startup through the same refresh path that the pull gesture
		// uses.
		getMynews(20, 1, 1);
		checkWhoStartMe();
	}

	private void findViewById() {
		tvtitleleft = (TextView) findViewById(R.id.tv_title_left);
		tvtitlename = (TextView) findViewById(R.id.tv_title_name);
		ivtitleleft = (ImageView) findViewById(R.id.iv_title_left);
		tvtitleright = (TextView) findViewById(R.id.tv_title_right);
		lltitleleft = (LinearLayout) findViewById(R.id.ll_title_left);
		listview = (ZrcListView) findViewById(R.id.zlv_mynews);
	}

	private void initView() {
		tvtitleleft.setText("返回");
		tvtitlename.setText("我的消息");
		tvtitleright.setText("清空");
		ivtitleleft.setImageResource(R.drawable.arrow_left);
		lltitleleft.setOnClickListener(this);
		tvtitleright.setOnClickListener(this);
		
		Builder mBuilder =new Builder(this);
		mAlertDialog =mBuilder.create();

		// 设置下拉刷新的样式
		lvheader = new SimpleHeader(this);
		// 设置颜色
		lvheader.setTextColor(0xff0066aa);
		lvheader.setCircleColor(0xff33bbee);
		listview.setHeadable(lvheader);

		// 设置加载更多的样式
		lvfooter = new SimpleFooter(this);
		lvfooter.setCircleColor(0xff33bbee);
		listview.setFootable(lvfooter);

		// 下拉刷新事件回调
		listview.setOnRefreshStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				System.out.println("==============================下拉刷新");
				if (APNManager.isNetworkConnected(MyNews.this)) {
					// Without a network no request is made, and the header is told that the
					// refresh failed.
					getMynews(20, 1, 1);
				} else {
					ToastUtil.shortToast(MyNews.this, "无网络连接");
					listview.setRefreshFail();
				}
			}
		});

		// 开启加载更多模式
		listview.startLoadMore();
		// 加载更多事件回调
		listview.setOnLoadMoreStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				System.out.println("=============================上拉加载");
				if (APNManager.isNetworkConnected(MyNews.this)) {
					getMynews(20, LOADFLAG, 2);
				} else {
					ToastUtil.shortToast(MyNews.this, "无网络连接");
					// Without a network no request is made, and startLoadMore is called just as
					// after a finished load.
					listview.startLoadMore();
				}
			}
		});
	}

	/**
	 * 获取我的消息,type=1表示刷新,type=2表示翻页
	 */
	private void getMynews(final int limit, final int page, final int type) {
		// The callback reads type: type 1 replaces the whole list and adapter, and type 2 appends
		// to the existing list. An empty, blank or [] response ends either path early with a toast
		// and leaves the shown list as it was.
		String getmynewsurl = UrlConstants.USER_MYNEWS_URL;
		Map<String, String> mynewsmap = new HashMap<String, String>();
		mynewsmap.put("uid", SharedPreferencesUtil.getUserInfo(this).getUid());
		mynewsmap.put("limit", limit + "");
		mynewsmap.put("page", page + "");
		mynewsmap.put("token", SharedPreferencesUtil.getUserInfo(this).getToken());

		MyAsyncTask myAsyncTask = new MyAsyncTask(this, new JsonGetCallback() {
			@Override
			public void getNetString(String response) {
				// 表示刷新
				if (type == 1) {
					if (response == null || response.trim().equals("") || response.trim().equals("[]")) {
						ToastUtil.shortToast(MyNews.this, "无数据");
						listview.setRefreshSuccess();
						return;
					}
					JSONArray jsonArray;
					try {
						jsonArray = new JSONArray(response);
						NewsBean nb = null;
						// A new list and adapter are built on each refresh, so earlier pages are
						// dropped and paging restarts at page 2.
						news = new ArrayList<NewsBean>();
						for (int i = 0; i < jsonArray.length(); i++) {
							nb = new NewsBean();
							nb.setId(jsonArray.getJSONObject(i).getString("id"));
							nb.setTitle(jsonArray.getJSONObject(i).getString("title"));
							nb.setDate(jsonArray.getJSONObject(i).getString("time"));
							news.add(nb);
						}
						adapter = new MyNewsAdapter(MyNews.this, news);
						listview.setAdapter(adapter);
						LOADFLAG = 2;

					} catch (JSONException e) {
						// A parse error is only printed. The refresh is still reported as finished
						// below, and LOADFLAG keeps its old value because its assignment is the
						// last step in the try block.
						e.printStackTrace();
					}
					listview.setRefreshSuccess(); // 通知加载成功
				}
				// 表示翻页
				if (type == 2) {
					if (response == null || response.trim().equals("") || response.trim().equals("[]")) {
						ToastUtil.shortToast(MyNews.this, "无更多数据");
						listview.startLoadMore();
						return;
					}
					JSONArray jsonArray;
					try {
						jsonArray = new JSONArray(response);
						NewsBean nb = null;
						// Rows are parsed into a separate list first, so a JSON error partway
						// through adds nothing to the list shown.
						List<NewsBean> news2 = new ArrayList<NewsBean>();
						for (int i = 0; i < jsonArray.length(); i++) {
							nb = new NewsBean();
							nb.setId(jsonArray.getJSONObject(i).getString("id"));
							nb.setTitle(jsonArray.getJSONObject(i).getString("title"));
							nb.setDate(jsonArray.getJSONObject(i).getString("time"));
							news2.add(nb);
						}
						// 刷新未取到数据时还没有列表
						if (news == null) {
							news = new ArrayList<NewsBean>();
							adapter = new MyNewsAdapter(MyNews.this, news);
							listview.setAdapter(adapter);
						}
						// LOADFLAG advances only after a page has been parsed and appended. A
						// parse error leaves it unchanged, so the same page is requested again on
						// the next load-more.
						news.addAll(news2);
						adapter.notifyDataSetChanged();
						LOADFLAG++;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listview.startLoadMore();// 通知结束加载更多
				}
			}
		});
		myAsyncTask.execute(getmynewsurl, mynewsmap);
	}

	// 检查打开应用是否是通知栏的消息
	private void checkWhoStartMe() {
		// Only logs the JPush fields found in the launching intent's extras. Nothing on screen
		// depends on them.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			Iterator<String> it = mBundle.keySet().iterator();
			String my_key;
			while (it.hasNext()) {
				my_key = it.next();
				if (my_key.equals(JPushInterface.EXTRA_NOTIFICATION_TITLE)) {
					System.out.println("这是notification标题" + mBundle.getString(my_key));
				}
				if (my_key.equals(JPushInterface.EXTRA_MESSAGE)) {
					System.out.println("这是消息" + mBundle.getString(my_key));

				}
				if (my_key.equals(JPushInterface.EXTRA_EXTRA)) {
					System.out.println("这是extra" + mBundle.getString(my_key));

				}
				if (my_key.equals(JPushInterface.EXTRA_ALERT)) {
					System.out.println("这是alert" + mBundle.getString(my_key));

				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.tv_title_right:
			
			// Confirming sends the clear request and dismisses the dialog, and handMessage handles
			// the result.
			AlertDialogUtil.showForTwoButton(mAlertDialog, "是否清空消息", 2, new OnClickListener() {
				@Override
				public void onClick(View v) {
					cleanMyNews();
					mAlertDialog.dismiss();
				}
			});
			
			break;
		}
	}

	/**
	 * 清空我的消息
	 */
	private void cleanMyNews() {
		String url = UrlConstants.USER_CLEANMYNEWS_URL;
		Map<String, String> cleannewsmap = new HashMap<String, String>();
		cleannewsmap.put("uid", SharedPreferencesUtil.getUserInfo(this).getUid());
		cleannewsmap.put("token", SharedPreferencesUtil.getUserInfo(this).getToken());
		// The reply arrives in handMessage under USER_CLEANMYNEWS_CODE.
		requestJson(this, USER_CLEANMYNEWS_CODE, true, url, cleannewsmap);
	}

	@Override
	public void handMessage(Message msg) {
		switch (msg.what) {
		case USER_CLEANMYNEWS_CODE:
			String cleannews = msg.getData().getString("USER_CLEANMYNEWS_CODE");
			// An empty, blank or [] reply is ignored without any toast.
			if (cleannews == null || cleannews.trim().equals("") || cleannews.trim().equals("[]")) {
				return;
			}
			System.out.println("清空消息返回的数据===========" + cleannews);
			int code = JsonUtil.getIntValue(cleannews, "code");
			if (code == 1) {
				ToastUtil.shortToast(this, "清空成功");
				// On success the adapter is detached from the view, but the news list, the adapter
				// and LOADFLAG are not reset. A later pull-to-refresh builds a new list and
				// adapter.
				listview.setAdapter(null);
			}
			if (code == 0) {
				ToastUtil.shortToast(this, "清空失败");
			}
			break;
		}
	}
}
