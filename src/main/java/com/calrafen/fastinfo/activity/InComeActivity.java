/*
 * Shows the user's income in two tabs, incoming (type 1) and outgoing (type 2), each a
 * pinned-header list inside a two-page ViewPager. onCreate inflates the pages, binds empty lists
 * to the two sectioned adapters, then sends two requests with the same request code. Both replies
 * arrive in handMessage, which parses month groups with their daily entries, sorts each group into
 * the in or out list by its type field, and refreshes both adapters. Tab clicks and page swipes
 * run the same highlight logic, so the coloured tab and underline follow the visible page.
 */
package com.calrafen.fastinfo.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.Bean.InComeDetailBean;
import com.calrafen.fastinfo.Bean.IncomeBean;
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.adapter.MyPagerAdapter;
import com.calrafen.fastinfo.adapter.MySectionedAdapterIn;
import com.calrafen.fastinfo.adapter.MySectionedAdapterOut;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InComeActivity extends BaseActivity implements OnClickListener,OnPageChangeListener{
	private TextView tvin,tvout,tvtitlename,tvtitleleft;
	private LinearLayout lltitleleft;
	private RelativeLayout llin,llout;
	private PinnedHeaderListView phlv_in,phlv_out;
	private View view_in,view_out;
	private View vin,vout;
	private ViewPager vp;
	private ImageView ivtitleleft;
	
	/**
	 * These lists are handed to the adapters in initView and are filled in place later, so they
	 * must not be reassigned or the adapters would keep showing the old lists.
	 */
	private List<IncomeBean> incomeBeansin;
	private List<IncomeBean> incomeBeansout;
	private MySectionedAdapterIn mySectionedAdapterin;
	private MySectionedAdapterOut mySectionedAdapterOut;
	private List<View> views;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_income);
		FIApplication.getInstance().addActivity(this);
		findViewById();
		initView();
		// Both calls use USER_INCOME_CODE, so their replies are told apart only by each group's
		// "type" field in handMessage, not by the request.
		getIn();
		getOut();
	}
	
	private void findViewById() {
		view_in = LayoutInflater.from(this).inflate(R.layout.myin, null);
		view_out = LayoutInflater.from(this).inflate(R.layout.myout, null);
		phlv_in = (PinnedHeaderListView) view_in.findViewById(R.id.phlv_myincome_in);
		phlv_out = (PinnedHeaderListView) view_out.findViewById(R.id.phlv_myincome_out);
		tvin = (TextView) findViewById(R.id.tv_myincome_in);
    	tvout = (TextView) findViewById(R.id.tv_myincome_out);
    	tvtitlename = (TextView) findViewById(R.id.tv_title_name);
    	tvtitleleft = (TextView) findViewById(R.id.tv_title_left);
    	ivtitleleft = (ImageView) findViewById(R.id.iv_title_left);
    	vin = findViewById(R.id.v_myincome_in);
    	vout = findViewById(R.id.v_myincome_out);
    	lltitleleft = (LinearLayout) findViewById(R.id.ll_title_left);
    	vp = (ViewPager) findViewById(R.id.vp_myincome);
    	llin = (RelativeLayout) findViewById(R.id.rl_myincome_in);
    	llout = (RelativeLayout) findViewById(R.id.rl_myincome_out);
	}
	private void initView() {
		views = new ArrayList<View>();
		views.add(view_in);
		views.add(view_out);
		
		
		tvtitlename.setText("我的收益");
		tvtitleleft.setText("返回");
		ivtitleleft.setImageResource(R.drawable.arrow_left);
		lltitleleft.setOnClickListener(this);
		vp.setAdapter(new MyPagerAdapter(views));
		vp.setOnPageChangeListener(this);
		vp.setCurrentItem(0);
		tvin.setTextColor(getResources().getColor(
				R.color.activity_title_color));
		vin.setBackgroundResource(R.color.activity_title_color);
		llin.setOnClickListener(this);
		llout.setOnClickListener(this);

		incomeBeansin = new ArrayList<IncomeBean>();
		incomeBeansout = new ArrayList<IncomeBean>();
		mySectionedAdapterin = new MySectionedAdapterIn(incomeBeansin);
		mySectionedAdapterOut = new MySectionedAdapterOut(incomeBeansout);
		phlv_in.setAdapter(mySectionedAdapterin);
		phlv_out.setAdapter(mySectionedAdapterOut);
		
	}
	
	/**
	 * Asks for page 1 with limit 1000, so one request is meant to return the whole history; only
	 * entries beyond the first 1000 would be missed.
	 */
	private void getIn() {
		System.out.println("孙大夫看赛反复辣椒粉拉三飞龙剑法森讲啊塞饭阿森");
		/*
		 *   uid//用户id
             limit//传多少
             page//第几页
             type//1进账 2出账
             token//token
		 */
		String getinurl = UrlConstants.USER_INCOME_URL;
		Map<String,String> getinmap = new HashMap<String,String>();
		// The user info is read twice, once for uid and once for token, so both come from the
		// stored login.
		getinmap.put("uid", SharedPreferencesUtil.getUserInfo(this).getUid());
		getinmap.put("limit", "1000");
		getinmap.put("page", "1");
		getinmap.put("token", SharedPreferencesUtil.getUserInfo(this).getToken());
		getinmap.put("type", "1");
		requestJson(this, USER_INCOME_CODE, true, getinurl, getinmap);
	}
	/**
	 * Same request as getIn except type "2", which selects outgoing entries.
	 */
	private void getOut() {
		String getouturl = UrlConstants.USER_INCOME_URL;  //我的收益
		Map<String,String> getoutmap = new HashMap<String,String>();
		getoutmap.put("uid", SharedPreferencesUtil.getUserInfo(this).getUid());
		getoutmap.put("limit", "1000");
		getoutmap.put("page", "1");
		getoutmap.put("token", SharedPreferencesUtil.getUserInfo(this).getToken());
		getoutmap.put("type", "2");
		requestJson(this, USER_INCOME_CODE, true, getouturl, getoutmap);
		
	}
	/**
	 * Each tab only repaints and switches when it is not already the current page, so tapping the
	 * active tab does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_myincome_in:
			if(vp.getCurrentItem()!=0)
			{
				tvin.setTextColor(getResources().getColor(
						R.color.activity_title_color));
				vin.setBackgroundResource(R.color.activity_title_color);
				tvout.setTextColor(getResources().getColor(R.color.black));
				vout.setBackgroundResource(R.color.white);
				vp.setCurrentItem(0);
			}
			break;
		case R.id.rl_myincome_out:
			if(vp.getCurrentItem()!=1)
			{
				tvin.setTextColor(getResources().getColor(R.color.black));
				vin.setBackgroundResource(R.color.white);
				tvout.setTextColor(getResources().getColor(
						R.color.activity_title_color));
				vout.setBackgroundResource(R.color.activity_title_color);
				vp.setCurrentItem(1);
			}
			break;
		case R.id.ll_title_left:
			finish();
		default:
			break;
		}
	}
	
	@Override
	public void handMessage(Message msg) {
		switch (msg.what) {
		case USER_INCOME_CODE:
			String getincomejson = msg.getData().getString("USER_INCOME_CODE");
			// A null or empty reply leaves both lists untouched and skips the adapter refresh.
			if (getincomejson != null && !"".equals(getincomejson)) {
				System.out.println("获取我的收益的数据======="+getincomejson);
				try {
					JSONArray incomejsonArray = new JSONArray(getincomejson);
					for(int i = 0;i<incomejsonArray.length();i++){
						JSONObject incomeJsonObject = incomejsonArray.getJSONObject(i);
						IncomeBean incomeBean = new IncomeBean();
						List<InComeDetailBean> inComeDetailBeans = new ArrayList<InComeDetailBean>();
						JSONArray incomedetailbeans = incomeJsonObject.getJSONArray("list");
						for(int j = 0;j<incomedetailbeans.length();j++){
							InComeDetailBean inComeDetailBean = new InComeDetailBean();
							inComeDetailBean.setDay(incomedetailbeans.getJSONObject(j).getString("data"));
							inComeDetailBean.setMoney(incomedetailbeans.getJSONObject(j).getString("money"));
							// Duplicate checks use contains, so whether a repeated day or month is
							// dropped depends on how the bean classes define equals.
							if(!inComeDetailBeans.contains(inComeDetailBean)){
								inComeDetailBeans.add(inComeDetailBean);
							}
						}
						incomeBean.setMonth(incomeJsonObject.getString("date"));
						incomeBean.setType(incomeJsonObject.getString("type"));
						incomeBean.setIcdbs(inComeDetailBeans);
						// A group whose type is neither "1" nor "2" is parsed but added to neither
						// list.
						if(incomeJsonObject.getString("type").equals("1")){
							if(!incomeBeansin.contains(incomeBean)){
								incomeBeansin.add(incomeBean);
							}
						}
						if(incomeJsonObject.getString("type").equals("2")){
							if(!incomeBeansout.contains(incomeBean)){
								incomeBeansout.add(incomeBean);
							}
						}
						
					}
					// Both adapters are refreshed on every reply, because one reply can hold
					// groups for either tab.
					mySectionedAdapterin.notifyDataSetChanged();
					mySectionedAdapterOut.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	//viewPager页面改变事件
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		switch (arg0) {
		case 0:
			System.out.println("孙大夫看赛反复辣椒粉拉三飞龙剑法森讲啊塞饭阿森");
			tvin.setTextColor(getResources().getColor(
					R.color.activity_title_color));
			vin.setBackgroundResource(R.color.activity_title_color);
			tvout.setTextColor(getResources().getColor(R.color.black));
			vout.setBackgroundResource(R.color.white);
			break;
		case 1:
			tvin.setTextColor(getResources().getColor(R.color.black));
			vin.setBackgroundResource(R.color.white);
			tvout.setTextColor(getResources().getColor(
					R.color.activity_title_color));
			vout.setBackgroundResource(R.color.activity_title_color);
			break;
		default:
			break;
		}
	}
	//viewPager页面改变事件 end
}
