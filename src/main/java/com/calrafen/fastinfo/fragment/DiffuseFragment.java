/*
 * Shows two pull-to-refresh lists, company updates and success cases, as pages of a
 * ViewPagerIndicatorView, and opens detail screens on item taps. Every load goes through
 * companyjosn or successfuljosn, then requestJson, which tags the request with a code. When the
 * reply arrives, the tag is copied into mTag and getNetString switches on it to pick which list to
 * fill and whether to replace or extend it. The network location listener keeps longitude and
 * latitude current so they can be sent with success-case requests and passed to case detail
 * screens.
 */
package com.calrafen.fastinfo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrafen.fastinfo.Bean.CaseBean;
import com.calrafen.fastinfo.Bean.DiffuseCompanyBean;
import com.calrafen.fastinfo.MainActivity;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.CompanyDetailsActivity;
import com.calrafen.fastinfo.activity.DetailPersonInfo;
import com.calrafen.fastinfo.activity.DetailSerachPersonActivity;
import com.calrafen.fastinfo.adapter.CaseAdapter;
import com.calrafen.fastinfo.adapter.DiffuseCompanyAdapter;
import com.calrafen.fastinfo.net.JsonGetCallback;
import com.calrafen.fastinfo.net.MyAsyncTask;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.DiffuseFragmentUitl;
import com.calrafen.fastinfo.util.LogUtil;
import com.calrafen.fastinfo.view.ViewPagerIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 * Acts as the JsonGetCallback for every request it starts, with the shared mTag field telling
 * getNetString which request a reply belongs to.
 */
@SuppressLint("HandlerLeak")
public class DiffuseFragment extends Fragment implements JsonGetCallback {
	
	private View view;
	private ViewPagerIndicatorView viewPagerIndicatorView;
	/**
	 * Maps each tab title to its inflated page view. A LinkedHashMap iterates in put order, so the
	 * company page comes first and the case page second, which matches onPageSelected treating
	 * position 1 as the case page.
	 */
	private Map<String, View> map;
	private ZrcListView company_list;
	private ZrcListView successful_list;
	private DiffuseCompanyAdapter company_adapter;
	private CaseAdapter successful_adapter;
	private List<DiffuseCompanyBean> company_lists = new ArrayList<DiffuseCompanyBean>(); //存储动态数据集合
	private List<CaseBean> successful_lists = new ArrayList<CaseBean>();//存储成功案例数据集合
	/**
	 * Codes without REFRESH in the name ask for page 1 and replace the list contents. REFRESH
	 * codes are sent by the load-more listeners for the next page and keep the existing adapter
	 * binding.
	 */
	public static final int DIFFUSE_COMPANY_CODE = 10107;             //公司动态动态
	public static  final int DIFFUSE_COMPANY_DITAILS_CODE = 10108;  //公司动态详情
	public static final int REFRESH_DIFFUSE_COMPANY_CODE = 78107;     //动态刷新
	public static final int DIFFUSE_SUCCESSFUL_CODE = 10109;          //成功案例
	public static final int REFRESH_DIFFUSE_SUCCESSFUL_CODE = 88109;  //成功案例刷新
	public static final int DIFFUSE_SUCCESSFUL_DITAILS_CODE = 10110; //成功案例详情
	/**
	 * Holds the code of the reply currently being handled; it is overwritten by each reply before
	 * getNetString reads it.
	 */
	public  int mTag = 0;                                              //任务码
	/**
	 * Both are 0.0 until the first network fix arrives, so early case requests and clicks carry
	 * 0.0 coordinates.
	 */
	private double longitude, latitude;								   //用户经纬度位置
	/**
	 * Kept so onDestroyView can unregister the same listener object that initLocation registered.
	 */
	private LocationListener locationListener;
	/**
	 * The success-case tab auto-loads only on its first selection in this fragment.
	 */
	public  int FIRST_CODE = 0;							       //视图控制第一次进入成功案例标记


	/**
	 * findViewById must run before initView, because initView uses the lists and adapters it
	 * creates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_diffuse_layout, null);
		viewPagerIndicatorView = (ViewPagerIndicatorView) view.findViewById(R.id.viewpager_indicator_view);
		map = new LinkedHashMap<String, View>();
		findViewById();
		initView();
		initLocation();//获取用户位置
		// Replaces the static handler on MainActivity each time the view is built. Message code 3
		// reloads company page 1, and every other code is ignored.
		MainActivity.diffusehandler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				  switch (msg.what) {
					case 3:
						companyjosn("1",DIFFUSE_COMPANY_CODE);//API接口跟新
						break;
					default:
						break;
					  }
				  super.handleMessage(msg);
			};};
		return view;
	}

	public void initView() {
		// 设置全局的Header构建器
		SimpleHeader header = new SimpleHeader(getActivity());
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		// The same header and footer instances are given to both lists.
		company_list.setHeadable(header);
		successful_list.setHeadable(header);
		
		// 设置全局的Footer构建器
		SimpleFooter footer = new SimpleFooter(getActivity());
		footer.setCircleColor(0xff33bbee);
		company_list.setFootable(footer);
		successful_list.setFootable(footer);
		
		// 设置列表项出现动画
		company_list.setItemAnimForTopIn(R.anim.topitem_in);
		successful_list.setItemAnimForTopIn(R.anim.topitem_in);
		
			//公司动态刷新数据
			company_list.startLoadMore();
			// Derives the next page from how many items the adapter holds, at 10 per page. For
			// example, 20 items gives (20+9)/10+1 = 3, while 25 items gives (25+9)/10+1 = 4.
			company_list.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
				
				@Override
				public void onStart() {
					//获取下一页数据
					companyjosn(String.valueOf((company_adapter.getCount()+9)/10+1),REFRESH_DIFFUSE_COMPANY_CODE);//API接口刷新
										
				}
			});
			
			
			// Pull-down uses page 1 with the non-refresh code, so the reply replaces the list and
			// rebinds the adapter.
			company_list.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
				
				@Override
				public void onStart() {
					companyjosn("1",DIFFUSE_COMPANY_CODE);//API接口刷新					
				}
			});
			
			
			  // Company details receive the id nested inside a Bundle stored under the key
			  // "bundle" (see tempActivity), unlike case details, which get their keys at the top
			  // level of the extras.
			  company_list.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
					
					@Override
					public void onItemClick(ZrcListView parent, View view, int position,
							long id) {
						Bundle company_bundel = new Bundle();
						DiffuseCompanyBean bean = (DiffuseCompanyBean) company_adapter.getItem(position);
						int companyId = bean.getCompanyId();
						company_bundel.putString("id", String.valueOf(companyId));
						tempActivity(CompanyDetailsActivity.class, company_bundel);
					}
				});
		
		
		//成功案例刷新数据
		successful_list.startLoadMore();
		// Uses the same paging rule as the company list but at 20 per page. For example, 40 items
		// gives (40+19)/20+1 = 3.
		successful_list.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			
			@Override
			public void onStart() {
				//获取下一页数据
				successfuljosn(String.valueOf((successful_adapter.getCount()+19)/20+1),REFRESH_DIFFUSE_SUCCESSFUL_CODE);//API接口刷新
				
			}
		});
		
		
		successful_list.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			
			@Override
			public void onStart() {
				//获取刷新数据
				successfuljosn("1",DIFFUSE_SUCCESSFUL_CODE);//API接口刷新
			}
		});
		
		successful_list.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			
			@Override
			public void onItemClick(ZrcListView parent, View view, int position,
					long id) {
				Bundle mBundle=new Bundle();
				
				CaseBean ItemClickBean=new CaseBean();
				ItemClickBean = (CaseBean) successful_adapter.getItem(position);
				
			    mBundle.putString("id",ItemClickBean.getId());
			    mBundle.putBoolean("what?", true);
			    mBundle.putDouble("keywordlat", latitude);
				mBundle.putDouble("keywordlng", longitude);
			    // A type of "1" opens DetailPersonInfo, and any other value opens
			    // DetailSerachPersonActivity; both receive the same extras.
			    if(ItemClickBean.getType().equals("1")){//判断进入哪个界面
			    	   Intent intent=new Intent();
					   intent.setClass(getActivity(),DetailPersonInfo.class);//个人详情
					   intent.putExtras(mBundle);
					   startActivity(intent);
			    }else{
			    	  Intent intent=new Intent();
					  intent.setClass(getActivity(),DetailSerachPersonActivity.class);//人脉
					  intent.putExtras(mBundle);
					  startActivity(intent);
			    }
			}
			
			
		});
		

	}

	/**
	 * Inflates both pages, registers them with the indicator, looks up the two lists and wraps the
	 * backing lists in adapters.
	 */
	public void findViewById() {
		map.put("公司动态", LayoutInflater.from(getActivity()).inflate(R.layout.diffuse_company_list, null));
		map.put("成功案例", LayoutInflater.from(getActivity()).inflate(R.layout.diffuse_successful_list, null));
		viewPagerIndicatorView.setupLayout(map);
		company_list = (ZrcListView) map.get("公司动态").findViewById(R.id.diffuse_company_list);
		successful_list = (ZrcListView) map.get("成功案例").findViewById(R.id.diffuse_successful_list);
	    company_adapter=new DiffuseCompanyAdapter(getActivity(), company_lists);
	    successful_adapter = new CaseAdapter(getActivity(), successful_lists);	
	    
	    viewPagerIndicatorView.PageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab strip in step when the page changes by swiping.
				viewPagerIndicatorView.tabIndicatorView.setCurrentTab(position, false);
				switch (position) {
				case 0:					
					Log.e("那个页面", "0");
					break;
				case 1://第二个界面  初始化 执行刷新数据
					// After the first selection, later visits to this tab load nothing
					// automatically; pull-down still reloads.
					if(FIRST_CODE==0)
				   { 
					   successfuljosn("1",DIFFUSE_SUCCESSFUL_CODE);//API接口刷新
					  FIRST_CODE++;}
					   break;

				default:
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
	
	
	/**
	 * A null bundle starts the activity with no extra at all.
	 */
	public void tempActivity(Class activity, Bundle bundle) {
		Intent intent = new Intent(getActivity(), activity);
		if (bundle != null) {
			intent.putExtra("bundle", bundle);
		}
		startActivity(intent);
	}

	   /**
	    * The tag is captured in a final local so each reply restores the code of its own request,
	    * even when company and case requests overlap.
	    */
	   public void requestJson(Context context, int tag, String url, Map<String, ? extends Object> map){
		   
		   // Each reply sets the tag of its own request just before getNetString parses it.
		   final int id = tag;
		   MyAsyncTask task = new MyAsyncTask(getActivity(), new JsonGetCallback() {
			   @Override
			   public void getNetString(String json) {
				   mTag = id;
				   DiffuseFragment.this.getNetString(json);
			   }
		   });
		   // The url and parameter map are passed to the task in that order.
		   task.execute(url, map);
		   
	   }
	   
	   
	   //获取用户经纬度函数
	   private void initLocation() {
			// Registers a network-provider listener and keeps a reference to it in
			// locationListener.
			LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			// 通过网络定位监听位置经纬度：最短间隔15秒，最小距离50米
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15000, 50, locationListener = new LocationListener() {
				// 位置改变的时候调用
				public void onLocationChanged(Location location) {
					System.out.println("位置有变化from---network");
					// 经度
					longitude = location.getLongitude();
					// 纬度
					latitude = location.getLatitude();
					
				}

				// 状态改变的时候调用
				public void onStatusChanged(String provider, int status, Bundle extras) {

				}

				// 位置提供者可用的时候调用
				public void onProviderEnabled(String provider) {

				}

				// 位置提供者不可用的时候调用
				public void onProviderDisabled(String provider) {

				}
			});

		}

	   /**
	    * Unregisters the listener added in initLocation; because onCreateView registers a fresh
	    * one each time, this keeps them paired per view.
	    */
	   @Override
	   public void onDestroyView() {
		   super.onDestroyView();
		   ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	   }

	    //公司动态API接口
	    public void companyjosn(String page,int code){
	    	Log.e("执行请求了吗？？？", "companyjosn()");
	    	String vvcurl=UrlConstants.DIFFUSE_COMPANY_URL;
	    	Map<String,String> companycmap = new HashMap<String,String>();
	    	// The page size of 10 must match the divisor in the company load-more formula.
	    	companycmap.put("limit", "10");
	    	companycmap.put("page", page);
	    	requestJson(getActivity(),code,vvcurl,companycmap);
		}
	    
	  //成功案例API接口
	    public void successfuljosn(String page,int code){
	    	Log.e("执行请求了吗？？？", "successfuljosn()"+longitude+"--"+latitude);
	    	String successfulurl=UrlConstants.DIFFUSE_SUCCESSFUL_URL;
	    	Map<String,String> successfulmap = new HashMap<String,String>();
	    	// The page size of 20 must match the divisor in the case load-more formula.
	    	successfulmap.put("limit", "20");
	    	successfulmap.put("page", page);
	    	// Sends whatever the listener last stored, which is 0.0 before any fix.
	    	successfulmap.put("lat", String.valueOf(latitude));
	    	successfulmap.put("lng", String.valueOf(longitude));
	    	requestJson(getActivity(),code,successfulurl,successfulmap);
	    }
	    
	    //数据回调函数
		@Override
		public void getNetString(String json) {
			 // Covers both null and empty replies. The list of the failed request stops its spinner.
			 if (TextUtils.isEmpty(json)){
				 // Failure is routed by tag: either success-case code stops the case list, and any
				 // other tag stops the company list.
				 LogUtil.e("返回数据","ERROR"+json);
				 (mTag == DIFFUSE_SUCCESSFUL_CODE || mTag == REFRESH_DIFFUSE_SUCCESSFUL_CODE ? successful_list : company_list).setRefreshFail("加载失败");
			 }
			 else
				 switch (mTag) {
				// A first-page reply replaces the data, then setAdapter rebinds the list.
				// startLoadMore re-enables the footer so paging can continue.
				case DIFFUSE_COMPANY_CODE:     //公司动态数据
					List<DiffuseCompanyBean> company_lists = DiffuseFragmentUitl.parserCompany(json);
					company_adapter.RefreshListView(company_lists);
					company_list.setAdapter(company_adapter);
					company_list.setRefreshSuccess("加载成功"); // 刷新成功（动画停止）
					company_list.startLoadMore();
					LogUtil.e("返回数据","公司动态界面的数据 ====== "+json);
					break;
				// A next-page reply goes to updateListView instead of RefreshListView, and the
				// adapter is not rebound.
				case REFRESH_DIFFUSE_COMPANY_CODE://动态界面刷新
					List<DiffuseCompanyBean> company_refresh = DiffuseFragmentUitl.parserCompany(json);
					company_adapter.updateListView(company_refresh);
					company_list.setRefreshSuccess("加载成功"); // 刷新成功（动画停止）
					company_list.startLoadMore();
					LogUtil.e("返回数据","公司动态界面的数据 ====== "+json);
					break;
				case DIFFUSE_SUCCESSFUL_CODE://成功案例数据
					List<CaseBean> successful_lists = DiffuseFragmentUitl.parserSuccessful(json);
					successful_adapter.RefreshListView(successful_lists);
					successful_list.setAdapter(successful_adapter);
					successful_list.setRefreshSuccess("加载成功"); // 刷新成功（动画停止）
					successful_list.startLoadMore();
					LogUtil.e("返回数据","成功案例数据----"+json);
					break;
				case REFRESH_DIFFUSE_SUCCESSFUL_CODE://成功案例刷新
					List<CaseBean> successful_refresh = DiffuseFragmentUitl.parserSuccessful(json);
					successful_adapter.updateListView(successful_refresh);
					successful_list.setRefreshSuccess("加载成功"); // 刷新成功（动画停止）
					successful_list.startLoadMore();
					LogUtil.e("返回数据","成功案例数据----"+json);
					break;
				
				// Replies tagged 123456 are only logged.
				case 123456://上传实验数据

					LogUtil.e("返回数据","实验数据---"+json);
					break;
				default:
					break;
				}	
		}
}
