/*
 * Shows the user's orders in two groups, orders they published and orders they grabbed, each split
 * into three tabs of pull-to-refresh lists inside its own pager. Every fetch goes through
 * indentjosn, then requestJson, then the shared getNetString, which uses mTag to send the response
 * to RefreshListView (first page) or updateListView (next page) for the right list. Nothing loads
 * until isLogin runs, either from the MainActivity handler or after returning from login, because
 * it fills uid and token and starts location. The integer flags make each failure or transaction
 * tab load once and write its first ten rows to a local cache, which is read back when there is no
 * network.
 */
package com.calrafen.fastinfo.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calrafen.fastinfo.Bean.CaseBean;
import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.MainActivity;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.IndentDetailActivity;
import com.calrafen.fastinfo.activity.IndentSingleDetailActivity;
import com.calrafen.fastinfo.activity.LoginActivity;
import com.calrafen.fastinfo.adapter.CaseAdapter;
import com.calrafen.fastinfo.dao.IndentFailure;
import com.calrafen.fastinfo.dao.IndentTransaction;
import com.calrafen.fastinfo.dao.SingleFailuer;
import com.calrafen.fastinfo.dao.SingleTransaction;
import com.calrafen.fastinfo.net.APNManager;
import com.calrafen.fastinfo.net.JsonGetCallback;
import com.calrafen.fastinfo.net.MyAsyncTask;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.AlertDialogUtil;
import com.calrafen.fastinfo.util.DiffuseFragmentUitl;
import com.calrafen.fastinfo.util.LogUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.view.ViewPagerIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;
import zrc.widget.ZrcListView.OnItemClickListener;
import zrc.widget.ZrcListView.OnStartListener;

/**
 * 订单页面
 */
@SuppressLint("HandlerLeak")
public class IndentFragment extends Fragment implements JsonGetCallback {
	private View view;
	/**
	 * Tab title to page view for the published-orders pager. LinkedHashMap iterates in insertion
	 * order, and that order (processing, failure, transaction) matches positions 0, 1 and 2
	 * handled by the page listener in init_indent.
	 */
	private Map<String, View> map = new LinkedHashMap<String, View>();
	/**
	 * Tab title to page view for the grabbed-orders pager; insertion order (grabbed, failure,
	 * transaction) matches positions 0, 1 and 2 in init_single's page listener.
	 */
	private Map<String, View> singlemap = new LinkedHashMap<String, View>();

	/**
	 * Only one of the two pagers is visible at a time; the radio buttons and onActivityResult
	 * switch between them.
	 */
	private ViewPagerIndicatorView viewPagerindent, viewPagersingle;
	private RadioButton indent_myissue_btn, indent_mygrabsingle_btn;
	private ImageView select_indent, select_single;

	// 多条目下拉刷新上拉加载布局引用
	private ZrcListView indent_processing_listview, indent_transaction_listview, indent_failure_listview,

	indent_single_listview, single_transaction_listview, single_failure_listview;

	// 我发布的订单listview适配器
	private CaseAdapter processing_adapter, transaction_adapter, failure_adapter,

	// 我抢的单listview适配器
	single_adapter, single_transaction_adapter, single_failure_adapter;

	// 定位时间间隔
	private static final int UPDATE_TIME = 10000;

	/**
	 * Written with the code of the request whose response is being handled, just before
	 * getNetString runs, so the switch there can pick the target list.
	 */
	public int mTag = 0;// 判断传回哪个数据

	public int page = 1;
	/**
	 * Stays 0 until the grabbed list gets a successful first-page response, or any load-more
	 * response. While it is 0, every click on the grabbed button sends a new first-page request.
	 */
	public int radioTag = 0;

	/**
	 * Codes 102xx load page 1 and replace a list's contents. Codes 555xx load the next page. Every
	 * value is distinct, so getNetString's switch can tell all twelve apart.
	 */
	public static final int INDENT_PROCESSING_CODE = 10229, INDENT_SINGLE_CODE = 10243, INDENT_TRANSACTION_CODE = 10240,

	INDENT_FAILURE_CODE = 10241, SINGLE_FAILURE_CODE = 10245, SINGLE_TRANSACTION_CODE = 10247,

	REFRESH_INDENT_PROCESSING_CODE = 55555, REFRESH_INDENT_TRANSACTION_CODE = 55556, REFRESH_INDENT_FAILURE_CODE = 55557,

	REFRESH_INDENT_SINGLE_CODE = 55558, REFRESH_SINGLE_FAILURE_CODE = 55559, REFRESH_SINGLE_TRANSACTION_CODE = 55560;

	/**
	 * Login prompt shown by isLogin; the OK click dismisses it after launching login.
	 */
	private AlertDialog mAlertDialog;
	private AlertDialog.Builder mBuilder;

	/**
	 * 0 means that tab's first load has not been completed. The page listeners fetch only while
	 * the flag is 0. For the failure and transaction tabs, RefreshListView raises the flag after
	 * the first successful response. SINGLE_INDENT is raised as soon as its request is sent.
	 * onActivityResult resets all five flags to 0.
	 */
	public int FAILURE_CODE = 0, TRANSACTION_CODE = 0,

	SINGLE_TRANSACTION = 0, SINGLE_INDENT = 0, SINGLE_FAILURE = 0;// 保证只执行一次
	/**
	 * At most one client is kept: location() stops the previous one before creating a new one, and
	 * onDestroy stops it.
	 */
	private LocationClient locationClient = null;
	/**
	 * Filled by the location listener; 0.0 until the first fix, and sent as they are in every
	 * request.
	 */
	private double latitude;// 经纬度
	private double longitude;//
	/**
	 * Set only by isLogin; before that they are null and are put into the request map as null.
	 */
	private String uid, token;
	private BDLocationListener bdLocationListener;
	// 列表填充数据
	private List<CaseBean> indent_processing_lists = new ArrayList<CaseBean>(),
			indent_transaction_lists = new ArrayList<CaseBean>(), indent_failure_lists = new ArrayList<CaseBean>(),
			indent_single_lists = new ArrayList<CaseBean>(), single_transaction_lists = new ArrayList<CaseBean>(),
			single_failure_lists = new ArrayList<CaseBean>();

	private CaseBean ItemClickBean = new CaseBean();

	// 缓存订单类引用
	public IndentTransaction indentTransaction;
	/**
	 * Local cache tables exist only for the failure and transaction tabs of both groups. The
	 * processing and grabbed lists are never cached. The tables are created in onCreateView, after
	 * the views.
	 */
	public IndentFailure indentFailure;
	public SingleFailuer singleFailuer;
	public SingleTransaction singleTransaction;

	/**
	 * The order is required: findViewById binds the pagers that init_indent and init_single fill,
	 * those two create the list views and adapters that listRefresh and the click setups use, and
	 * the cache objects come after. No request is sent from here; loading starts when the handler
	 * receives 200.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_indent_layout, null);
		findViewById();// 所有View的初始化
		init_indent();// indent页面大项的viewpager初始化
		init_single();// 单子页面大项的viewpager初始化
		listRefresh();// listview加载事件设置
		indent_single_itemclick();// 抢单列表加载item点击事件
		indent_itemclick();// 订单列表加载item点击事件
		indentTransaction = new IndentTransaction(getActivity());
		indentFailure = new IndentFailure(getActivity());
		singleFailuer = new SingleFailuer(getActivity());
		singleTransaction = new SingleTransaction(getActivity());

		// The handler is stored in a static field of MainActivity so that the activity can trigger
		// a login check here. Only message 200 does anything; other values just go to the base
		// handler.
		MainActivity.indenthandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					isLogin();
					Log.e("到这个界面了？", "isLogin");
					break;
				}
				super.handleMessage(msg);
			}
		};
		return view;
	}

	/** 返回代码事件 **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the login screen opened from the dialog; request 2 is the processing-order
		// detail. resultCode is not checked, so any return, including a cancel, runs these
		// branches.
		super.onActivityResult(requestCode, resultCode, data);
		// After login, the view is put back on published orders, tab 0, and isLogin runs again. It
		// either reloads the processing list or shows the dialog again. The flags are reset so
		// that the other tabs fetch again on their next visit.
		if (requestCode == 1) {
			viewPagersingle.setVisibility(View.GONE);
			viewPagerindent.setVisibility(View.VISIBLE);
			select_indent.setVisibility(View.VISIBLE);
			select_single.setVisibility(View.GONE);
			indent_myissue_btn.setChecked(true);
			indent_mygrabsingle_btn.setChecked(false);
			viewPagerindent.onPageSelected(0);
			isLogin();// 重载
			FAILURE_CODE = 0;
			TRANSACTION_CODE = 0;
			SINGLE_TRANSACTION = 0;
			SINGLE_INDENT = 0;
			SINGLE_FAILURE = 0;
		}
		// Coming back from a processing-order detail reloads page 1 of the processing list, so
		// changes made there show up.
		if (requestCode == 2) {
			indentjosn("0", "1", "1", INDENT_PROCESSING_CODE);
		}
	}

	/**
	 * Binds the toggle buttons, indicator images and both pagers, starts with published orders
	 * shown, and wires the two buttons to swap which pager and indicator are visible.
	 */
	public void findViewById() {
		indent_myissue_btn = (RadioButton) view.findViewById(R.id.indent_myissue_btn);
		indent_mygrabsingle_btn = (RadioButton) view.findViewById(R.id.indent_mygrabsingle_btn);
		select_indent = (ImageView) view.findViewById(R.id.select_indent);
		select_single = (ImageView) view.findViewById(R.id.select_single);
		viewPagerindent = (ViewPagerIndicatorView) view.findViewById(R.id.indent_viewpager);
		viewPagersingle = (ViewPagerIndicatorView) view.findViewById(R.id.indent_single_viewpager);

		indent_myissue_btn.setChecked(true);
		select_indent.setVisibility(View.VISIBLE);
		indent_myissue_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPagersingle.setVisibility(View.GONE);
				viewPagerindent.setVisibility(View.VISIBLE);
				select_indent.setVisibility(View.VISIBLE);
				select_single.setVisibility(View.GONE);

				indent_myissue_btn.setChecked(true);
				indent_mygrabsingle_btn.setChecked(false);
			}
		});

		indent_mygrabsingle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPagerindent.setVisibility(View.GONE);
				viewPagersingle.setVisibility(View.VISIBLE);
				select_indent.setVisibility(View.GONE);
				select_single.setVisibility(View.VISIBLE);

				indent_myissue_btn.setChecked(false);
				indent_mygrabsingle_btn.setChecked(true);
				// Until a grabbed-list response sets radioTag, each click resets SINGLE_INDENT and
				// fetches page 1. Switching back to the grabbed view later only swaps visibility.
				if (radioTag == 0) {
					SINGLE_INDENT = 0;// 提前开启网络请求
					indentjosn("0", "2", "1", INDENT_SINGLE_CODE);
				}
			}
		});
	}

	/*** listview加载事件设置 ***/
	public void listRefresh() {

		// 设置下拉刷新的样式
		SimpleHeader header = new SimpleHeader(getActivity());
		// One header and one footer object are shared by all six lists; the colours are ARGB ints.
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		indent_processing_listview.setHeadable(header);
		indent_transaction_listview.setHeadable(header);
		indent_failure_listview.setHeadable(header);
		indent_single_listview.setHeadable(header);
		single_transaction_listview.setHeadable(header);
		single_failure_listview.setHeadable(header);

		// 设置加载更多的样式
		SimpleFooter footer = new SimpleFooter(getActivity());
		footer.setCircleColor(0xff33bbee);
		indent_processing_listview.setFootable(footer);
		indent_transaction_listview.setFootable(footer);
		indent_failure_listview.setFootable(footer);
		indent_single_listview.setFootable(footer);
		single_transaction_listview.setFootable(footer);
		single_failure_listview.setFootable(footer);

		// 设置列表项出现动画
		indent_processing_listview.setItemAnimForTopIn(R.anim.topitem_in);
		indent_processing_listview.setItemAnimForBottomIn(R.anim.topitem_in);
		indent_transaction_listview.setItemAnimForTopIn(R.anim.topitem_in);
		indent_transaction_listview.setItemAnimForBottomIn(R.anim.topitem_in);
		indent_failure_listview.setItemAnimForTopIn(R.anim.topitem_in);
		indent_failure_listview.setItemAnimForBottomIn(R.anim.topitem_in);
		indent_single_listview.setItemAnimForTopIn(R.anim.topitem_in);
		indent_single_listview.setItemAnimForBottomIn(R.anim.topitem_in);
		single_transaction_listview.setItemAnimForTopIn(R.anim.topitem_in);
		single_transaction_listview.setItemAnimForBottomIn(R.anim.topitem_in);
		single_failure_listview.setItemAnimForTopIn(R.anim.topitem_in);
		single_failure_listview.setItemAnimForBottomIn(R.anim.topitem_in);

		// ---------------------我发布的订单----------------------------------------

		indent_processing_listview.setOnLoadMoreStartListener(new OnStartListener() {
			// Across this method, indentjosn takes state then type: state "0" is processing or
			// grabbed, "1" failure, "2" transaction; type "1" is published and "2" is grabbed.
			// Each list's load-more and refresh listeners use the same pair.
			@Override
			public void onStart() {
				if (APNManager.isNetworkConnected(getActivity())) {
					// 已加载的页数（每页10条），下一页是 page + 1
					int page = (processing_adapter.getCount() + 9) / 10;
					// Works because indentjosn asks for 10 per page. Example: 23 items gives
					// (23+9)/10 = 3 loaded pages, so page 4 is requested; 20 items gives 2, so
					// page 3; an empty adapter gives 0, so page 1. The local page hides the field
					// of the same name.
					indentjosn("0", "1", (page + 1) + "", REFRESH_INDENT_PROCESSING_CODE);
				} else {
					// With no network, no request is sent, and load-more is started again rather
					// than reporting a failure.
					indent_processing_listview.startLoadMore();
				}
			}
		});

		// Pull-to-refresh always asks for page 1 with the 102xx code, so the result goes through
		// RefreshListView and replaces what the adapter shows. With no network, the refresh is
		// marked failed at once.
		indent_processing_listview.setOnRefreshStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				if (APNManager.isNetworkConnected(getActivity())) {
					indentjosn("0", "1", "1", INDENT_PROCESSING_CODE);
				} else {
					indent_processing_listview.setRefreshFail();
				}
			}
		});

		indent_transaction_listview.setOnLoadMoreStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				if (APNManager.isNetworkConnected(getActivity())) {
					int page = (transaction_adapter.getCount() + 9) / 10;
					Log.e("上拉加载事件回调", (page + 1) + "");
					indentjosn("2", "1", (page + 1) + "", REFRESH_INDENT_TRANSACTION_CODE);
				} else {
					indent_transaction_listview.startLoadMore();
				}
			}
		});

		indent_transaction_listview.setOnRefreshStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				if (APNManager.isNetworkConnected(getActivity())) {
					indentjosn("2", "1", "1", INDENT_TRANSACTION_CODE);
				} else {
					indent_transaction_listview.setRefreshFail();
				}
			}
		});

		indent_failure_listview.setOnLoadMoreStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				if (APNManager.isNetworkConnected(getActivity())) {
					int page = (failure_adapter.getCount() + 9) / 10;
					indentjosn("1", "1", (page + 1) + "", REFRESH_INDENT_FAILURE_CODE);
				} else {
					indent_failure_listview.startLoadMore();
				}
			}
		});

		indent_failure_listview.setOnRefreshStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				if (APNManager.isNetworkConnected(getActivity())) {
					indentjosn("1", "1", "1", INDENT_FAILURE_CODE);
				} else {
					indent_failure_listview.setRefreshFail();
				}
			}
		});

		// -----------------------------我抢的单----------------------------------------

		indent_single_listview.setOnLoadMoreStartListener(new OnStartListener() {
			// Grabbed-order lists: the same pattern with type "2" and the matching codes.
			@Override
			public void onStart() {
				if (APNManager.isNetworkConnected(getActivity())) {
					int page = (single_adapter.getCount() + 9) / 10;
					indentjosn("0", "2", (page + 1) + "", REFRESH_INDENT_SINGLE_CODE);
				} else {
					indent_single_listview.startLoadMore();
				}
			}
		});

		indent_single_listview.setOnRefreshStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				if (APNManager.isNetworkConnected(getActivity())) {
					indentjosn("0", "2", "1", INDENT_SINGLE_CODE);
				} else {
					indent_single_listview.setRefreshFail();
				}
			}
		});

		single_transaction_listview.setOnLoadMoreStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				if (APNManager.isNetworkConnected(getActivity())) {
					int page = (single_transaction_adapter.getCount() + 9) / 10;
					indentjosn("2", "2", (page + 1) + "", REFRESH_SINGLE_TRANSACTION_CODE);
				} else {
					single_transaction_listview.startLoadMore();
				}
			}
		});

		single_transaction_listview.setOnRefreshStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				if (APNManager.isNetworkConnected(getActivity())) {
					indentjosn("2", "2", "1", SINGLE_TRANSACTION_CODE);
				} else {
					single_transaction_listview.setRefreshFail();
				}
			}
		});

		single_failure_listview.setOnLoadMoreStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				if (APNManager.isNetworkConnected(getActivity())) {
					int page = (single_failure_adapter.getCount() + 9) / 10;
					indentjosn("1", "2", (page + 1) + "", REFRESH_SINGLE_FAILURE_CODE);
				} else {
					single_failure_listview.startLoadMore();
				}
			}
		});

		single_failure_listview.setOnRefreshStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				if (APNManager.isNetworkConnected(getActivity())) {
					indentjosn("1", "2", "1", SINGLE_FAILURE_CODE);
				} else {
					single_failure_listview.setRefreshFail();
				}
			}
		});
	}

	/** 抢单大项viewpager初始化以及中项viewpager的初始化 ***/
	public void init_single() {
		// The key strings here must match the lookups a few lines below; a mismatch makes get
		// return null and the findViewById call throws.
		singlemap.put("已抢单", LayoutInflater.from(getActivity()).inflate(R.layout.indent_single_pager, null));
		singlemap.put("已失效", LayoutInflater.from(getActivity()).inflate(R.layout.single_filure_pager, null));
		singlemap.put("已成交", LayoutInflater.from(getActivity()).inflate(R.layout.single_transaction_pager, null));
		viewPagersingle.setupLayout(singlemap);

		indent_single_listview = (ZrcListView) singlemap.get("已抢单").findViewById(R.id.indent_single_listview);
		single_transaction_listview = (ZrcListView) singlemap.get("已成交")
				.findViewById(R.id.single_transaction_listview);
		single_failure_listview = (ZrcListView) singlemap.get("已失效").findViewById(R.id.single_failure_listview);

		single_adapter = new CaseAdapter(getActivity(), indent_single_lists);
		single_transaction_adapter = new CaseAdapter(getActivity(), single_transaction_lists);
		single_failure_adapter = new CaseAdapter(getActivity(), single_failure_lists);

		// The position selects which tab to load on first visit. Tab 0 raises SINGLE_INDENT right
		// after sending, because RefreshListView keeps no flag for the grabbed list. Tabs 1 and 2
		// keep their flag at 0 until a successful response, so a failed or offline visit tries
		// again next time.
		viewPagersingle.PageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab strip in step when the page changes by swiping.
				viewPagersingle.tabIndicatorView.setCurrentTab(position,

				false);// 同步标签位置
				switch (position) {

				case 0:
					if (SINGLE_INDENT == 0) {
						indentjosn("0", "2", "1", INDENT_SINGLE_CODE);
						SINGLE_INDENT++;
					}
					break;

				case 1:
					if (SINGLE_FAILURE == 0) {

						// Offline, the cache is read only if its table exists; if it does not,
						// nothing is shown and no message appears. An empty or null query result
						// gives a toast instead.
						if (APNManager.isNetworkConnected(getActivity())) {
							indentjosn("1", "2", "1", SINGLE_FAILURE_CODE);
						}
						// 没网从数据库取缓存数据
						else if (singleFailuer.tabIsExist(null)) {
							// The field now refers to the query result, so a later online
							// RefreshListView for code 6 appends to these cached rows.
							single_failure_lists = singleFailuer.query();
							if (single_failure_lists != null && single_failure_lists.size() > 0) {
								single_failure_adapter.RefreshListView(single_failure_lists);
								single_failure_listview.setAdapter(single_failure_adapter);
							} else {
								Toast.makeText(getActivity(), "没有缓存数据", Toast.LENGTH_LONG).show();
							}
						}
					}
					break;

				case 2:
					if (SINGLE_TRANSACTION == 0) {
						if (APNManager.isNetworkConnected(getActivity())) {
							indentjosn("2", "2", "1", SINGLE_TRANSACTION_CODE);
						} else if (singleTransaction.tabIsExist(null)) {
							single_transaction_lists = singleTransaction.query();
							if (single_transaction_lists != null && single_transaction_lists.size() > 0) {
								single_transaction_adapter.RefreshListView(single_transaction_lists);
								single_transaction_listview.setAdapter(single_transaction_adapter);
							} else {
								Toast.makeText(getActivity(), "没有缓存数据", Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/*** 抢单listview的item点击事件 ***/
	public void indent_single_itemclick() {

		// Each click reads the item at the clicked position from the adapter and passes its id,
		// its type and a marker ("failure", "transaction" or "single") to
		// IndentSingleDetailActivity through tempActivity.
		single_failure_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(ZrcListView parent, View view, int position, long id) {
				Bundle single_failure_bundle = new Bundle();
				ItemClickBean = (CaseBean) single_failure_adapter.getItem(position);
				single_failure_bundle.putString("Key_Id", ItemClickBean.getId());
				single_failure_bundle.putString("type", ItemClickBean.getType());
				single_failure_bundle.putString("indent", "failure");
				tempActivity(IndentSingleDetailActivity.class, single_failure_bundle);
			}
		});

		single_transaction_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(ZrcListView parent, View view, int position, long id) {
				Bundle single_transaction_bundle = new Bundle();
				ItemClickBean = (CaseBean) single_transaction_adapter.getItem(position);
				single_transaction_bundle.putString("Key_Id", ItemClickBean.getId());
				single_transaction_bundle.putString("type", ItemClickBean.getType());
				single_transaction_bundle.putString("indent", "transaction");
				tempActivity(IndentSingleDetailActivity.class, single_transaction_bundle);
			}
		});

		indent_single_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(ZrcListView parent, View view, int position, long id) {
				Bundle single_bundle = new Bundle();
				ItemClickBean = (CaseBean) single_adapter.getItem(position);
				single_bundle.putString("Key_Id", ItemClickBean.getId());
				single_bundle.putString("type", ItemClickBean.getType());
				single_bundle.putString("indent", "single");
				tempActivity(IndentSingleDetailActivity.class, single_bundle);
			}
		});
	}

	/** indent的viewpager初始化 及 绘制中项的内容 ***/
	public void init_indent() {
		// Same layout scheme as init_single for the published-orders pager; keys must match the
		// lookups below.
		map.put("处理中", LayoutInflater.from(getActivity()).inflate(R.layout.indent_processing_pager, null));
		map.put("已失效", LayoutInflater.from(getActivity()).inflate(R.layout.indent_failure_pager, null));
		map.put("已成交", LayoutInflater.from(getActivity()).inflate(R.layout.indent_transaction_pager, null));
		viewPagerindent.setupLayout(map);

		indent_processing_listview = (ZrcListView) map.get("处理中").findViewById(R.id.indent_processing_listview);
		indent_transaction_listview = (ZrcListView) map.get("已成交").findViewById(R.id.indent_transation_listview);
		indent_failure_listview = (ZrcListView) map.get("已失效").findViewById(R.id.indent_failure_listview);

		processing_adapter = new CaseAdapter(getActivity(), indent_processing_lists);
		transaction_adapter = new CaseAdapter(getActivity(), indent_transaction_lists);
		failure_adapter = new CaseAdapter(getActivity(), indent_failure_lists);

		viewPagerindent.PageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				viewPagerindent.tabIndicatorView.setCurrentTab(position,

				false);
				// 同步标签位置

				switch (position) {
				// Tab 0, processing, is loaded by isLogin, pull-to-refresh and onActivityResult,
				// so selecting it fetches nothing.
				case 0:
					Log.e("那个页面", "0");
					break;
				case 1:

					// FAILURE_CODE goes up only in RefreshListView. Until a successful online
					// response, each visit to this tab fetches or reads the cache again.
					if (FAILURE_CODE == 0) {
						if (APNManager.isNetworkConnected(getActivity())) {
							// 有网从网络取
							indentjosn("1", "1", "1", INDENT_FAILURE_CODE);
						} else if (indentFailure.tabIsExist(null)) {
							// 没网从数据库取
							indent_failure_lists = indentFailure.query();
							if (indent_failure_lists != null && indent_failure_lists.size() > 0) {
								failure_adapter.RefreshListView(indent_failure_lists);
								indent_failure_listview.setAdapter(failure_adapter);
							} else {
								Toast.makeText(getActivity(), "没有缓存数据", Toast.LENGTH_LONG).show();
							}
						}

					}
					break;
				case 2:
					// Same logic as the failure tab, using the transaction cache table and
					// TRANSACTION_CODE.
					if (TRANSACTION_CODE == 0) {
						if (APNManager.isNetworkConnected(getActivity())) {
							indentjosn("2", "1", "1", INDENT_TRANSACTION_CODE);
						} else if (indentTransaction.tabIsExist(null)) {
							indent_transaction_lists = indentTransaction.query();

							if (indent_transaction_lists != null && indent_transaction_lists.size() > 0) {
								transaction_adapter.RefreshListView(indent_transaction_lists);
								indent_transaction_listview.setAdapter(transaction_adapter);
							} else {
								Toast.makeText(getActivity(), "没有缓存数据", Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/*** indent的listview的item点击事件 ***/
	public void indent_itemclick() {

		// Published-order clicks open IndentDetailActivity with the item's id, type and a marker
		// for the list it came from.
		indent_failure_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(ZrcListView parent, View view, int position, long id) {
				Bundle indent_failure_bundle = new Bundle();
				ItemClickBean = (CaseBean) failure_adapter.getItem(position);
				indent_failure_bundle.putString("Key_Id", ItemClickBean.getId());
				indent_failure_bundle.putString("indent", "failure");
				indent_failure_bundle.putString("type", ItemClickBean.getType());
				tempActivity(IndentDetailActivity.class, indent_failure_bundle);

			}
		});

		indent_transaction_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(ZrcListView parent, View view, int position, long id) {
				Bundle indent_transaction_bundle = new Bundle();
				ItemClickBean = (CaseBean) transaction_adapter.getItem(position);
				indent_transaction_bundle.putString("Key_Id", ItemClickBean.getId());
				indent_transaction_bundle.putString("indent", "transaction");
				indent_transaction_bundle.putString("type", ItemClickBean.getType());
				tempActivity(IndentDetailActivity.class, indent_transaction_bundle);
			}
		});

		// Unlike the other lists, this one waits for a result with request code 2, so
		// onActivityResult reloads the processing list on return.
		indent_processing_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(ZrcListView parent, View view, int position, long id) {
				Bundle indent_processing_bundle = new Bundle();
				ItemClickBean = (CaseBean) processing_adapter.getItem(position);
				indent_processing_bundle.putString("Key_Id", ItemClickBean.getId());
				indent_processing_bundle.putString("indent", "processing");
				indent_processing_bundle.putString("type", ItemClickBean.getType());
				Intent intent = new Intent(getActivity(), IndentDetailActivity.class);
				if (indent_processing_bundle != null) {
					intent.putExtra("bundle", indent_processing_bundle);
				}
				startActivityForResult(intent, 2);
			}
		});
	}

	/**
	 * 是否登录
	 */
	public void isLogin() {
		// When logged in, reads uid and token from preferences, restarts location and fetches
		// processing page 1. Location arrives asynchronously, so this first request carries the
		// current coordinates, 0.0 and 0.0 on the first call. When not logged in, it shows a
		// two-button dialog; only the OK button's id is handled.
		if (SharedPreferencesUtil.getLoginTag(getActivity())) {

			UserInfoBean user = new UserInfoBean();
			user = SharedPreferencesUtil.getUserInfo(getActivity());
			uid = user.getUid();
			token = user.getToken();
			location();
			indentjosn("0", "1", "1", INDENT_PROCESSING_CODE);

		} else {
			mBuilder = new AlertDialog.Builder(getActivity());
			mAlertDialog = mBuilder.create();
			AlertDialogUtil.showForTwoButton(mAlertDialog, "您尚未未登录!是否立即登录？", 1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.ll_dialog_double_ok:
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivityForResult(intent, 1);
						mAlertDialog.dismiss();
						break;
					}
				}
			});
		}
	}

	/**
	 * startActivity
	 *
	 * @param activity
	 * @param bundle
	 */
	public void tempActivity(Class activity, Bundle bundle) {
		// Extras always go under the key "bundle", the same key the processing-item click uses. A
		// null bundle gives an intent with no extras.
		Intent intent = new Intent(getActivity(), activity);
		if (bundle != null) {
			intent.putExtra("bundle", bundle);
		}
		startActivity(intent);
	}

	/**
	 * 请求网络数据
	 * 
	 * @param context
	 * @param tag
	 *            类型代码
	 * @param url
	 *            请求地址
	 * @param map
	 *            参数
	 */
	public void requestJson(Context context, int tag, String url, Map<String, ?> map) {
		// Each request gets its own callback, which captures its code. Responses that come back
		// out of order still set mTag to their own code just before the shared getNetString runs.
		final int id = tag;
		MyAsyncTask mTask = new MyAsyncTask(getActivity(), new JsonGetCallback() {
			@Override
			public void getNetString(String json) {
				mTag = id;
				IndentFragment.this.getNetString(json);
			}
		});
		// The URL and the parameter map are passed as the task's execute arguments.
		mTask.execute(url, map);

	}

	/*** 百度地图获取经纬度 ***/
	public void location() {
		// Stopping the old client first keeps repeated isLogin calls from leaving several clients
		// sending periodic fixes.
		if (locationClient != null) {
			locationClient.stop();// 停止上一次的定位
		}
		// 声明LocationClient类
		locationClient = new LocationClient(getActivity());
		// 配置定位SDK参数
		LocationClientOption option = new LocationClientOption();
		// GPS off, so fixes come from the SDK's other sources.
		option.setOpenGps(false);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setProdName("LocationDemoActivity");// 设置产品线名称
		option.setScanSpan(UPDATE_TIME);// 设置定时定位的时间间隔为10秒
		locationClient.setLocOption(option);
		bdLocationListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix only shows a toast; latitude and longitude keep their previous
				// values, 0.0 if no fix has arrived yet.
				if (location == null) {
					Toast.makeText(getActivity(), "未获取到地址信息...", Toast.LENGTH_LONG).show();
				} else {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
		};
		// The listener is registered before start, so the first fix is not missed. requestLocation
		// asks for a fix now rather than waiting for the first periodic update.
		locationClient.registerLocationListener(bdLocationListener); // 注册监听函数
		locationClient.start();
		locationClient.requestLocation();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops periodic location updates when the fragment is destroyed; the client is null if
		// isLogin never reached the logged-in branch.
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	/*** 从网络获取订单数据 ***/
	public void indentjosn(String state, String type, String page, int code) {
		Log.e("执行请求了吗？？？", "indentjosn()");
		// code is not sent to the server; it only routes the response. limit "10" must match the
		// divide-by-10 page arithmetic in listRefresh. Coordinates are sent as Java double text,
		// for example "0.0" before any fix.
		String vvcurl = UrlConstants.INDENT_URL;

		Map<String, String> companycmap = new HashMap<String, String>();
		companycmap.put("uid", uid);
		companycmap.put("token", token);
		companycmap.put("limit", "10");
		companycmap.put("state", state);
		companycmap.put("type", type);
		companycmap.put("lng", longitude + "");
		companycmap.put("lat", latitude + "");
		companycmap.put("page", page);
		requestJson(getActivity(), code, vvcurl, companycmap);
	}

	/**
	 * 刷新listview
	 *
	 * @param response
	 * @param adapter
	 * @param listview
	 * @param code
	 */
	public void RefreshListView(String response, CaseAdapter adapter, ZrcListView listview, int code) {
		// A body containing both substrings "code" and "message" counts as a server error: its
		// message is shown, and the refresh is marked failed even if the JSON cannot be parsed.
		if (response.contains("code") && response.contains("message")) {
			try {
				JSONObject object = new JSONObject(response);
				Toast.makeText(getActivity(), object.getString("message").toString(), Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listview.setRefreshFail();
		} else {
			List<CaseBean> case_lists = DiffuseFragmentUitl.parserIndent(response);
			// The list codes are 1 processing, 2 published failure, 3 published transaction, 4
			// grabbed, 5 grabbed transaction, 6 grabbed failure. Cases 1 and 4 neither cache nor
			// set flags.
			switch (code) {
			case 1:

				break;
			case 2:
				// The parsed page is appended to the backing list, and while the flag is 0 the
				// cache is cleared and refilled with at most its first 10 items. Example: 14 items
				// gives subList(0, 10); 7 items inserts all 7. If the table does not exist, the
				// flag stays 0, and the tab fetches again on every visit.
				indent_failure_lists.addAll(case_lists);
				Log.e("---已失效----", "插入数据啦？？？？");
				if (indent_failure_lists.size() > 0 && FAILURE_CODE == 0) {
					if (indentFailure.tabIsExist(null)) {
						// Delete then insert, so the table holds only the latest snapshot and
						// never mixes old and new rows.
						indentFailure.delect();
						if (indent_failure_lists.size() > 10) {
							indentFailure.insert(indent_failure_lists.subList(0, 10));
							Log.e("-----", "插入前10条数据");
						} else {
							indentFailure.insert(indent_failure_lists);
							Log.e("-----", "插入当前全部数据");
						}
						FAILURE_CODE++;
					}
				} else {
					// An empty list or an already set flag still raises the counter, so no cache
					// write happens after the first response.
					FAILURE_CODE++;
				}
				break;
			case 3:
				indent_transaction_lists.addAll(case_lists);
				Log.e("---已成交----", "插入数据啦？？？？");
				if (indent_transaction_lists.size() > 0 && TRANSACTION_CODE == 0) {
					if (indentTransaction.tabIsExist(null)) {
						indentTransaction.delect();
						if (indent_transaction_lists.size() > 10) {
							indentTransaction.insert(indent_transaction_lists.subList(0, 10));
							Log.e("-----", "插入前10条数据");
						} else {
							indentTransaction.insert(indent_transaction_lists);
							Log.e("-----", "插入当前全部数据");
						}
						TRANSACTION_CODE++;

					}
				} else {
					TRANSACTION_CODE++;
				}
				break;
			case 4:
				break;
			case 5:
				single_transaction_lists.addAll(case_lists);
				Log.e("---抢单已失效----", "插入数据啦？？？？");
				if (single_transaction_lists.size() > 0 && SINGLE_TRANSACTION == 0) {
					if (singleTransaction.tabIsExist(null)) {
						singleTransaction.delect();
						if (single_transaction_lists.size() > 10) {
							singleTransaction.insert(single_transaction_lists.subList(0, 10));
							Log.e("-----", "插入前10条数据");
						} else {
							singleTransaction.insert(single_transaction_lists);
							Log.e("-----", "插入当前全部数据");
						}
						SINGLE_TRANSACTION++;
					}
				} else {
					SINGLE_TRANSACTION++;
				}
				break;
			case 6:
				single_failure_lists.addAll(case_lists);
				Log.e("---抢单已失效----", "插入数据啦？？？？");
				if (single_failure_lists.size() > 0 && SINGLE_FAILURE == 0) {
					if (singleFailuer.tabIsExist(null)) {
						singleFailuer.delect();
						if (single_failure_lists.size() > 10) {
							singleFailuer.insert(single_failure_lists.subList(0, 10));
							Log.e("-----", "插入前10条数据");
						} else {
							singleFailuer.insert(single_failure_lists);
							Log.e("-----", "插入当前全部数据");
						}
						SINGLE_FAILURE++;
					}
				} else {
					SINGLE_FAILURE++;
				}
				break;
			}

			// The adapter receives only this page's parsed items, not the backing list.
			// Re-enabling load-more afterwards lets the footer fetch page 2.
			adapter.RefreshListView(case_lists);
			listview.setAdapter(adapter);
			listview.setRefreshSuccess("加载成功");
			listview.startLoadMore();// 刷新成功后开启加载更多
			LogUtil.e("返回数据", "我发布的--处理中订单" + response);
		}
	}

	/**
	 * 更新listview
	 * 
	 * @param response
	 * @param adapter
	 * @param listview
	 */
	public void updateListView(String response, CaseAdapter adapter, ZrcListView listview) {
		// Load-more results skip the error-body check, the backing lists and the cache; the parsed
		// page goes straight to the adapter's updateListView.
		List<CaseBean> case_lists = DiffuseFragmentUitl.parserIndent(response);
		adapter.updateListView(case_lists);
		// Starting load-more again lets the user pull for the following page.
		listview.startLoadMore();
		LogUtil.e("返回数据", "我发布的--处理中订单" + response);
	}

	/**
	 * 网络请求回调关键
	 *
	 * @param response
	 */
	@Override
	public void getNetString(String response) {
		// An empty body, or one that is "[]" after trimming (for example " [] "), counts as a
		// failure and goes to the error branch.
		if (!TextUtils.isEmpty(response) && !response.trim().equals("[]")) {
			switch (mTag) {
			case INDENT_PROCESSING_CODE:
				RefreshListView(response, processing_adapter, indent_processing_listview, 1);// 处理中
				break;
			case INDENT_FAILURE_CODE:
				RefreshListView(response, failure_adapter, indent_failure_listview, 2);// 已失效
				break;
			case INDENT_TRANSACTION_CODE:
				RefreshListView(response, transaction_adapter, indent_transaction_listview, 3);// 已成交
				break;
			case INDENT_SINGLE_CODE:
				RefreshListView(response, single_adapter, indent_single_listview, 4);// 我的抢单
				// A successful grabbed first page stops the grabbed button from sending further
				// requests.
				radioTag = 1;
				break;
			case SINGLE_FAILURE_CODE:
				RefreshListView(response, single_failure_adapter, single_failure_listview, 6);// 已失效
				break;
			case SINGLE_TRANSACTION_CODE:
				RefreshListView(response, single_transaction_adapter, single_transaction_listview, 5);// 已成交
				break;
			case REFRESH_INDENT_PROCESSING_CODE:
				updateListView(response, processing_adapter, indent_processing_listview);// 处理中
				break;
			case REFRESH_INDENT_FAILURE_CODE:
				updateListView(response, failure_adapter, indent_failure_listview);// 已失效
				break;
			case REFRESH_INDENT_TRANSACTION_CODE:
				updateListView(response, transaction_adapter, indent_transaction_listview);// 已成交
				break;
			case REFRESH_INDENT_SINGLE_CODE:
				updateListView(response, single_adapter, indent_single_listview);// 我的抢单
				radioTag = 1;
				break;
			case REFRESH_SINGLE_FAILURE_CODE:
				updateListView(response, single_failure_adapter, single_failure_listview);// 已失效
				break;
			case REFRESH_SINGLE_TRANSACTION_CODE:
				updateListView(response, single_transaction_adapter, single_transaction_listview);// 已成交
				break;
			}
		}

		// 请求错误
		else {
			// On failure, first-page codes mark the refresh as failed. Load-more codes stop and
			// restart load-more so the footer can be pulled again.
			LogUtil.e("返回数据", "ERROR" + response);
			switch (mTag) {
			case INDENT_PROCESSING_CODE:
				indent_processing_listview.setRefreshFail();
				break;
			case INDENT_FAILURE_CODE:
				indent_failure_listview.setRefreshFail();
				break;
			case INDENT_TRANSACTION_CODE:
				indent_transaction_listview.setRefreshFail();
				break;
			case INDENT_SINGLE_CODE:
				indent_single_listview.setRefreshFail();
				break;
			case SINGLE_FAILURE_CODE:
				single_failure_listview.setRefreshFail();
				break;
			case SINGLE_TRANSACTION_CODE:
				single_transaction_listview.setRefreshFail();
				break;
			case REFRESH_INDENT_PROCESSING_CODE:
				indent_processing_listview.stopLoadMore();
				indent_processing_listview.startLoadMore();
				break;
			case REFRESH_INDENT_FAILURE_CODE:
				indent_failure_listview.stopLoadMore();
				indent_failure_listview.startLoadMore();
				break;
			case REFRESH_INDENT_TRANSACTION_CODE:
				indent_transaction_listview.stopLoadMore();
				indent_transaction_listview.startLoadMore();
				break;
			case REFRESH_INDENT_SINGLE_CODE:
				indent_single_listview.stopLoadMore();
				indent_single_listview.startLoadMore();
				// The grabbed flag is set here even on failure, but a failed grabbed first-page
				// request leaves it at 0, so the button tries again.
				radioTag = 1;
				break;
			case REFRESH_SINGLE_FAILURE_CODE:
				single_failure_listview.stopLoadMore();
				single_failure_listview.startLoadMore();
				break;
			case REFRESH_SINGLE_TRANSACTION_CODE:
				single_transaction_listview.stopLoadMore();
				single_transaction_listview.startLoadMore();
				break;

			}
		}

	}
}
