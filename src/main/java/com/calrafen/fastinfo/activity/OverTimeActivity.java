/*
 * Lets the user pick a number of extra time units with plus and minus buttons, then submits it.
 * The uid, token and order id come from a Bundle passed as the "bundle" extra. On confirm,
 * pushtimejosn posts them together with the counter text through the class's own requestJson. That
 * method stores the request code in mTag and runs MyAsyncTask with this activity as the
 * JsonGetCallback. getNetString then branches on mTag and closes the page when the server returns
 * code "1". The class extends Activity directly and uses a custom title layout.
 */
package com.calrafen.fastinfo.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.net.JsonGetCallback;
import com.calrafen.fastinfo.net.MyAsyncTask;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OverTimeActivity extends Activity implements OnClickListener,
		JsonGetCallback {
	/**
	 * 延长时间请求码
	 */
	public static final int PUSHTIME_CODE = 20599;
	
	
	/**
	 * Holds the code of the last request, because getNetString receives only the response text and
	 * uses this field to tell requests apart.
	 */
	private int mTag ;
	private ImageView title_btn, overtime_yes,mNumberAdd,mNumberMin;
	private TextView activity_title_name,mNumberTV;
	private Bundle mybundle;
	private int time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.over_time_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_title);
		
		// Confirming reads uid, token and id from this bundle, so the caller must supply the
		// "bundle" extra.
		mybundle = this.getIntent().getBundleExtra("bundle");
		
		init();
	}

	public void init() {
		activity_title_name = (TextView) findViewById(R.id.my_activity_title_text);
		activity_title_name.setText("延长时间");
		title_btn = (ImageView) findViewById(R.id.title_btn);
		overtime_yes = (ImageView) findViewById(R.id.overtime_yes);
		
		mNumberTV = (TextView) findViewById(R.id.overtime_number_tv);
		mNumberAdd = (ImageView) findViewById(R.id.overtime_add_iv);
		mNumberMin = (ImageView) findViewById(R.id.overtime_min_iv);
		
		title_btn.setOnClickListener(this);
		overtime_yes.setOnClickListener(this);
		mNumberAdd.setOnClickListener(this);
		mNumberMin.setOnClickListener(this);
		
	}

	/**
	 * 延长时间
	 */
	public void pushtimejosn(String id,int code,String time) {
		
		// The time is sent exactly as the counter text, so it is an empty string if the counter
		// was never set.
		Log.e("执行请求了吗？？？", "Detailsjosn()");

		String vvcurl = UrlConstants.INDENT_PUSHTIME_URL;
		Map<String, String> companycmap = new HashMap<String, String>();
		
		
		companycmap.put("uid", mybundle.getString("uid"));
		companycmap.put("token",  mybundle.getString("token"));
		companycmap.put("id", id);
		companycmap.put("time", time);
		requestJson(this, code, vvcurl, companycmap);
	}
	
	public void requestJson(Context context, int tag, String url,
			Map<String, ? extends Object> map) {
		// The tag is recorded before the task starts, so the callback matches the latest request.
		mTag=tag;
		MyAsyncTask task = new MyAsyncTask(this, this);
		task.execute(url, map);
	}
	
	@Override
	public void onClick(View arg0) {
		
		
		switch(arg0.getId()){
		case R.id.title_btn:
			finish();
			break;
		case R.id.overtime_yes:
			pushtimejosn(mybundle.getString("id"), PUSHTIME_CODE, mNumberTV.getText().toString());
			break;
			
		case R.id.overtime_add_iv:
			// An empty counter becomes 1. Otherwise parseInt expects digits and adds one, so "3"
			// becomes "4".
			if(mNumberTV.getText().toString().equals("")){
				time = 0;
				time+=1;
				mNumberTV.setText(time+"");
			}else{
				if (mNumberTV.getText().toString() != null) {
					time = Integer.parseInt(mNumberTV.getText().toString());
					time+=1;
					mNumberTV.setText(time+"");
				}
			}
			
			break;
		case R.id.overtime_min_iv:
			
			// Decrementing "2" shows 1. Decrementing "1" gives 0, which is not shown, so the label
			// keeps "1" and a toast appears. The visible minimum is therefore 1, and an empty
			// counter is left alone.
			if(!mNumberTV.getText().toString().equals("")){
				 time = Integer.parseInt(mNumberTV.getText().toString());
				 time--;
				 
				if(time > 0){
					mNumberTV.setText(time+"");
				}
				if(time <= 0){
					Toast.makeText(this, "不能再减少了~~~~", Toast.LENGTH_LONG).show();
				}
			}
			
			
			
			break;

		}
		
	}
	
	
	@Override
	public void getNetString(String str) {
		
			
		// An empty response is only logged, and the page stays open.
		if (TextUtils.isEmpty(str)) {
			LogUtil.e("返回数据", "ERROR"+str);
		} else {
			switch (mTag) {
			
			
			case PUSHTIME_CODE:
				try {
					// The code is compared as text, so both a numeric 1 and the string "1" count
					// as success. A missing code throws and is printed. Any other code leaves the
					// page open.
					if (new JSONObject(str).get("code").toString()
							.equals("1")) {
						Toast.makeText(this, "延长时间成功--页面已关闭", Toast.LENGTH_LONG).show();
						finish();
					}
				} catch (JSONException e) {
					 e.printStackTrace();
				}
				
				// The raw response is logged for every reply to this request, whether it succeeded
				// or not.
				LogUtil.e("返回数据", "code"+str);
				
				break;
				
			
				
			default:
				break;
			}

		}
		
		
		
	}
	
	
}
