/*
 * Shows a paged list of nearby entries fetched from a server, filtered by a chosen city and an
 * optional address keyword. A city dialog, the keyword box, a pull-down refresh, a pull-up
 * load-more and a locate button all lead to onRefresh or onPullUpToLoadData, which may geocode the
 * keyword with the Baidu GeoCoder before calling requestServer. requestServer posts the query
 * through MyAsyncTask and, in its callback, either replaces the shared list (mode 1) or appends to
 * it (mode 2). The city list, current city, address, coordinates and sort order are read from
 * SharedPreferencesUtil, which the location callback also writes to.
 */
package com.calrafen.fastinfo.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.calrafen.fastinfo.Bean.CityBean;
import com.calrafen.fastinfo.Bean.NearbyBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.DetailPersonInfo;
import com.calrafen.fastinfo.activity.DetailSerachPersonActivity;
import com.calrafen.fastinfo.activity.dialog.AddressDialogForNearByList;
import com.calrafen.fastinfo.adapter.NearbyAdapter;
import com.calrafen.fastinfo.face.onGetMessageListener;
import com.calrafen.fastinfo.handler.MainActivityForLocationHandler;
import com.calrafen.fastinfo.net.APNManager;
import com.calrafen.fastinfo.net.JsonGetCallback;
import com.calrafen.fastinfo.net.MyAsyncTask;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.MyPopWindowHandler;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;
import com.ta.utdid2.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 * Acts as its own listener for the two search bars, the city dialog's dismissal, list item taps
 * and the keyboard's search action, so each of those events is routed into one of the methods
 * below.
 */
public class NearByListFragment extends Fragment implements View.OnClickListener,DialogInterface.OnDismissListener,ZrcListView.OnItemClickListener,TextView.OnEditorActionListener{
	private LinearLayout llchoosecity;
	private LinearLayout llconfirmsearch;
	/**
	 * Public statics, so the last created instance's views are what other code and the callbacks
	 * here write into.
	 */
	public static EditText etkeyword;
	public static TextView tvchoosecity;
	private View view;

	private SimpleHeader header;
	private SimpleFooter footer;
	private ZrcListView listView;
	/**
	 * Replaced wholesale by a mode 1 response and grown by a mode 2 response; onItemClick indexes
	 * into it by tapped position.
	 */
	public static List<NearbyBean> list;
	private static NearbyAdapter myAdapter;
	
	/**
	 * Page number sent to the server: reset to 1 on every refresh path and increased by one before
	 * each load-more request.
	 */
	private  int adddatatimes = 1;
	
	private AddressDialogForNearByList addressDialog;
	/**
	 * Read by onDismiss as the city picked in the dialog; nothing in this class assigns it.
	 */
	public static String city;
	public static List<CityBean> cityBeans;
	public static Map<String, Object> idmap;
	
	/**
	 * Coordinates of the last successfully geocoded keyword, zeroed at the start of each onRefresh
	 * and handed to the detail screens on item tap.
	 */
	private  double lat = 0.0;
	private  double lng = 0.0;
	
	private MyPopWindowHandler myHandler;
	
	private ProgressBar pb;
	private MainActivityForLocationHandler mainActivityForLocationHandler = MainActivityForLocationHandler.getInstance();
	private BDLocationListener bdLocationListener;
	private LocationClient locationClient = null;
	
	/**
	 * Message 0 arrives from the location callback, so the client is stopped and released after
	 * that callback has returned rather than from inside it; setting the field to null lets
	 * onClick start a new locate later.
	 */
	private Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				locationClient.stop();
				locationClient.unRegisterLocationListener(bdLocationListener);
				locationClient = null;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated without a parent; the view is kept in a field because init looks up every child
		// from it later.
		view = inflater.inflate(R.layout.nearby_list_fragment, null);
		
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// On message 1 from the location handler, fills the city and keyword fields from saved
		// preferences and requests page 1 with the saved coordinates used both as the user's
		// position and as the search point.
		mainActivityForLocationHandler.setOnGetMessageListener(new onGetMessageListener() {
			
			@Override
			public void getMessage(Message msg) {
				if(msg.what == 1){
					String city = SharedPreferencesUtil.getCurrentCity(getActivity());
					if(city != null && !city.trim().equals("")){
						tvchoosecity.setText(city);
					}
					else{
						tvchoosecity.setText("北京市");
					}
					System.out.println("================================================================使用定位信息");
					etkeyword.setText(SharedPreferencesUtil.getCurrentAddressWithOutCityName(getActivity()));
					// The order is stored as "2" first because the request below reads it back
					// from preferences rather than using the literal.
					SharedPreferencesUtil.saveTheOrderOfDataToShow(getActivity(),"2");
					requestServer(SharedPreferencesUtil.getUserInfo(getActivity()).getUid(),SharedPreferencesUtil.getUserInfo(getActivity()).getToken(), 
							getCityIdByCityName(SharedPreferencesUtil.getCurrentCity(getActivity())), SharedPreferencesUtil.getTheOrderOfDataToShow(getActivity()), "" 
							, SharedPreferencesUtil.getLat(getActivity()), SharedPreferencesUtil.getLng(getActivity()), "10", "1", SharedPreferencesUtil.getLat(getActivity()), 
							SharedPreferencesUtil.getLng(getActivity()),1 );
				}	
				
			}
		});
		
		// Must run after the view exists: init looks up views from the inflated layout and
		// registers every listener.
		initCityBeans();
		init();
	}


	private void init() {
		listView = (ZrcListView) view.findViewById(R.id.nearby_list_layout);
		listView.setOnItemClickListener(this);
		
		llchoosecity = (LinearLayout) view.findViewById(R.id.ll_search_city);
		etkeyword = (EditText) view.findViewById(R.id.et_search_address);
		llconfirmsearch = (LinearLayout) view.findViewById(R.id.ll_search_location);
		tvchoosecity = (TextView) view.findViewById(R.id.tv_search_city);
		etkeyword.setOnEditorActionListener(this);
		
		llchoosecity.setOnClickListener(this);
		llconfirmsearch.setOnClickListener(this);
		
		addressDialog = new AddressDialogForNearByList(getActivity(), R.style.dialog);
		addressDialog.setOnDismissListener(this);
		
		// Falls back to a fixed city name when no current city has been saved, so the city label
		// is never left blank.
		String city = SharedPreferencesUtil.getCurrentCity(getActivity());
		if(city != null && !city.trim().equals("")){
			tvchoosecity.setText(city);
		}
		else{
			tvchoosecity.setText("北京市");
		}
		System.out.println("================================================================使用定位信息");
		etkeyword.setText(SharedPreferencesUtil.getCurrentAddressWithOutCityName(getActivity()));
		
		header = new SimpleHeader(getActivity());
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		listView.setHeadable(header);

		footer = new SimpleFooter(getActivity());
		footer.setCircleColor(0xff33bbee);
		listView.setFootable(footer);
		// Pull-down refresh: resets to page 1 and re-enables the footer so load-more works again
		// after an earlier "no more data" stop.
		listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {

			@Override
			public void onStart() {
				System.out.println("\u4e0b\u62c9\u5237\u65b00000000000000000");
				if (APNManager.isNetworkConnected(getActivity())) {
					adddatatimes = 1;
					onRefresh(adddatatimes);
					listView.startLoadMore();
				} else {
					ToastUtil.shortToast(getActivity(), "无网络连接");
					listView.setRefreshFail();
				}
			}
		});

		// Enables the load-more footer from the start, before any data has arrived.
		listView.startLoadMore();
		listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {

			@Override
			public void onStart() {
				System.out.println("上拉加载0000000000000000");
				if (APNManager.isNetworkConnected(getActivity())) {
					// The page is increased before the request, so the first pull-up after a
					// refresh asks for page 2.
					adddatatimes += 1;
					onPullUpToLoadData(adddatatimes);
					listView.stopLoadMore();
				} else {
					ToastUtil.shortToast(getActivity(), "无网络连接");
					listView.startLoadMore();
				}
			}
		});
		
		myHandler = MyPopWindowHandler.getInstance();
		// Popup messages 1, 2 and 3 all restart from page 1 with the current city and keyword.
		myHandler.setOnGetMessageListener(new onGetMessageListener() {

			@Override
			public void getMessage(Message msg) {
				if (msg.what == 1) {
					onRefresh(adddatatimes = 1);
				}
				if (msg.what == 2) {
					onRefresh(adddatatimes = 1);
				}
				if (msg.what == 3) {
					onRefresh(adddatatimes = 1);
				}
			}
		});
		
		pb = (ProgressBar) view.findViewById(R.id.pb);
		// The progress bar is only shown when online; the first server callback hides it.
		if (NetworkUtils.isConnectInternet(getActivity())) {
			pb.setVisibility(View.VISIBLE);
		} else {
			ToastUtil.shortToast(getActivity(), "无网络连接");
		}
	}


	/**
	 * Sends every argument unchanged as a form field; mode 1 replaces the list and reports refresh
	 * success or failure, mode 2 appends and controls whether load-more stays enabled.
	 */
	public void requestServer(String uid,String token,String city,String order,String where,String lat,String lng,String limit,String page,String dlat,String dlng,final int mode) {
		String nearbyurl = UrlConstants.USER_NEARBY_URL;
		Map<String, String> nearbymap = new HashMap<String, String>();
		nearbymap.put("uid",uid);
		nearbymap.put("token", token);
		nearbymap.put("city", city);
		nearbymap.put("order", order);
		nearbymap.put("where", where);
		nearbymap.put("lat", lat);
		nearbymap.put("lng", lng);
		nearbymap.put("limit", limit);
		nearbymap.put("page", page);
		nearbymap.put("dlat", dlat);
		nearbymap.put("dlng", dlng);
		
		MyAsyncTask myAsyncTask = new MyAsyncTask(getActivity(),new JsonGetCallback() {
			@Override
			public void getNetString(String str) {
				System.out.println("22222222222222222222");
				// The callback can arrive after the fragment has been detached, when getActivity()
				// is null and the views must not be touched.
				if (getActivity() == null) {
					return;// 页面已关闭（如转屏重建），不再处理这次结果
				}
				if(pb.getVisibility() == View.VISIBLE){
					pb.setVisibility(View.INVISIBLE);
				}
				
				// An empty, blank or "[]" body is handled as "no data" in the else branch instead
				// of being parsed.
				if (str != null && !str.trim().equals("") && !str.trim().equals("[]")) {
					System.out.println("附近接口返回的数据=======" + str);
					JSONArray jsonArray = null;
					List<NearbyBean> beans = new ArrayList<NearbyBean>();

					// Any missing key or malformed entry throws; items parsed before the bad one
					// stay in beans and are still shown.
					try {
						jsonArray = new JSONArray(str);
						for (int i = 0; i < jsonArray.length(); i++) {
							NearbyBean bean = new NearbyBean();
							JSONObject jsonObject = jsonArray
									.getJSONObject(i);
							bean.setId(jsonObject.getString("id"));
							bean.setAddress(jsonObject.getString("address"));
							bean.setImage(jsonObject.getString("image"));
							bean.setType(jsonObject.getString("type"));
							bean.setDistance(jsonObject
									.getString("distance"));
							bean.setMoney(jsonObject.getString("money"));
							bean.setTime(jsonObject.getString("time"));
							bean.setState(jsonObject.getString("state"));
							bean.setLtime(jsonObject.getString("ltime"));
							bean.setLat(jsonObject.getString("lat"));
							bean.setLng(jsonObject.getString("lng"));

							beans.add(bean);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// 1: refresh, replace the list
					if (mode == 1) {

						// A fresh adapter is built on each refresh, so the list reference stored
						// in the adapter and the static list stay the same object for later
						// appends.
						list = beans;
						myAdapter = new NearbyAdapter(
								getActivity(), list);
						listView.setAdapter(myAdapter);
						listView.setRefreshSuccess();
					}

					// 2: load more, append to the list
					if (mode == 2) {

						list.addAll(beans);
						myAdapter.notifyDataSetChanged();
						// An empty page (for example a valid JSON array that held nothing usable)
						// disables load-more; otherwise the footer stays ready for the next page.
						if (beans.size() < 1) {
							ToastUtil.shortToast(getActivity(), "没有更多数据");
							listView.stopLoadMore();
						} else {
							listView.startLoadMore();
						}

					}

				}
				else{
					System.out.println("附近接口返回的数据=======null");
					// A refresh with no data empties the current list and marks the refresh as
					// failed; a load-more only disables further loading.
					if(mode == 1){
						ToastUtil.shortToast(getActivity(), "没有数据");
						
						if(list != null){
							list.clear();
						}
						
						if(myAdapter != null){
							myAdapter.notifyDataSetChanged();
						}
						listView.setRefreshFail();
					}
					else if(mode == 2){
						ToastUtil.shortToast(getActivity(), "没有更多数据");
						listView.stopLoadMore();
					}
					
				}

			}
		},false);
		myAsyncTask.execute(nearbyurl, nearbymap);
	}
	// 刷新
	public void onRefresh(int page) {
		// Cleared first so that, unless the keyword geocodes below, item taps pass 0.0
		// coordinates.
		lat = lng = 0.0;
		final String keyword = etkeyword.getText().toString().trim();
		if (keyword != null && !keyword.equals("")) {
			// When the box still holds the saved current address (compared untrimmed), the saved
			// coordinates are used and no geocoding is done.
			if (etkeyword.getText().toString().equals(SharedPreferencesUtil.getCurrentAddressWithOutCityName(getActivity()))) {
				// 使用当前经纬度
				requestServer(SharedPreferencesUtil.getUserInfo(getActivity()).getUid(),
						SharedPreferencesUtil.getUserInfo(getActivity()).getToken(),
						getCityIdByCityName(SharedPreferencesUtil.getCurrentCity(getActivity())),
						SharedPreferencesUtil.getTheOrderOfDataToShow(getActivity()),
						"",SharedPreferencesUtil.getLat(getActivity()), SharedPreferencesUtil.getLng(getActivity()), "10",
						page+"", SharedPreferencesUtil.getLat(getActivity()), SharedPreferencesUtil.getLng(getActivity()),1);
			} else {
				// Geocoding is asynchronous; the request is only sent from the result callback, so
				// this method returns before any network call starts.
				GeoCoder geoCoder = GeoCoder.newInstance();
				OnGetGeoCoderResultListener mylistener = new OnGetGeoCoderResultListener() {

					@Override
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
					}

					@Override
					public void onGetGeoCodeResult(GeoCodeResult arg0) {
						// If the keyword cannot be turned into a point, it is sent as the where
						// text with empty search coordinates, leaving the server to match by text.
						if (arg0 == null || arg0.error != SearchResult.ERRORNO.NO_ERROR) {
							// 由关键字不能解析出经纬度
							requestServer(SharedPreferencesUtil.getUserInfo(getActivity()).getUid(),
									SharedPreferencesUtil.getUserInfo(getActivity()).getToken(),
									getCityIdByCityName(tvchoosecity.getText().toString().trim()),
									SharedPreferencesUtil.getTheOrderOfDataToShow(getActivity()),
									keyword,SharedPreferencesUtil.getLat(getActivity()), SharedPreferencesUtil.getLng(getActivity()), "10",
									page+"", "", "",1);
						} else {
							// 由关键字可以解析出经纬度
							lat = arg0.getLocation().latitude;
							// A resolved keyword is sent as search coordinates with an empty
							// where, and the point is remembered for onItemClick.
							lng = arg0.getLocation().longitude;
							requestServer(SharedPreferencesUtil.getUserInfo(getActivity()).getUid(),
									SharedPreferencesUtil.getUserInfo(getActivity()).getToken(),
									getCityIdByCityName(tvchoosecity.getText().toString().trim()),
									SharedPreferencesUtil.getTheOrderOfDataToShow(getActivity()),
									"",SharedPreferencesUtil.getLat(getActivity()), SharedPreferencesUtil.getLng(getActivity()), "10",
									page+"", lat+"", lng+"",1);

						}

					}
				};
				geoCoder.setOnGetGeoCodeResultListener(mylistener);
				// The geocode is limited to the city currently shown on the city label.
				geoCoder.geocode(new GeoCodeOption().city(tvchoosecity.getText().toString().trim()).address(keyword));
			}
		}
		else {
			// 添加所有人
			requestServer(SharedPreferencesUtil.getUserInfo(getActivity()).getUid(),
					SharedPreferencesUtil.getUserInfo(getActivity()).getToken(),
					getCityIdByCityName(tvchoosecity.getText().toString().trim()),
					SharedPreferencesUtil.getTheOrderOfDataToShow(getActivity()),
					"",SharedPreferencesUtil.getLat(getActivity()), SharedPreferencesUtil.getLng(getActivity()), "50",
					page+"", "", "",1);
		}

	}



	
	  
	  /**
	   * Mirrors onRefresh but always uses mode 2 and always geocodes a non-empty keyword, even
	   * when it equals the saved current address; it does not update lat or lng.
	   */
	  public void onPullUpToLoadData(int page) {
		  System.out.println("=================onPullUpToLoadData");
			final String keyword = etkeyword.getText().toString().trim();
			if (keyword != null && !keyword.equals("")) {
				System.out.println("有关键字");
				GeoCoder geoCoder = GeoCoder.newInstance();
				OnGetGeoCoderResultListener mylistener = new OnGetGeoCoderResultListener() {

					@Override
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
					}

					@Override
					public void onGetGeoCodeResult(GeoCodeResult arg0) {
						if (arg0 == null || arg0.error != SearchResult.ERRORNO.NO_ERROR) {
							// 由关键字不能解析出经纬度
							System.out.println("关键字无法转换成地址");
							requestServer(SharedPreferencesUtil.getUserInfo(getActivity()).getUid(),
									SharedPreferencesUtil.getUserInfo(getActivity()).getToken(),
									getCityIdByCityName(tvchoosecity.getText().toString().trim()),
									SharedPreferencesUtil.getTheOrderOfDataToShow(getActivity()),
									keyword,SharedPreferencesUtil.getLat(getActivity()), SharedPreferencesUtil.getLng(getActivity()), "10",
									page+"", "", "",2);
						} else {
							// 由关键字可以解析出经纬度
							System.out.println("关键字可以转换成地址");
							requestServer(SharedPreferencesUtil.getUserInfo(getActivity()).getUid(),
									SharedPreferencesUtil.getUserInfo(getActivity()).getToken(),
									getCityIdByCityName(tvchoosecity.getText().toString().trim()),
									SharedPreferencesUtil.getTheOrderOfDataToShow(getActivity()),
									"",SharedPreferencesUtil.getLat(getActivity()), SharedPreferencesUtil.getLng(getActivity()), "10",
									page+"", arg0.getLocation().latitude+"", arg0.getLocation().longitude+"",2);
						}
					}
				};
				geoCoder.setOnGetGeoCodeResultListener(mylistener);
				geoCoder.geocode(new GeoCodeOption().city(tvchoosecity.getText().toString().trim()).address(keyword));
			}else{
				System.out.println("没有关键字");
				requestServer(SharedPreferencesUtil.getUserInfo(getActivity()).getUid(),
						SharedPreferencesUtil.getUserInfo(getActivity()).getToken(),
						getCityIdByCityName(tvchoosecity.getText().toString().trim()),
						SharedPreferencesUtil.getTheOrderOfDataToShow(getActivity()),
						"",SharedPreferencesUtil.getLat(getActivity()), SharedPreferencesUtil.getLng(getActivity()), "50",
						page+"", "", "",2);
			}
		}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search_city:
			showdialog();
			break;
		case R.id.ll_search_location:
			// Prevents a second LocationClient while one is running; the list refreshes only after
			// the location callback fires.
			if(locationClient != null && locationClient.isStarted()){
				ToastUtil.shortToast(getActivity(), "正在定位");
			}
			else{
				location();// 定位结果到达后再显示并刷新
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * The city list is rebuilt from preferences on each open so it reflects the latest saved list.
	 */
	public void showdialog() {
		initCityBeans();
		addressDialog.getWindow().setGravity(Gravity.CENTER);
		addressDialog.setCanceledOnTouchOutside(false);
		addressDialog.show();
		
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = addressDialog.getWindow().getAttributes();
		// Sizes are applied after show(); on a 1080 by 1920 display this gives 918 by 1728 pixels.
		lp.width = (int)(display.getWidth()*0.85); // 设置宽度
		lp.height = (int)(display.getHeight() * 0.9);// 设置高度
		
		addressDialog.getWindow().setAttributes(lp);

	}
	
	// 城市选择dialog消失时的事件
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Only reacts when a non-empty city differs from the label; reselecting the same city
			// changes nothing.
			if (city != null && !city.equals("")) {
				if (!tvchoosecity.getText().toString().trim().equals(city)) {
					tvchoosecity.setText(city);
					// The keyword is reset to the saved address only when the chosen city is the
					// located one, otherwise cleared so the old address is not searched in a new
					// city.
					if (tvchoosecity.getText().toString().trim().equals(SharedPreferencesUtil.getCurrentCity(getActivity()))) {
						etkeyword.setText(SharedPreferencesUtil
								.getCurrentAddressWithOutCityName(getActivity()));
					} else {
						etkeyword.setText("");
					}

					// For this one special city value the label changes but no request is made.
					if (!city.equals("全国")) {
						// 刷新数据
						onRefresh(adddatatimes = 1);
					}
					
				}
				System.out.println("城市id===========================" + getCityIdByCityName(city));
			}
		}
		
		// 城市id和城市name对象集合
		private void initCityBeans() {
			// Entries whose id is "0" are skipped; a parse failure leaves the list holding
			// whatever was added before it.
			cityBeans = new ArrayList<CityBean>();
			try {
				JSONArray cityArray = new JSONArray(SharedPreferencesUtil.getCityList(getActivity()));
				for (int i = 0; i < cityArray.length(); i++) {
					JSONObject cityObject = cityArray.getJSONObject(i);
					if (!cityObject.getString("id").trim().equals("0")) {
						CityBean cb = new CityBean();
						cb.setId(cityObject.getString("id"));
						cb.setValue(cityObject.getString("value"));
						cityBeans.add(cb);
					}
				}
			} catch (Exception e) {
				System.out.println("初始化城市列表数据异常了=！！！！！！");
				e.printStackTrace();
			}
		}

		/**
		 * Returns the id of the first entry whose value matches exactly, or "" when nothing
		 * matches or the saved list cannot be parsed, and that "" is then sent as the city field.
		 */
		private String getCityIdByCityName(String cityname) {
			String cityid = "";
			try {
				JSONArray cityJsonArray = new JSONArray(SharedPreferencesUtil.getCityList(getActivity()));
				for (int i = 0; i < cityJsonArray.length(); i++) {
					JSONObject cityJsonObject = cityJsonArray.getJSONObject(i);
					String cityvalue = cityJsonObject.getString("value");
					if (cityvalue.equals(cityname)) {
						cityid = cityJsonObject.getString("id");
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return cityid;
		}
		
		@Override
		public void onItemClick(ZrcListView parent, View view, int position,
				long id) {
			Bundle mBundle = new Bundle();
			// The bundle carries the entry id plus the keyword coordinates, which are 0.0 unless
			// the last refresh geocoded a keyword.
			mBundle.putString("id", list.get(position).getId());
			mBundle.putDouble("keywordlat", lat);
			mBundle.putDouble("keywordlng", lng);
			// Entries of type "1" open DetailPersonInfo; every other type opens
			// DetailSerachPersonActivity.
			if(list.get(position).getType().equals("1")){
				Intent intent = new Intent();
				intent.setClass(getActivity(), DetailPersonInfo.class);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			else{
				Intent intent = new Intent();
				intent.setClass(getActivity(), DetailSerachPersonActivity.class);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			
		}
		
		@Override
		public void onDestroy() {
			
			super.onDestroy();
		}
		
		float start_x;
		float start_y;
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's search action is handled; it needs both a city and a keyword,
			// and returning false lets the editor's default handling continue.
			if(actionId == EditorInfo.IME_ACTION_SEARCH){
				String city = tvchoosecity.getText().toString().trim();
				if( city!= null && !city.equals("")){
					String where = etkeyword.getText().toString().trim();
					if(where != null && !where.equals("")){
						 onRefresh(adddatatimes = 1);
					}
					else{
						ToastUtil.shortToast(getActivity(), "请输入关键字");
					}
				}
				else{
					ToastUtil.shortToast(getActivity(), "请选择城市");
				}
			}
			return false;
		}
		
		
	/**
	 * Creates a fresh client each time; the 5000 ms scan span would keep reporting, which is why
	 * the callback sends message 0 to stop it after the first usable fix.
	 */
	public synchronized void location(){
		locationClient = new LocationClient(getActivity());  
    	//设置定位条件  
    	LocationClientOption option = new LocationClientOption();  
    	option.setOpenGps(false);           // 是否打开GPS  
    	option.setAddrType("all");          // 设置返回值的地址信息类型  
    	option.setCoorType("bd09ll");       // 设置坐标系类型  
    	option.setProdName("LocationDemoActivity"); // 设置产品线名称  
    	option.setScanSpan(5000);          // 设置定时定位的时间间隔。单位毫秒  
      
        locationClient.setLocOption(option); 
        bdLocationListener = new BDLocationListener() {
          	
              @Override  
              public void onReceiveLocation(BDLocation location) {  
                  // A fix without a city or address string is treated as failure and nothing is
                  // saved.
                  if (location==null || location.getCity()==null || location.getAddrStr()==null) {
                  	 ToastUtil.shortToast(getActivity(), "定位失败");
					return;
				}else{
                  	//保存经纬度
                  	SharedPreferencesUtil.saveLat(getActivity(), location.getLatitude()+"");
                  	SharedPreferencesUtil.saveLng(getActivity(), location.getLongitude()+"");
                  	SharedPreferencesUtil.saveCurrentAddress(getActivity(), location.getAddrStr());
                  	SharedPreferencesUtil.saveCurrentCity(getActivity(), location.getCity());
                  	// Drops the city prefix from the full address: with a 3-character city and a
                  	// 10-character address, substring(3, 10) keeps the last 7 characters, which
                  	// assumes the address begins with the city name.
                  	SharedPreferencesUtil.saveCurrentAddressWithOutCiytName(getActivity(), location.getAddrStr().substring(location.getCity().length(), location.getAddrStr().length()));
                  	
                  	System.out.println("-------------------------------------------------保存定位信息");
                  	tvchoosecity.setText(SharedPreferencesUtil.getCurrentCity(getActivity()));
                  	etkeyword.setText(SharedPreferencesUtil.getCurrentAddressWithOutCityName(getActivity()));
                  	// The views and preferences are updated before refreshing, so onRefresh sees
                  	// the saved address in the box and takes the saved-coordinates branch.
                  	onRefresh(adddatatimes = 1);
                  	
                  	// Teardown is queued to myhandler instead of stopping the client inside its
                  	// own listener.
                  	myhandler.sendEmptyMessage(0);
                  	
                  }
              }
             
          };    
         locationClient.registerLocationListener(bdLocationListener); 
         locationClient.start();
         locationClient.requestLocation();
          
	}
}
