/*
 * Shows a recharge form. The two payment checkboxes are kept mutually exclusive by setting both
 * boxes on every click. On confirm, the uid, token and amount are sent through the base class's
 * requestJson to one of two routes. The answer arrives in handMessage, keyed by request code. A
 * non-empty answer replaces the whole content view with the result layout, binds the shared title
 * bar again, and shows either the balance or the server's message, depending on the code field.
 */
package com.calrafen.fastinfo.wxapi;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户充值：输入金额，选择支付宝或微信支付（两个选项互斥），向服务器发起支付请求，结果显示在pay_result页面。
 * 是否到账以服务器的回答为准，不接入支付SDK。
 */
public class WXPayEntryActivity extends BaseActivity implements OnClickListener {

	private LinearLayout lltitleleft;

	private TextView tvtitleleft, tvtitlename;

	private ImageView ivtitleleft, ivrechargeok;

	private EditText etmoney;

	private CheckBox cbzhifubao, cbweixinzhifu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_account_recharge);
		FIApplication.getInstance().addActivity(this);

		// The title views must be bound before initView sets their text and the back handler.
		findViewById();
		initView("账户充值");
		ivrechargeok = (ImageView) findViewById(R.id.iv_recharge_ok);
		etmoney = (EditText) findViewById(R.id.edit_money);
		cbzhifubao = (CheckBox) findViewById(R.id.cb_zhifubao_recharge);
		cbweixinzhifu = (CheckBox) findViewById(R.id.cb_weixinzhifu_recharge);
		// The zhifubao box starts checked, so confirming without touching either box sends type 1.
		cbzhifubao.setChecked(true);
		cbweixinzhifu.setChecked(false);
		cbzhifubao.setOnClickListener(this);
		cbweixinzhifu.setOnClickListener(this);
		ivrechargeok.setOnClickListener(this);
	}

	// 标题栏，充值页面和结果页面共用
	private void findViewById() {
		lltitleleft = (LinearLayout) findViewById(R.id.ll_title_left);
		tvtitleleft = (TextView) findViewById(R.id.tv_title_left);
		tvtitlename = (TextView) findViewById(R.id.tv_title_name);
		ivtitleleft = (ImageView) findViewById(R.id.iv_title_left);
	}

	private void initView(String title) {
		tvtitlename.setText(title);
		tvtitleleft.setText("返回");
		ivtitleleft.setImageResource(R.drawable.arrow_left);
		lltitleleft.setOnClickListener(this);
	}

	/**
	 * 充值，type=1支付宝，type=2微信
	 */
	private void recharge(String money, int type) {
		Map<String, String> rechargemap = new HashMap<String, String>();
		// This needs a saved user, because both the uid and the token are read from what
		// getUserInfo returns.
		rechargemap.put("uid", SharedPreferencesUtil.getUserInfo(this).getUid());
		rechargemap.put("token", SharedPreferencesUtil.getUserInfo(this).getToken());
		rechargemap.put("money", money);
		if (type == 1) {
			requestJson(this, USER_ZHIFUBAO_CODE, true, UrlConstants.USER_ZHIFUBAO_URL, rechargemap);
		} else {
			requestJson(this, USER_WEIXINZHIFU_CODE, true, UrlConstants.USER_WEIXINZHIFU_URL, rechargemap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.cb_zhifubao_recharge:
			cbzhifubao.setChecked(true);
			cbweixinzhifu.setChecked(false);
			break;
		case R.id.cb_weixinzhifu_recharge:
			cbweixinzhifu.setChecked(true);
			cbzhifubao.setChecked(false);
			break;
		case R.id.iv_recharge_ok:
			String money = etmoney.getText().toString().trim();
			// Only an empty amount after trimming is refused; any other text is sent exactly as
			// typed.
			if ("".equals(money)) {
				ToastUtil.shortToast(this, "请输入充值金额");
				return;
			}
			// Type 2 is chosen whenever the zhifubao box is unchecked.
			recharge(money, cbzhifubao.isChecked() ? 1 : 2);
			break;
		}
	}

	@Override
	public void handMessage(Message msg) {
		String payjson = null;
		if (msg.what == USER_ZHIFUBAO_CODE) {
			// Each answer is read from the message bundle under a key spelled the same as its
			// request code.
			payjson = msg.getData().getString("USER_ZHIFUBAO_CODE");
		}
		if (msg.what == USER_WEIXINZHIFU_CODE) {
			payjson = msg.getData().getString("USER_WEIXINZHIFU_CODE");
		}
		// A message with any other what value leaves payjson null and also ends in this toast.
		if (payjson == null || "".equals(payjson)) {
			ToastUtil.shortToast(this, "服务器返回数据异常");
			return;
		}
		// 显示支付结果
		setContentView(R.layout.pay_result);
		// After setContentView the old title views are gone, so they are looked up again in the
		// new layout and initView attaches the back handler afresh.
		findViewById();
		initView("充值结果");
		TextView tvresult = (TextView) findViewById(R.id.tv_wxresult);
		// Only code 1 counts as success; any other value shows the message field.
		if (JsonUtil.getIntValue(payjson, "code") == 1) {
			tvresult.setText("充值成功，账户余额￥" + JsonUtil.getStrValue(payjson, "money"));
		} else {
			tvresult.setText("充值失败：" + JsonUtil.getStrValue(payjson, "message"));
		}
	}
}
