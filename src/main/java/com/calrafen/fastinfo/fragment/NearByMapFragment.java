/*
 * Shows a map that locates the device once, lets the user pick a city or type an address, moves
 * the map to the geocoded spot and marks nearby orders fetched from the server. Location fixes
 * arrive in Mybdlocationlistener, are saved to shared preferences and kept in lln, and then the
 * handler stops the location client. Map drags, dialog dismissals and messages from
 * MyListToMapHandler all lead to geocoding callbacks that move the map and may call requestServer,
 * which parses the JSON reply into NearbyBean objects for showDataOnMap. Tapping a marker opens an
 * info window, and clicking that window opens a detail activity chosen by the order type.
 */
package com.calrafen.fastinfo.fragment;

import android.app.AlertDialog;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.calrafen.fastinfo.Bean.CityBean;
import com.calrafen.fastinfo.Bean.NearbyBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.DetailPersonInfo;
import com.calrafen.fastinfo.activity.DetailSerachPersonActivity;
import com.calrafen.fastinfo.activity.dialog.AddressDialogForNearByMap;
import com.calrafen.fastinfo.face.onGetMessageListener;
import com.calrafen.fastinfo.net.JsonGetCallback;
import com.calrafen.fastinfo.net.MyAsyncTask;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.AlertDialogUtil;
import com.calrafen.fastinfo.util.CityNameUtil;
import com.calrafen.fastinfo.util.MyListToMapHandler;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;
import com.ta.utdid2.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页面附近的地图fragment，可通过fragment的本身的方法来调用内部的对象和方法
 */
public class NearByMapFragment extends Fragment implements View.OnClickListener, BaiduMap.OnMapLongClickListener,
		DialogInterface.OnDismissListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapTouchListener,
		BaiduMap.OnMapStatusChangeListener, TextView.OnEditorActionListener {
	private View view;// 本碎片的主视图
	private LinearLayout llsearchtitle;// 本碎片中最上方的搜索模块
	private LinearLayout llsearchcity;
	private LinearLayout llsearchlocation;
	private ImageView ivzoomin;
	private ImageView ivzoomout;
	private ImageView ivbacktomylocation;

	private LocationClientOption lco;// 百度定位sdk的SDK的参数信息类
	private LocationClient lc;// 百度定位SDK的核心类
	private Mybdlocationlistener mbdl;// 百度定位SDK中实现了定位监听的类
	private LatLng lln;// 百度地图的经纬度数据封装类
	private TextView tvcity;
	private EditText etaddress;
	// 百度地图的GeoCoder核心类，用于地理编码和反地理编码
	private GeoCoder myGeoCoder;
	private PoiSearch mypoiSearch;// 百度搜索周边地理信息的SDK的核心类
	private AddressDialogForNearByMap addressDialog;
	private BaiduMap map;
	private MapView mv;// 百度地图的MapView类

	private boolean isGetcitylistok = false;// 判断本碎片是否从网络获取了城市列表数据的布尔类型变量

	/**
	 * Static, so it is shared by every instance of this fragment and replaced on each
	 * initCityBeans call.
	 */
	public static List<CityBean> cityBeans;// 包含了城市id和name信息的类的列表
	/**
	 * Written by onMapStatusChangeFinish and read by onDismiss; being public and static, other
	 * classes can also set it before the city dialog closes.
	 */
	public static String city;// 当前搜索的城市
	/**
	 * Replaced with a fresh list on each non-empty server reply in requestServer.
	 */
	private List<NearbyBean> nearbyBeans;
	/**
	 * Cities already passed to requestServer; a city found here is not requested again until
	 * initView creates a new map.
	 */
	private Map<String,Boolean> isRequestCity;
	
	/**
	 * Shared handler instance; initView installs the listener that reacts to message codes 4 and
	 * 5.
	 */
	private MyListToMapHandler myListToMapHandler=MyListToMapHandler.getInstance();



	/**
	 * The SDK is initialized before the layout holding the MapView is inflated, because a MapView
	 * needs an initialized SDK.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//在使用百度地图sdk的地图的类中需要加入sdk的初始化方法，传递的参数是自己app的全局上下文
		SDKInitializer.initialize(this.getActivity().getApplicationContext());
		view = inflater.inflate(R.layout.nearby_map_fragment, null);
		System.out.println("==========================地图fragment的oncreateview方法执行");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cityBeans = new ArrayList<CityBean>();
		// Runs first because initLocate, initCityBeans and initView all use the view fields it
		// fills, above all map.
		findViewById();
		System.out.println("==========================地图fragment的onactivitycreated方法执行");
		// Location starts only when the device is online; otherwise lc stays null and the
		// search-location button can start it later.
		if(NetworkUtils.isConnectInternet(this.getActivity())){
			// 初始化百度地图定位
			initLocate();
		}
		initCityBeans();
		// 初始化各控件事件
		initView();
	}

	/**
	 * 返回本碎片对象的实例的方法
	 * 
	 * @return 本碎片自身对象
	 */
	static NearByMapFragment getInstance() {
		// Returns a new fragment on each call, not a cached one.
		NearByMapFragment nbl = new NearByMapFragment();
		return nbl;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("地图fragement的------onDestroy");
		// Only the GeoCoder held in the field at this moment is released, because every search
		// assigns a new one to myGeoCoder.
		if (myGeoCoder != null) {
			myGeoCoder.destroy();
		}
		if(mv != null){
			mv.onDestroy();
		}
		mv=null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("地图fragement的------onResume");
		// Forwards the lifecycle to the MapView, which was set in onActivityCreated before
		// onResume runs.
		mv.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("地图fragement的------onPause");
		mv.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		System.out.println("地图fragement的------onStop");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		System.out.println("地图fragement的------onStart");
	}
	
	/**
	 * 在onActivityCreated中调用，findViewById各控件使用
	 */
	private void findViewById() {
		// Lookups go through the activity, so they only succeed once the inflated view is
		// attached, which is why this runs from onActivityCreated.
		llsearchtitle = (LinearLayout) getActivity().findViewById(R.id.ll_nearby_searchtitle);
		llsearchcity = (LinearLayout) llsearchtitle.findViewById(R.id.ll_search_city);
		llsearchlocation = (LinearLayout) llsearchtitle.findViewById(R.id.ll_search_location);
		mv = (MapView) getActivity().findViewById(R.id.mv_nearby);
		// Every later map call in this class goes through this map object.
		map = mv.getMap();
		tvcity = (TextView) llsearchtitle.findViewById(R.id.tv_search_city);
		etaddress = (EditText) llsearchtitle.findViewById(R.id.et_search_address);
		ivzoomin = (ImageView) this.getActivity().findViewById(R.id.iv_zoomin_nearby);
		ivzoomout = (ImageView) this.getActivity().findViewById(R.id.iv_zoomout_nearby);
		ivbacktomylocation = (ImageView) this.getActivity().findViewById(R.id.iv_backtomylocation_nearby);
	}

	/**
	 * 初始化view上各控件的监听事件等
	 */
	private void initView() {
		map.setOnMarkerClickListener(this);
		map.setOnMapTouchListener(this);
		map.setOnMapStatusChangeListener(this);
		llsearchcity.setOnClickListener(this);
		llsearchlocation.setOnClickListener(this);
		addressDialog = new AddressDialogForNearByMap(getActivity(), R.style.dialog);
		addressDialog.setOnDismissListener(this);
		// The built-in zoom buttons are hidden; the ivzoomin and ivzoomout image views zoom the
		// map instead.
		mv.showZoomControls(false);
		ivzoomin.setOnClickListener(this);
		ivzoomout.setOnClickListener(this);
		ivbacktomylocation.setOnClickListener(this);
		// Reset here, so a recreated view requests each city's orders again.
		isRequestCity=new HashMap<>();
		myListToMapHandler.setOnGetMessageListener(new onGetMessageListener() {
			
			@Override
			public void getMessage(Message msg) {
				// Code 4 copies the keyword and city from NearByListFragment's static views,
				// geocodes them to move the map, then draws NearByListFragment.list as markers.
				if(msg.what==4){
					etaddress.setText(NearByListFragment.etkeyword.getText().toString().trim());
					tvcity.setText(NearByListFragment.tvchoosecity.getText().toString().trim());
					initSearch(tvcity.getText().toString().trim(), etaddress.getText().toString().trim());
					showDataOnMap(NearByListFragment.list);
				}
				// Code 5 is sent by initSearch after a failed lookup and retries using the city
				// name as both city and address.
				if(msg.what==5){
					initSearch(tvcity.getText().toString().trim(),tvcity.getText().toString().trim());
				}
			}
		});
		etaddress.setOnEditorActionListener(this);
	}

	/**
	 * 初始化百度地图定位的方法，并启动定位
	 */
	private synchronized void initLocate() {
		// Coordinates are bd09ll to match the map. Addresses are needed because the listener reads
		// getCity and getAddrStr. A fix is requested every 1000 ms, but the handler stops the
		// client after the first one.
		lc = new LocationClient(this.getActivity());
		lco = new LocationClientOption();
		mbdl = new Mybdlocationlistener();
		lco.setCoorType("bd09ll");
		lco.setIsNeedAddress(true);
		lco.setOpenGps(true);
		lco.setScanSpan(1000);
		lc.setLocOption(lco);
		lc.registerLocationListener(mbdl);
		// The my-location layer is enabled before fixes arrive, so the first setMyLocationData
		// call is drawn.
		map.setMyLocationEnabled(true);
		lc.start();
	}
	
	/**
	 * Rebuilds cityBeans from the JSON city list in shared preferences, skipping entries whose id
	 * is "0". If parsing throws, the list keeps the entries read up to that point.
	 */
	private void initCityBeans(){
		cityBeans = new ArrayList<CityBean>();
		try {
			JSONArray cityArray = new JSONArray(SharedPreferencesUtil.getCityList(this.getActivity()));
			for (int i = 0; i < cityArray.length(); i++) {
				JSONObject cityObject = cityArray.getJSONObject(i);
				if(!cityObject.getString("id").trim().equals("0")){// 去除掉城市id值为0的
					CityBean cb = new CityBean();
					cb.setId(cityObject.getString("id"));
					cb.setValue(cityObject.getString("value"));
					cityBeans.add(cb);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		// Reverse-geocodes the long-pressed point. A non-empty address opens a two-button dialog;
		// confirming returns the address and the lat and lng (as strings) to the caller with
		// result code 1 and finishes the activity.
		GeoCoder gc = GeoCoder.newInstance();
		gc.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result != null && !"".equals(result.getAddress())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					AlertDialog ad = builder.create();
					AlertDialogUtil.showForTwoButton(ad, result.getAddress(), 1, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("address", result.getAddress());
							intent.putExtra("lat", result.getLocation().latitude + "");
							intent.putExtra("lng", result.getLocation().longitude + "");
							getActivity().setResult(1, intent);
							getActivity().finish();
						}
					});
				} else {
					ToastUtil.shortToast(getActivity(), "获取地址失败");
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		});
		gc.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}

	@Override
	public void onClick(View v) {
		// Branches on the id of the clicked view; the info window root is also routed here by
		// onMarkerClick.
		switch (v.getId()) {
		case R.id.ll_search_city:
			showdialog();
			break;
		case R.id.ll_search_location:
			// While lc is running only a toast is shown; lc becomes null after the first fix, so a
			// later press restarts location.
			if (lc != null && lc.isStarted()) {
				ToastUtil.shortToast(this.getActivity(), "正在定位");
			} else {
				// The new fix arrives asynchronously, so lln here still holds the previous fix;
				// without an earlier fix the user sees the failure toast.
				initLocate();
				if (lln != null) {
					map.setMapStatus(MapStatusUpdateFactory.newLatLng(lln));
					tvcity.setText(SharedPreferencesUtil.getCurrentCity(getActivity()));
					etaddress.setText(SharedPreferencesUtil.getCurrentAddressWithOutCityName(getActivity()));
				} else {
					ToastUtil.shortToast(this.getActivity(), "定位失败");
				}
			}
			break;
		case R.id.iv_zoomout_nearby:
			map.setMapStatus(MapStatusUpdateFactory.zoomOut());
			break;
		case R.id.iv_zoomin_nearby:
			map.setMapStatus(MapStatusUpdateFactory.zoomIn());
			break;
		case R.id.iv_backtomylocation_nearby:
			if (lln != null) {
				map.setMapStatus(MapStatusUpdateFactory.newLatLng(lln));
				tvcity.setText(SharedPreferencesUtil.getCurrentCity(getActivity()));
				etaddress.setText(SharedPreferencesUtil.getCurrentAddressWithOutCityName(getActivity()));
			}
			break;
		// The tag is the Bundle built in onMarkerClick, holding only id and type. Type "1" opens
		// DetailPersonInfo and "2" opens DetailSerachPersonActivity; any other type does nothing
		// and leaves the window open.
		case  R.id.ll_infowindow:
			Bundle tagBundle=(Bundle) v.getTag();
			String id=tagBundle.getString("id");
			String type=tagBundle.getString("type");
			if(type.trim().equals("1")){
				map.hideInfoWindow();
				Intent intent=new Intent();
				intent.setClass(getActivity(), DetailPersonInfo.class);
				intent.putExtras(tagBundle);
				startActivity(intent);
			}
			if(type.trim().equals("2")){
				map.hideInfoWindow();
				Intent intent=new Intent();
				intent.setClass(getActivity(), DetailSerachPersonActivity.class);
				intent.putExtras(tagBundle);
				startActivity(intent);
			}
			
			break;
		default:
			break;
		}
	}

	public void showdialog() {
		// Reloads the city list from preferences first, so the static cityBeans is current when
		// the dialog opens.
		initCityBeans();
		// 设置dialog居中显示
		addressDialog.getWindow().setGravity(Gravity.CENTER);
		addressDialog.setCanceledOnTouchOutside(false);
		addressDialog.show();
		// 设置dialog大小
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = addressDialog.getWindow().getAttributes();
		// Size is a share of the screen: for a 1080 by 1920 display the dialog becomes 918 by 1728
		// pixels. It is set after show(), on the dialog's window attributes.
		lp.width = (int) (display.getWidth() * 0.85);
		// 可将dialog的高度由自动变成固定的高度
		lp.height = (int) (display.getHeight() * 0.90);
		addressDialog.getWindow().setAttributes(lp);
	}

	/**
	 * 利用百度地图地理编码把输入地址定位地图，查找
	 * @param city 所在城市
	 * @param keyword 需要定位的地址
	 */
	private void initSearch(String city , String keyword) {
		// 地图检索
		myGeoCoder = GeoCoder.newInstance();
		// Geocodes keyword within city; success centers the map on the result. On failure it
		// toasts and, unless keyword equals city, sends code 5, which calls this method again with
		// the city name as keyword. If the city name also fails, keyword equals city and no
		// further retry is sent, so the chain stops after two lookups.
		OnGetGeoCoderResultListener myGeoCoderResultListener = new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					map.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
				} else {
					ToastUtil.longToast(getActivity(), "地址不可用");
					if (!keyword.equals(city)) {// 城市名本身也查不到时不再重查
						myListToMapHandler.sendEmptyMessage(5);
					}
				}
			}
		};
		myGeoCoder.setOnGetGeoCodeResultListener(myGeoCoderResultListener);
		myGeoCoder.geocode(new GeoCodeOption().city(city).address(keyword));
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Acts only when the static city is non-empty. The address field gets the saved current
		// address when city is the located city, and is cleared otherwise.
		if (city != null && !city.equals("")) {
			tvcity.setText(city);
			if(city.equals(SharedPreferencesUtil.getCurrentCity(getActivity()))){
				etaddress.setText(SharedPreferencesUtil.getCurrentAddress(getActivity()));
			}else{
				etaddress.setText("");
			}
			//地址定位成功后，响应事件中要做的操作是根据获取到的经纬度获取该条件下的订单
			myGeoCoder = GeoCoder.newInstance();
			OnGetGeoCoderResultListener myGeoCoderResultListener = new OnGetGeoCoderResultListener() {

				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				}

				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
					if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
						map.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
						// Orders are requested at most once per city: order "2", limit "1000",
						// page "1", with the geocoded city center as position.
						if(!isRequestCity.containsKey(city)){
							requestServer(city, "2", etaddress.getText().toString().trim(), result.getLocation().longitude+"", result.getLocation().latitude+"", "1000", "1");
							isRequestCity.put(city, true);
						}
					} else {
						ToastUtil.longToast(getActivity(), "未找到,请您确认输入地址正确，并尽量详细");
					}
				}
			};
			myGeoCoder.setOnGetGeoCodeResultListener(myGeoCoderResultListener);
			// The city name is used as both city and address, so the map centers on the city
			// itself.
			myGeoCoder.geocode(new GeoCodeOption().city(city).address(city));
		}
	}
	
	/**
	 * 通过请求服务器获取指定条件下的订单信息，封装成bean类的列表
	 * 
	 * @param city
	 * @param order
	 * @param where
	 * @param lat
	 * @param lng
	 * @param limit
	 * @param page
	 */
	private void requestServer(String city,String order,String where,String lng,String lat,String limit,String page){
		// Blank or null arguments are left out of the request map. The lat and lng pair is added
		// only when both are present. The request runs only when limit is above 9 and page above
		// 0: "1000" and "1" pass, while a limit of "5" only logs an error. Both must be numeric
		// strings, since they are parsed as ints.
		String nearbyurl=UrlConstants.USER_NEARBY_URL;
		Map<String, String> nearbymap=new HashMap<String, String>();
		if(city!=null && !city.trim().equals("")){
			nearbymap.put("city", city);	
		}
		if(order!=null && !order.trim().equals("")){
			nearbymap.put("order", order);
		}
		if(where!=null && !where.trim().equals("")){
			nearbymap.put("where", where);
		}
		if(lat!=null && !lat.trim().equals("") && lng!=null && !lng.trim().equals("")){
			nearbymap.put("lat", lat);
			nearbymap.put("lng", lng);
		}
		if(limit!=null && !limit.trim().equals("") && Integer.parseInt(limit.trim())>9 && page!=null && !page.trim().equals("") && Integer.parseInt(page.trim())>0 ){
			nearbymap.put("limit", limit);
			nearbymap.put("page", page);
		
			// The callback receives the raw reply string and builds the bean list before drawing
			// it.
			MyAsyncTask myAsyncTask=new MyAsyncTask(this.getActivity(),new JsonGetCallback() {
				
				@Override
				public void getNetString(String str) {
					// A null, blank or "[]" reply is ignored, so existing markers stay unchanged.
					if(str!=null && !str.trim().equals("") && !str.trim().equals("[]")){
						System.out.println("附近的地图页面请求接口返回的数据==========="+str);
						// If a bad entry throws mid-loop, the beans parsed before it are still
						// drawn below.
						nearbyBeans=new ArrayList<NearbyBean>();
						try {
							JSONArray nearbyArray=new JSONArray(str);
							for(int i=0;i<nearbyArray.length();i++){
								NearbyBean nearbyBean=new NearbyBean();
								nearbyBean.setType(nearbyArray.getJSONObject(i).getString("type"));
								nearbyBean.setId(nearbyArray.getJSONObject(i).getString("id"));
								nearbyBean.setAddress(nearbyArray.getJSONObject(i).getString("address"));
								nearbyBean.setLtime(nearbyArray.getJSONObject(i).getString("ltime"));
								nearbyBean.setMoney(nearbyArray.getJSONObject(i).getString("money"));
								nearbyBean.setLat(nearbyArray.getJSONObject(i).getString("lat"));
								nearbyBean.setLng(nearbyArray.getJSONObject(i).getString("lng"));
								nearbyBean.setState(nearbyArray.getJSONObject(i).getString("state"));
								// Duplicates are skipped through contains, which relies on
								// NearbyBean's equals.
								if(!nearbyBeans.contains(nearbyBean)){
									nearbyBeans.add(nearbyBean);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						System.out.println("附近地图界面返回的订单数据的数目===="+nearbyBeans.size());
						// 根据获取到的列表的订单信息对象，把其标记在地图上
						showDataOnMap(nearbyBeans);
					}
				}
			}, true, false);
			myAsyncTask.execute(nearbyurl, nearbymap);
		}else{
			System.err.println("请求附近的接口的每页数目和页数参数不对");
		}
	}

	/**
	 * 根据获取到的nearbybeans的订单数据，把其标记在地图上,
	 * @param nearbyBeans nearbybeans的订单数据
	 */
	private void showDataOnMap(List<NearbyBean> nearbyBeans) {
		// A null or empty list draws nothing. Each bean's lat and lng strings are parsed as
		// doubles, and every marker carries its fields in a Bundle that onMarkerClick reads back.
		if(nearbyBeans!=null && nearbyBeans.size()>=1){
			for (int i = 0; i < nearbyBeans.size(); i++) {
				LatLng mLatLng = new LatLng(Double.parseDouble(nearbyBeans.get(i).getLat()),
						Double.parseDouble(nearbyBeans.get(i).getLng()));
				// 构成图标
				BitmapDescriptor marker;
				String state = nearbyBeans.get(i).getState();
				// State "0", "1" and "2" each pick their own bubble icon; any other value gets the
				// failure icon.
				if (state.equals("0")) {
					marker = BitmapDescriptorFactory.fromResource(R.drawable.bubble_waitingdeal);
				} else if (state.equals("1")) {
					marker = BitmapDescriptorFactory.fromResource(R.drawable.bubble_grabeddeal);
				} else if (state.equals("2")) {
					marker = BitmapDescriptorFactory.fromResource(R.drawable.bubble_completeddeal);
				} else {
					marker = BitmapDescriptorFactory.fromResource(R.drawable.bubble_failuredeal);
				}
				Bundle mBundle = new Bundle();
				mBundle.putString("id", nearbyBeans.get(i).getId());
				mBundle.putString("money", nearbyBeans.get(i).getMoney());
				mBundle.putString("ltime", nearbyBeans.get(i).getLtime());
				mBundle.putString("address", nearbyBeans.get(i).getAddress());
				mBundle.putString("lat", nearbyBeans.get(i).getLat());
				mBundle.putString("lng", nearbyBeans.get(i).getLng());
				mBundle.putString("type", nearbyBeans.get(i).getType());
				OverlayOptions options = new MarkerOptions().position(mLatLng).icon(marker).extraInfo(mBundle);
				// Markers are appended to the overlays already on the map.
				map.addOverlay(options);
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Rebuilds the info window from the marker's extra Bundle. Its clickable root is tagged
		// with only id and type, and its clicks go to onClick.
		Bundle mBundle = marker.getExtraInfo();
		String id = mBundle.getString("id");
		String money = mBundle.getString("money");
		String ltime = mBundle.getString("ltime");
		String address = mBundle.getString("address");
		String type=mBundle.getString("type");
		double lat = Double.parseDouble(mBundle.getString("lat"));
		double lng = Double.parseDouble(mBundle.getString("lng"));
		View view = getActivity().getLayoutInflater().inflate(R.layout.layout_markerinfo, null);
		TextView tvmoney = (TextView) view.findViewById(R.id.tv_markerinfo_money);
		TextView tvltime = (TextView) view.findViewById(R.id.tv_markerinfo_ltime);
		TextView tvaddress = (TextView) view.findViewById(R.id.tv_markerinfo_address);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_markerinfo_arrow);
		LinearLayout llinfowindow=(LinearLayout) view.findViewById(R.id.ll_infowindow);
		Bundle tagBundle=new Bundle();
		tagBundle.putString("id", id);
		tagBundle.putString("type", type);
		llinfowindow.setTag(tagBundle);
		llinfowindow.setOnClickListener(this);
		// 给infowindow中的文本设置值
		tvmoney.setText(money);
		tvltime.setText(ltime);
		tvaddress.setText(address);
		// 创建InfoWindow , 传入 view, 和 latlng
		LatLng markerinfopos = new LatLng(lat, lng);
		// The window is anchored at the marker position with a y offset of -50.
		InfoWindow mInfoWindow = new InfoWindow(view, markerinfopos, -50);
		// 显示InfoWindow
		map.showInfoWindow(mInfoWindow);
		// Returns false, so the SDK still runs its default marker click handling.
		return false;
	}

	@Override
	public void onTouch(MotionEvent event) {
		// Any finger-down on the map hides an open info window.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			map.hideInfoWindow();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		// 拖动地图完成后，根据经纬度获取地理信息，设置搜索区域名称，刷新地图订单标记
		myGeoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener myGeoCoderResultListener = new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					if(result.getAddress()!=null && !result.getAddress().trim().equals("")){
						System.out.println(result.getAddress());
						System.out.println(CityNameUtil.getCityName(result.getAddress()));
						tvcity.setText(CityNameUtil.getCityName(result.getAddress()));
						city=CityNameUtil.getCityName(result.getAddress());
						if(!isRequestCity.containsKey(city)){
							// The position sent is the one in the reverse-geocode result, with
							// longitude passed before latitude to match requestServer's parameter
							// order.
							requestServer(city, "2", etaddress.getText().toString().trim(), result.getLocation().longitude+"", result.getLocation().latitude+"", "1000", "1");
							isRequestCity.put(city, true);
						}
					}
					
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		};
		myGeoCoder.setOnGetGeoCodeResultListener(myGeoCoderResultListener);
		myGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(
				new LatLng(mapStatus.target.latitude, mapStatus.target.longitude)));

	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
	}

	private class Mybdlocationlistener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix is drawn on the map and saved to preferences as strings, together with the
			// city and full address.
			if (location != null) {
				MyLocationData mydata = new MyLocationData.Builder().accuracy(location.getRadius())
						.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				map.setMyLocationData(mydata);
				SharedPreferencesUtil.saveLat(getActivity(), location.getLatitude()+"");
				SharedPreferencesUtil.saveLng(getActivity(), location.getLongitude()+"");
				SharedPreferencesUtil.saveCurrentCity(getActivity(), location.getCity());
				SharedPreferencesUtil.saveCurrentAddress(getActivity(), location.getAddrStr());
				String cityString=location.getCity();
				String addString=location.getAddrStr();
				// Strips the city prefix by length: with city "AB" and address "AB Road 1", the
				// saved value is " Road 1".
				if(cityString!=null && addString!=null){
					SharedPreferencesUtil.saveCurrentAddressWithOutCiytName(getActivity(), addString.substring(cityString.length(), addString.length()));
				}
				lln = new LatLng(location.getLatitude(), location.getLongitude());
				// Message 0 makes the handler stop the client after this first fix.
				handler.sendEmptyMessage(0);
			}
		}
	}

	// 定位成功后停止定位并注销监听
	private Handler handler = new Handler() {

		// Stops the client if it is running, unregisters the listener and nulls lc, so the next
		// search-location press builds a new client.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (lc != null) {
					if (lc.isStarted())
						lc.stop();
				}
				if (lc != null)
					lc.unRegisterLocationListener(mbdl);
				lc = null;
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * Scans the saved city list for the first entry whose value equals cityname and returns its
	 * id; returns "" when nothing matches or parsing fails.
	 */
	private String getCityIdByCityName(String cityname){
		String cityid="";
		try {
			JSONArray cityJsonArray=new JSONArray(SharedPreferencesUtil.getCityList(this.getActivity()));
			for(int i=0;i<cityJsonArray.length();i++){
				JSONObject cityJsonObject=cityJsonArray.getJSONObject(i);
				String cityvalue=cityJsonObject.getString("value");
				if(cityvalue.equals(cityname)){
					cityid=cityJsonObject.getString("id");
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cityid;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard search action is handled: a blank address gives a toast, otherwise the
		// text is geocoded in the shown city. Returning false leaves the event to default
		// handling.
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			String address=etaddress.getText().toString().trim();
			if(address==null || "".equals(address)){
				ToastUtil.shortToast(getActivity(), "请输入地址");
			}else{
				initSearch(tvcity.getText().toString().trim(), address);
			}
		}
		return false;
	}
}
