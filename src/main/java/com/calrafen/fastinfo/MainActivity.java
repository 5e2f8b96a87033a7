/*
 * Hosts the app's five-tab main screen, switching fragments in one container with show/hide and
 * highlighting the chosen tab icon. On a launch with a network, it starts a Baidu location client
 * and stores the first fix in static fields and shared preferences. It then stops the client
 * through a handler, requests a city list and routes any push extras in the launch intent to a
 * detail screen. Tab clicks forward message codes to the static indent, issue and diffuse
 * handlers. A back press must be repeated within three seconds to finish. Restoring from saved
 * state relaunches the app instead of rebuilding this screen.
 */
package com.calrafen.fastinfo;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calrafen.fastinfo.activity.DetailPersonInfo;
import com.calrafen.fastinfo.activity.DetailSerachPersonActivity;
import com.calrafen.fastinfo.activity.IndentDetailActivity;
import com.calrafen.fastinfo.activity.MyNews;
import com.calrafen.fastinfo.fragment.DiffuseFragment;
import com.calrafen.fastinfo.fragment.IndentFragment;
import com.calrafen.fastinfo.fragment.IssueFragment;
import com.calrafen.fastinfo.fragment.MyFragment;
import com.calrafen.fastinfo.fragment.NearbyFragment;
import com.calrafen.fastinfo.handler.MainActivityForLocationHandler;
import com.calrafen.fastinfo.net.APNManager;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Scan interval in milliseconds for setScanSpan; the client repeats requests until the first
	 * non-null fix stops it through myhandler.
	 */
	private static final int UPDATE_TIME = 5000;
	private FragmentTransaction transaction ;
	private ImageView nearbyImage;
	private ImageView indentImage;
	private ImageView issueImage;
	private ImageView diffuseImage;
	private ImageView myImage; 
	private NearbyFragment nearbyFragment;
	private IndentFragment indentFragment;
	private IssueFragment issueFragment;
	private DiffuseFragment diffuseFragment;
	private MyFragment myFragment;
	/**
	 * Static, so code outside this activity can reach the bottom tab bar; it is assigned in init.
	 */
	public static LinearLayout bottomLayout; 
	/**
	 * 0 means no pending back press; otherwise it holds the time in milliseconds of the last
	 * counted press.
	 */
	private long time = 0;  //按返回键的时间
	/**
	 * Also gates the double-back exit in onKeyDown.
	 */
	public static boolean isForeground = false;  //极光消息分发的标志
	public static int noticenum_tab = 0;
	public static TextView tvnewnotice_tab;
	private LocationClient locationClient = null;
	private BDLocationListener bdLocationListener;
	/**
	 * Written from the latest fix as the string form of the double, so a longitude of 116.4 is
	 * stored as "116.4".
	 */
	public static String Lontitude;  //经度
	public static String Latitude;   //纬度
	/**
	 * Address and City are replaced only for GPS or network fixes; any other fix type keeps their
	 * previous values.
	 */
	public static String Address;
	public static String City;
	private Geocoder geocoder;  //地理地点到经纬度或经纬度到地理地点的转换
	private List<Address> addresses ;  //地理地点集合
	
	private String style;
	private String type;
	private String uid;
	private String tid;
	private String targetid;
	
	/**
	 * These three handlers are static and not assigned here; onClick sends to them, so each must
	 * be set before its tab is tapped.
	 */
	public static Handler indenthandler; //进入行程界面处理相关数据的handler
	public static Handler diffusehandler;  //进入雷达界面的handler
	public static Handler issuehandler;  //进入发单界面的handler
	
	//定位完成后停止定位的Handler
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A second fix, or the issue tab, may already have stopped and nulled the client.
			if(msg.what==0 && locationClient!=null) {
				locationClient.stop();
				locationClient.unRegisterLocationListener(bdLocationListener);
				// Nulling the client lets the issue tab's null check, and this one, skip a second stop.
				locationClient=null;
			}
		}
	};
	
	/**
	 * Singleton that receives message 1 after each saved fix.
	 */
	private MainActivityForLocationHandler mainActivityForLocationHandler = MainActivityForLocationHandler.getInstance();
	
	/**
	 * 程序异常退出后，恢复状态
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onSaveInstanceState always stores "crash" as true, so any restore from saved state
		// relaunches the app from its launch intent and finishes this restored screen.
		if(savedInstanceState!=null) {
			if (savedInstanceState.getBoolean("crash")) {
				//重启程序
				Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(
						getPackageName());
				mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mStartActivity);
				
				// The stack holds only this activity, so firstElement().finish() finishes this
				// restored instance; any exception is swallowed.
				Stack<Activity> activityStack = new Stack<Activity>();
				activityStack.push(this);
				try {
					activityStack.firstElement().finish();
				} catch (Exception e) {
					
				}
			}
		}
		
		// The first-launch flag is cleared by the first create that finds it set.
		if(SharedPreferencesUtil.getFirstApplyTag(this)){
		
			SharedPreferencesUtil.saveFirstApplyTag(this, false);
		}

		// Must run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// init runs whether or not there is a network, so the tabs still work offline.
		init();
		// Without a network, neither location, the city list nor push routing runs for this launch.
		if(!APNManager.isNetworkConnected(this)) {
			ToastUtil.longToast(this, "无网络连接");
		}else {
			location();
			initCityList();
			getIntentData();
		}
	}
	
	/**
	 * 程序异常退出后，保存状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("crash", true);
	}
	
	/**
	 * 定位，收到定位结果后保存并停止定位
	 */
	public void location() {

		// Each call builds a new client and replaces the field.
		locationClient = new LocationClient(this);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false); // 不打开GPS
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setProdName("LocationDemoActivity"); // 设置产品线名称
		option.setScanSpan(UPDATE_TIME); // 设置发起定位请求的间隔时间为5000ms
		locationClient.setLocOption(option);
		bdLocationListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {

				// Null fixes are ignored and scanning continues.
				if (location != null) {
					Latitude = location.getLatitude() + "";
					Lontitude = location.getLongitude() + "";
					if (location.getLocType() == BDLocation.TypeGpsLocation) {
						Address = location.getAddrStr();
						City = location.getCity();
					} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
						Address = location.getAddrStr();
						City = location.getCity();
					}
					
					// All four values are saved even when Address or City is null or was left
					// unchanged by this fix.
					SharedPreferencesUtil.saveLat(MainActivity.this, Latitude);
					SharedPreferencesUtil.saveLng(MainActivity.this, Lontitude);
					SharedPreferencesUtil.saveCurrentAddress(MainActivity.this, Address);
					SharedPreferencesUtil.saveCurrentCity(MainActivity.this, City);
					if (Address != null && City != null) {
						// Drops as many leading characters as City has: with a 3-character City
						// and a 10-character Address, the last 7 characters are saved.
						SharedPreferencesUtil.saveCurrentAddressWithOutCiytName(MainActivity.this, Address.substring(City.length(),Address.length()));
					}
					
					System.out.println("-------------------------------------------------保存定位信息");

					//停止定位并通知定位完成
					myhandler.sendEmptyMessage(0);
					mainActivityForLocationHandler.sendEmptyMessage(1);
				}
			}
		};

		locationClient.registerLocationListener(bdLocationListener);
		locationClient.start();
		locationClient.requestLocation();
		
	}
	
	/**
	 * 获取接收到的推送对象
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null) {
			// Extras containing "isNews" open MyNews and skip the push routing below.
			if(bundle.containsKey("isNews")) {
		    Intent intent = new Intent();
		    intent.setClass(this, MyNews.class);
		    startActivity(intent);
			}else {
			  // Style "1" picks a person-detail screen by type "1" or "2"; style "2" or "3" opens
			  // the trip detail.
			  style = bundle.getString("style");
			  type = bundle.getString("type");
			  targetid = bundle.getString("id");
			  tid = bundle.getString("tid");
			  uid = bundle.getString("uid");
			  
			  Intent myIntent = new Intent();
			  // The whole push bundle is forwarded to the person-detail screen.
			  myIntent.putExtras(bundle);
			  if(style.equals("1")) {
				  if(type.equals("1")) { //求搭
					  myIntent.setClass(this, DetailPersonInfo.class);
					  startActivity(myIntent);
				  }
				  if(type.equals("2")) { //求带
					  myIntent.setClass(this, DetailSerachPersonActivity.class);
					  startActivity(myIntent);
				  }
			  }
			  if(style.equals("2")||style.equals("3")) { //通知或者放鸽子
				  Intent intent = new Intent();
				  intent.setClass(this, IndentDetailActivity.class);
				  // The trip detail gets a new bundle under the key "bundle" instead of the push
				  // extras. It holds the target id as Key_Id, indent "processing", and type,
				  // copied only when it is "1" or "2". Style "3" also adds isNotify and tid.
				  Bundle bundle1 = new Bundle();
				  bundle1.putString("Key_Id", targetid);
				  bundle1.putString("indent", "processing");
				  if(type.equals("1"))
					  bundle1.putString("type", "1");
				  if(type.equals("2"))
					  bundle1.putString("type", "2");
				  if(style.equals("3")) {
					  bundle1.putBoolean("isNotify", true);
					  bundle1.putString("tid", tid);
				  }
				  intent.putExtra("bundle", bundle1);
				  startActivity(intent);
			  }
			}
		}
	}
	
	public void init() {
		nearbyImage = (ImageView) findViewById(R.id.nearbyImg);
		nearbyImage.setOnClickListener(this);
		indentImage = (ImageView) findViewById(R.id.indentImg);
		indentImage.setOnClickListener(this);
		issueImage = (ImageView) findViewById(R.id.issueImg);
		issueImage.setOnClickListener(this);
		diffuseImage = (ImageView) findViewById(R.id.diffuseImg);
		diffuseImage.setOnClickListener(this);
		myImage = (ImageView) findViewById(R.id.myImg);
		myImage.setOnClickListener(this);
		
		bottomLayout = (LinearLayout) findViewById(R.id.main_bottom_layout);

		nearbyFragment = new NearbyFragment();
		indentFragment = new IndentFragment();
		issueFragment = new IssueFragment();
		diffuseFragment = new DiffuseFragment();
		myFragment = new MyFragment();
		// All five fragments are added once and afterwards only shown or hidden, so each keeps its
		// views and state across tab switches; nearby starts visible.
		transaction=getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.ll_container,nearbyFragment)
		.add(R.id.ll_container, indentFragment)
		.add(R.id.ll_container, issueFragment)
		.add(R.id.ll_container, diffuseFragment)
		.add(R.id.ll_container, myFragment)
		.hide(diffuseFragment)
		.hide(indentFragment)
		.hide(issueFragment)
		.hide(myFragment)
		.show(nearbyFragment)
		.commit();	
		
		tvnewnotice_tab = (TextView) findViewById(R.id.tv_newsnotice);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onStart() {
		System.out.println("主activity=============onstart");		
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		System.out.println("主activity=============onresume");	
		// Set before the JPush resume call, so push handling sees the activity as foreground.
		isForeground = true;
		JPushInterface.onResume(this);
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		// Cleared on pause, so back keys that arrive while paused go to the system.
		isForeground = false;
		JPushInterface.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case shows one fragment, hides the other four and passes its tab index, 0 to 4, to
		// setBtnColorChange.
		case R.id.nearbyImg:
			getSupportFragmentManager().beginTransaction()
			.show(nearbyFragment)
			.hide(diffuseFragment)
			.hide(indentFragment)
			.hide(issueFragment)
			.hide(myFragment)
			.commit();	
			setBtnColorChange(0);
			break;
		case R.id.indentImg:
			getSupportFragmentManager().beginTransaction()
			.show(indentFragment)
			.hide(diffuseFragment)
			.hide(issueFragment)
			.hide(myFragment)
			.hide(nearbyFragment)
			.commit();	
			// Code 200 is sent to indenthandler after the trip tab's transaction is committed.
			Message indentmessage = new Message();
			indentmessage.what = 200;
			indenthandler.sendMessage(indentmessage);
			setBtnColorChange(1);
			break;
		case R.id.issueImg:
			getSupportFragmentManager().beginTransaction()
			.show(issueFragment)
			.hide(diffuseFragment)
			.hide(indentFragment)
			.hide(myFragment)
			.hide(nearbyFragment)
			.commit();
			// The client is stopped here only once an address exists; nulling it makes myhandler
			// skip its own stop later.
			if(Address!=null && !Address.equals("")) {
				if (locationClient != null && locationClient.isStarted()) {
					locationClient.stop();
					locationClient=null;
				}
			}
			// Code 4 goes to issuehandler.
			Message issuemessage = new Message();
			issuemessage.what = 4;
			issuehandler.sendMessage(issuemessage);
			setBtnColorChange(2);
			break;
		case R.id.diffuseImg:
			getSupportFragmentManager().beginTransaction()
			.show(diffuseFragment)
			.hide(indentFragment)
			.hide(issueFragment)
			.hide(myFragment)
			.hide(nearbyFragment)
			.commit();
			// Code 3 goes to diffusehandler.
			Message message = new Message();
			message.what = 3;
			diffusehandler.sendMessage(message);
			setBtnColorChange(3);
			break;
		case R.id.myImg:
			getSupportFragmentManager().beginTransaction()
			.show(myFragment)
			.hide(diffuseFragment)
			.hide(indentFragment)
			.hide(issueFragment)
			.hide(nearbyFragment)
			.commit();
			setBtnColorChange(4);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Indices 0 to 4 match the tab order in onClick. The chosen tab gets its "2" drawable and the
	 * rest their plain one; any other value changes nothing.
	 */
	public void setBtnColorChange(int clickValue) {
		if(clickValue == 0) {
			nearbyImage.setImageResource(R.drawable.nearby_image2);
			indentImage.setImageResource(R.drawable.indent_image);
			issueImage.setImageResource(R.drawable.issue_image);
			diffuseImage.setImageResource(R.drawable.diffuse_image);
			myImage.setImageResource(R.drawable.my_image);
		}else if(clickValue == 1) {
			nearbyImage.setImageResource(R.drawable.nearby_image);
			indentImage.setImageResource(R.drawable.indent_image2);
			issueImage.setImageResource(R.drawable.issue_image);
			diffuseImage.setImageResource(R.drawable.diffuse_image);
			myImage.setImageResource(R.drawable.my_image);
		}else if(clickValue == 2) {
			nearbyImage.setImageResource(R.drawable.nearby_image);
			indentImage.setImageResource(R.drawable.indent_image);
			issueImage.setImageResource(R.drawable.issue_image2);
			diffuseImage.setImageResource(R.drawable.diffuse_image);
			myImage.setImageResource(R.drawable.my_image);
		}else if(clickValue == 3) {
			nearbyImage.setImageResource(R.drawable.nearby_image);
			indentImage.setImageResource(R.drawable.indent_image);
			issueImage.setImageResource(R.drawable.issue_image);
			diffuseImage.setImageResource(R.drawable.diffuse_image2);
			myImage.setImageResource(R.drawable.my_image);
		}else if(clickValue == 4) {
			nearbyImage.setImageResource(R.drawable.nearby_image);
			indentImage.setImageResource(R.drawable.indent_image);
			issueImage.setImageResource(R.drawable.issue_image);
			diffuseImage.setImageResource(R.drawable.diffuse_image);
			myImage.setImageResource(R.drawable.my_image2);
		}
	}
	
	private void setCostomMsg(String msg){
	}
	
	/**
	 * The reply arrives in handMessage with the same code, USER_GETCITYLIST_CODE.
	 */
	private void initCityList() {
		String citylisturl = UrlConstants.USER_GETCITYLIST_URL;
		Map<String, String> citylistmap = new HashMap<String, String>();
		// The request sends pid "0".
		citylistmap.put("pid", "0");
		requestJson(MainActivity.this, USER_GETCITYLIST_CODE, citylisturl, citylistmap);
	}
	
	@Override
	public void handMessage(Message msg) {
		switch (msg.what) {
		case USER_GETCITYLIST_CODE:
			String citylistjson = msg.getData().getString("USER_GETCITYLIST_CODE");
			// Blank or "[]" replies are not saved, so a previously stored list stays in place.
			if(citylistjson!=null&&!citylistjson.trim().equals("")&&!citylistjson.trim().equals("[]")) {
				SharedPreferencesUtil.saveCityList(this, citylistjson.trim());
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// If the action is not down or the activity is not in the foreground, this case falls
			// through to default and the system handles the key.
			if(event.getAction()==KeyEvent.ACTION_DOWN&&isForeground) {
				// Take a press at 10000 ms, which shows the toast. A second press at 12000 ms is
				// 2000 ms later, under 3000, so it finishes. A second press at 14000 ms would
				// instead restart the window from 14000.
				if(time == 0) {
					time = System.currentTimeMillis();
					ToastUtil.shortToast(this, "再点就退出了");
				}else {
                   long currentTime = System.currentTimeMillis();
                   if(currentTime-time<3*1000) {
                	   finish();
                   }else {
                	   time = currentTime;
                	   ToastUtil.shortToast(this, "再点就退出了");
                   }
				}
				// Consuming the key keeps the system from closing the activity on the first press.
				status = true;
				break;
			}

		default:
			status = super.onKeyDown(keyCode, event);
			break;
		}
		return status;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
}
