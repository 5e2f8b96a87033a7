/*
 * Shows the user's stored balances and submits a withdrawal request in one of two modes. The mode
 * is picked by a pair of checkboxes that act as radio buttons and swap which input panel is
 * visible. onCreate binds the views and selects Alipay mode. Tapping the apply image runs
 * onClick's checks on authentication status, amount and the mode's own fields, then extractionCash
 * sends the request. handMessage receives the reply under USER_EXTRACTION_CODE and either closes
 * the screen or shows the server's message.
 */
package com.calrafen.fastinfo.activity;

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
 * 账户提现申请，此页面分为两种模式，一种为银行卡提现，另一种为支付宝提现
 * 
 */
public class MyAccountApply extends BaseActivity implements OnClickListener {

	private LinearLayout lltitleleft, llzhifubao, llyinhangka;

	private TextView tvtitleleft, tvtitlename, tvcurrentbalance,
			tvavailablebalance, tvfreezedmoney;

	private EditText etzhifubaozhanghu, etkaha, etkaihuhang,
			etamountofmoney, etchikarenxingming;

	private CheckBox cbzhifubao, cbyinhangka;

	private ImageView ivtitleleft, ivapply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myaccountapply);

		FIApplication.getInstance().addActivity(this);

		// initView dereferences every field bound here, so binding must run first.
		findViewById();
		initView();
	}

	private void findViewById() {
		tvtitlename = (TextView) findViewById(R.id.tv_title_name);
		tvtitleleft = (TextView) findViewById(R.id.tv_title_left);
		tvcurrentbalance = (TextView) findViewById(R.id.tv_extractioncash_currentbalance);
		tvavailablebalance = (TextView) findViewById(R.id.tv_extractioncash_availablebalance);
		ivtitleleft = (ImageView) findViewById(R.id.iv_title_left);
		ivapply = (ImageView) findViewById(R.id.iv_extractioncash_apply);
		lltitleleft = (LinearLayout) findViewById(R.id.ll_title_left);
		etamountofmoney = (EditText) findViewById(R.id.et_extractioncash);
		cbyinhangka = (CheckBox) findViewById(R.id.cb_yinhangka_apply);
		cbzhifubao = (CheckBox) findViewById(R.id.cb_zhifubao_apply);
		llzhifubao = (LinearLayout) findViewById(R.id.ll_zhifubao);
		llyinhangka = (LinearLayout) findViewById(R.id.ll_yinhangka);
		tvfreezedmoney = (TextView) findViewById(R.id.tv_extractioncash_freezedamount);
		etzhifubaozhanghu = (EditText) findViewById(R.id.et_zhifubao);
		etkaha = (EditText) findViewById(R.id.et_kahao);
		etkaihuhang = (EditText) findViewById(R.id.et_kaihuhang);
		etchikarenxingming = (EditText) findViewById(R.id.et_chikarenxingming);
	}

	private void initView() {
		tvtitlename.setText("申请提现");
		tvtitleleft.setText("返回");
		ivtitleleft.setImageResource(R.drawable.arrow_left);
		// All three balances come from the AmountInfoBean read through SharedPreferencesUtil, not
		// from a request made by this screen: getMoney fills the current, getUsemoney the
		// available and getMoney2 the frozen amount view.
		tvcurrentbalance.setText(SharedPreferencesUtil.getAmountInfoBean(this).getMoney());
		tvavailablebalance.setText(SharedPreferencesUtil.getAmountInfoBean(this).getUsemoney());
		tvfreezedmoney.setText(SharedPreferencesUtil.getAmountInfoBean(this).getMoney2());

		lltitleleft.setOnClickListener(this);
		ivapply.setOnClickListener(this);
		// Alipay mode starts selected, and the checkbox listeners set below keep one of the two
		// boxes checked at a time.
		cbzhifubao.setChecked(true);
		cbyinhangka.setChecked(false);
		llzhifubao.setVisibility(View.VISIBLE);
		cbyinhangka.setOnClickListener(this);
		cbzhifubao.setOnClickListener(this);
	}
	
	

	/**
	 * Builds and sends the withdrawal form. Type 1 sends the Alipay account as carid. Type 2 sends
	 * the card number as carid, plus the opening bank as hang and the cardholder as name. Both
	 * types carry uid and token from the stored user info, the amount text as typed and the type
	 * as a string, e.g. 2 becomes "2".
	 */
	private void extractionCash(String money, int type) {
		String extraccashurl = UrlConstants.USER_EXTRACTIONCASH_URL;
		Map<String, String> extraccashmap = new HashMap<String, String> ();
		extraccashmap.put("uid", SharedPreferencesUtil.getUserInfo(this).getUid());
		extraccashmap.put("token", SharedPreferencesUtil.getUserInfo(this).getToken());
		if (type == 1) {
			extraccashmap.put("carid", etzhifubaozhanghu.getText().toString().trim());				
		}
		if (type == 2) {
			extraccashmap.put("carid", etkaha.getText().toString().trim());
			extraccashmap.put("hang", etkaihuhang.getText().toString().trim());
			extraccashmap.put("name", etchikarenxingming.getText().toString().trim());
		}
		extraccashmap.put("money", money);
		extraccashmap.put("type", type+"");
		// handMessage handles the reply that carries this request code.
		requestJson(this, USER_EXTRACTION_CODE, extraccashurl, extraccashmap);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.cb_zhifubao_apply:
			// Both states are set explicitly rather than left to the checkbox's own toggle, so
			// tapping an already checked box leaves it checked and its panel shown.
			cbzhifubao.setChecked(true);
			cbyinhangka.setChecked(false);
			llzhifubao.setVisibility(View.VISIBLE);
			llyinhangka.setVisibility(View.GONE);
			break;
		case R.id.cb_yinhangka_apply:
			cbyinhangka.setChecked(true);
			cbzhifubao.setChecked(false);
			llzhifubao.setVisibility(View.GONE);
			llyinhangka.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_extractioncash_apply:
			// Only the flags 0, 1 and 3 block the request, each with its own toast. A null flag, 2
			// or any other value falls through to the amount check.
			String authenflag = SharedPreferencesUtil.getUserInfo(this).getAuthenticationFlag();
			if (authenflag != null && !authenflag.equals("2")) {
				if (authenflag.equals("0")) {
					ToastUtil.shortToast(this, "您尚未认证，是否立即认证");
					return;
				} else if (authenflag.equals("1")) {
					ToastUtil.shortToast(this, "认证审核中，请稍后");
					return;
				} else if (authenflag.equals("3")) {
					ToastUtil.shortToast(this, "认证失败，请重新认证");
					return;
				}
			}
			// The only check on the amount is that it is not empty. No numeric or balance
			// comparison is made here.
			String money = etamountofmoney.getText().toString().trim();
			if (money == null || "".equals(money)) {
				ToastUtil.shortToast(this, "请输入提现金额");
				return;
			}
			if (cbzhifubao.isChecked()) {
				if (etzhifubaozhanghu.getText().toString().trim().equals("")) {
					ToastUtil.shortToast(this, "请输入支付宝账号");
					return;
				} else {
					extractionCash(money, 1);
				}
			}
			// Each mode checks its panel's fields in order and stops with a toast at the first
			// empty one. The request is sent only when all of them are filled.
			if (cbyinhangka.isChecked()) {
				if (etkaha.getText().toString().trim().equals("")) {
					ToastUtil.shortToast(this, "请输入卡号");
					return;
				}
				if (etkaihuhang.getText().toString().trim().equals("")) {
					ToastUtil.shortToast(this, "请输入开户行");
					return;
				}
				if (etchikarenxingming.getText().toString().trim().equals("")) {
					ToastUtil.shortToast(this, "请输入持卡人姓名");
					return;
				}
				extractionCash(money, 2);
			} 
			break;
		}

	}

	@Override
	public void handMessage(Message msg) {
		switch (msg.what) {
		case USER_EXTRACTION_CODE:
			// The reply body is read from the message bundle under a key spelled like the
			// constant's name, and an empty or missing body is ignored.
			String extraccashjson = msg.getData().getString("USER_EXTRACTION_CODE");
			if (extraccashjson != null && !"".equals(extraccashjson)) {
				System.out.println("申请提现返回的json数据" + extraccashjson);
				// Code 1 means the request was accepted, so a toast is shown and the screen
				// closes. Code 0 shows the server's message field. Any other code leaves the
				// screen as it is.
				int extraccashstatus = JsonUtil.getIntValue(extraccashjson, "code");
				System.out.println("申请提现返回的code" + extraccashstatus);
				if (extraccashstatus == 1) {
					ToastUtil.shortToast(this, "申请已提交，请等待工作人员审核");
					finish();
				}
				if (extraccashstatus == 0) {
					ToastUtil.shortToast(this, JsonUtil.getStrValue(extraccashjson, "message"));
				}
			}
			break;
		}

	}
}
