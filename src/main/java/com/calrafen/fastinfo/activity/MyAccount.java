/*
 * Shows the account balance and a pull-to-refresh list of balance entries. Each onResume and each
 * pull-down send the stored uid and token to the account URL through requestJson. handMessage then
 * shows "money" as the balance, saves money, money2 and usemoney with SharedPreferencesUtil, and
 * rebuilds the list from the reply's "list" array of time and text pairs. The refresh header is
 * told of success or failure so its spinner can stop. The recharge and withdrawal buttons open
 * other screens.
 */
package com.calrafen.fastinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.Bean.AmountInfoBean;
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.adapter.AmountDetailAdapter;
import com.calrafen.fastinfo.net.APNManager;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;
import com.calrafen.fastinfo.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class MyAccount extends BaseActivity implements View.OnClickListener
{

	private TextView tvtitlename;
	private TextView tvtitleleft;
	private TextView tvbalance;
	private ImageView ivtitleleft;
	private ImageView ivrecharge;
	private ImageView ivapplycash;
	private LinearLayout lltitleleft;
	private ZrcListView zrcListView;
	private SimpleHeader lvHeader;
	private SimpleFooter lvFooter;
	/**
	 * times and texts are parallel lists: index i in both comes from the same array entry, and
	 * AmountDetailAdapter receives them as a pair.
	 */
	private List<String> times;
	private List<String> texts;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myaccount);
		FIApplication.getInstance().addActivity(this);
		findViewById();
		initView();
	}
	
	@Override
	protected void onResume()
	{
		// Fetching here reloads the balance on first show and again when returning from the
		// recharge or withdrawal screens.
		getMyaccount();
		super.onResume();
	}

	private void findViewById()
	{
		tvtitlename = (TextView) findViewById(R.id.tv_title_name);
		tvtitleleft = (TextView) findViewById(R.id.tv_title_left);
		tvbalance = (TextView) findViewById(R.id.tv_myaccount_balance);
		ivtitleleft = (ImageView) findViewById(R.id.iv_title_left);
		ivrecharge = (ImageView) findViewById(R.id.iv_myaccount_recharge);
		ivapplycash = (ImageView) findViewById(R.id.iv_myaccount_applycash);
		lltitleleft = (LinearLayout) findViewById(R.id.ll_title_left);
		zrcListView = (ZrcListView) findViewById(R.id.zlv_accountdetails);
	}

	private void initView()
	{
		tvtitlename.setText("我的账户");
		tvtitleleft.setText("返回");
		ivtitleleft.setImageResource(R.drawable.arrow_left);
		lltitleleft.setOnClickListener(this);
		ivrecharge.setOnClickListener(this);
		ivapplycash.setOnClickListener(this);
		
		// 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
		lvHeader = new SimpleHeader(this);
		lvHeader.setCircleColor(0xff33bbee);
		lvHeader.setTextColor(0xff0066aa);
		zrcListView.setHeadable(lvHeader);
		lvFooter = new SimpleFooter(this);
		lvFooter.setCircleColor(0xff33bbee);
		zrcListView.setFootable(lvFooter);

		// 设置下拉刷新监听和加载更多监听
		zrcListView.setOnRefreshStartListener(new ZrcListView.OnStartListener()
		{
			@Override
			public void onStart()
			{
				// The header stays in its refreshing state until handMessage calls
				// setRefreshSuccess or setRefreshFail.
				if(APNManager.isNetworkConnected(MyAccount.this))
				{
					//重新请求数据
					getMyaccount();
				}
				else
				{
					ToastUtil.shortToast(MyAccount.this, "无网络连接");
					// Offline pulls end the refresh as failed so the header does not keep
					// spinning.
					zrcListView.setRefreshFail();
				}

			}
		});

		zrcListView.startLoadMore(); // 开启自动加载更多
		zrcListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener()
		{
			@Override
			public void onStart()
			{
				// Both branches only re-arm load-more and request no further data; the offline
				// branch also shows a toast.
				if(APNManager.isNetworkConnected(MyAccount.this))
				{
					zrcListView.startLoadMore(); // 开启自动加载更多
				}
				else
				{
					ToastUtil.shortToast(MyAccount.this, "无网络连接");
					zrcListView.startLoadMore(); // 开启自动加载更多
				}
			}
		});
	}
	
	private void getMyaccount()
	{
		String getmyaccounturl = UrlConstants.USER_MYACCOUNT_URL;
		Map<String, String> myaccountmap = new HashMap<String, String>();
		// Relies on the bean that LoginActivity stores after a successful login, which supplies
		// uid and token.
		myaccountmap.put("uid", SharedPreferencesUtil.getUserInfo(this).getUid());
		myaccountmap.put("token", SharedPreferencesUtil.getUserInfo(this).getToken());
		requestJson(MyAccount.this, USER_MYACCOUNT_CODE,
				getmyaccounturl, myaccountmap);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.iv_myaccount_recharge:
			Intent rechargeintent = new Intent(MyAccount.this,WXPayEntryActivity.class);
			startActivity(rechargeintent);
			break;
		case R.id.iv_myaccount_applycash:
			Intent getcashintent = new Intent(MyAccount.this,MyAccountApply.class);
			startActivity(getcashintent);
			break;
		default:
			break;
		}

	}

	@Override
	public void handMessage(Message msg)
	{
		switch (msg.what)
		{
		case USER_MYACCOUNT_CODE:
			String myaccountjson = msg.getData().getString(
					"USER_MYACCOUNT_CODE");
			// An empty reply changes nothing on screen.
			if (myaccountjson != null && !"".equals(myaccountjson))
			{
				System.out.println("我的账户返回的数据" + myaccountjson);
				String money = JsonUtil.getStrValue(myaccountjson, "money");
				String money2 = JsonUtil.getStrValue(myaccountjson, "money2");
				String usemoney = JsonUtil.getStrValue(myaccountjson, "usemoney");
				// Only "money" is displayed; money2 and usemoney are just saved with it.
				tvbalance.setText("￥"+money);
				AmountInfoBean amountInfoBean = new AmountInfoBean();
				amountInfoBean.setMoney(money);
				amountInfoBean.setMoney2(money2);
				amountInfoBean.setUsemoney(usemoney);
				SharedPreferencesUtil.saveAmountInfo(MyAccount.this, amountInfoBean);
				//获取list数组
				JSONArray amountdetail;
				
				try
				{
					// A missing or malformed "list" makes this constructor throw into the catch
					// below, but the balance text and saved amounts above are already updated by
					// then.
					amountdetail = new JSONArray(JsonUtil.getStrValue(
							myaccountjson, "list"));
					//每次刷新时清除旧的数据
					times = new ArrayList<String>();
					texts = new ArrayList<String>();
					for (int i = 0; i < amountdetail.length(); i++)
					{
						times.add(amountdetail.getJSONObject(i).getString("time"));
						texts.add(amountdetail.getJSONObject(i).getString("text"));
					}
					// A new adapter is set on each reply instead of updating the old one.
					zrcListView.setAdapter(new AmountDetailAdapter(this,times,texts));
					zrcListView.setRefreshSuccess();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// On a JSON error the header reports failure and the previously set adapter
					// stays visible.
					zrcListView.setRefreshFail();
				}
			}
			break;
		default:
			break;
		}

	}

}
