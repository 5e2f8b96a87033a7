/*
 * Shows one company news item. onCreate reads the topic id from the nested "bundle" extra and
 * sends the detail request. handMessage renders the reply into a WebView as an h3 title followed
 * by the HTML content. A code other than 1 shows the server's message instead, and empty data
 * shows a load-failure toast. The custom title bar offers a back button and a share dialog.
 */
package com.calrafen.fastinfo.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.dialog.SuccessfulShareDialog;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司动态详情：由DiffuseFragment打开，话题id在嵌套的"bundle"里
 */
public class CompanyDetailsActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView_xml;
	private TextView activity_title_name, title_share;
	private ImageView title_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_company_details);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title);
		webView_xml = (WebView) findViewById(R.id.webView_xml);
		activity_title_name = (TextView) findViewById(R.id.my_activity_title_text);
		title_btn = (ImageView) findViewById(R.id.title_btn);
		title_share = (TextView) findViewById(R.id.title_share);
		activity_title_name.setText(getString(R.string.company_details_title));
		title_share.setVisibility(View.VISIBLE);
		title_btn.setOnClickListener(this);
		title_share.setOnClickListener(this);

		//获取话题详情
		Map<String, String> map = new HashMap<String, String>();
		// Throws a NullPointerException if the page is started without the "bundle" extra, so
		// every caller must supply it.
		map.put("id", getIntent().getBundleExtra("bundle").getString("id"));
		requestJson(this, DIFFUSE_COMPANY_DETAILS_CODE, UrlConstants.DIFFUSE_COMPANY_DETAILS_URL, map);
	}

	@Override
	public void handMessage(Message msg) {
		// DIFFUSE_COMPANY_DETAILS_CODE与USER_REPLY_CODE同为10112，返回数据在"USER_REPLY_CODE"下
		if (msg.what != DIFFUSE_COMPANY_DETAILS_CODE) {
			return;
		}
		String json = msg.getData().getString("USER_REPLY_CODE");
		if (TextUtils.isEmpty(json)) {
			ToastUtil.shortToast(this, "加载失败");
			return;
		}
		try {
			JSONObject object = new JSONObject(json);
			if (object.getInt("code") == 1) {
				// The reply's fields are concatenated straight into HTML and loaded with a null
				// base URL, so relative links inside the content have no page to resolve against.
				webView_xml.loadDataWithBaseURL(null, "<h3>" + object.getString("text") + "</h3>"
						+ object.getString("content"), "text/html", "utf-8", null);
			} else {
				ToastUtil.shortToast(this, object.getString("message"));
			}
		} catch (JSONException e) {
			// A missing key such as "text" or "content" also ends up here, leaving the page blank
			// with no toast.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:
			finish();
			break;
		case R.id.title_share:
			new SuccessfulShareDialog(this, R.style.MyDialog).show();
			break;
		}
	}
}
