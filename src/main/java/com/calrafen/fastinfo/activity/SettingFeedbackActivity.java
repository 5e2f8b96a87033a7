/*
 * Feedback screen: after a 300 ms delay it focuses the text box and asks for the soft keyboard.
 * The commit button trims the text, rejects it if empty, and otherwise posts uid, token and text
 * to the feedback URL. handMessage reads the server's code: on 1 it toasts and closes the screen,
 * on 0 it shows the server's "message".
 */
package com.calrafen.fastinfo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
 * 我的-设置-意见反馈
 * 
 */
public class SettingFeedbackActivity extends BaseActivity implements OnClickListener{
	
	private TextView tv_titleleft;
	private TextView tv_titlename;
	/**
	 * Image used as the submit button.
	 */
	private ImageView iv_commit;
	private ImageView iv_titleleft;
	private LinearLayout ll_titleleft;
	private EditText et_feedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_feedback);
		FIApplication.getInstance().addActivity(SettingFeedbackActivity.this);
		// Must come before initView(), which uses the views assigned here.
		findViewById();
		initView();
	}
	
	private void findViewById() {
		tv_titleleft = (TextView) findViewById(R.id.tv_title_left);
		tv_titlename = (TextView) findViewById(R.id.tv_title_name);
		iv_commit = (ImageView) findViewById(R.id.iv_setting_feedback_commit);
		iv_titleleft = (ImageView) findViewById(R.id.iv_title_left);
		ll_titleleft = (LinearLayout) findViewById(R.id.ll_title_left);
		et_feedback = (EditText) findViewById(R.id.et_setting_feedback);
	}
	
	private void initView() {
		tv_titleleft.setText("返回");
		tv_titlename.setText("意见反馈");
		iv_titleleft.setImageResource(R.drawable.arrow_left);
		ll_titleleft.setOnClickListener(this);
		iv_commit.setOnClickListener(this);
		
		// 延迟弹出软键盘
		Handler mHandler = new Handler();
        // The Handler is created on the UI thread, so this runnable runs there once, about 300 ms
        // after initView.
        mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The field is made focusable before requestFocus, so the focus request and
				// showSoftInput act on it.
				et_feedback.setFocusable(true);
				et_feedback.setFocusableInTouchMode(true);
				et_feedback.requestFocus();
				InputMethodManager manager = (InputMethodManager) et_feedback.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.showSoftInput(et_feedback, 0);
			}
		},300);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
			
		case R.id.iv_setting_feedback_commit:
			// Trimming makes whitespace-only input count as empty. For example, "   " becomes ""
			// and shows the prompt instead of sending.
			String textString = et_feedback.getText().toString().trim();
			if(null==textString || "".equals(textString)){
				ToastUtil.shortToast(SettingFeedbackActivity.this, "请输入建议反馈内容");
			}else{
				feedBack(textString);
			}
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * 反馈建议
	 * @param text
	 */
	private void feedBack(String text){
		String feedbackurl = UrlConstants.USER_FEEDBACK_URL;
		Map<String, String> feedbackmap = new HashMap<String, String>();
		// uid and token come from the stored user info, which is read once for each key.
		feedbackmap.put("uid", SharedPreferencesUtil.getUserInfo(SettingFeedbackActivity.this).getUid());
		feedbackmap.put("token", SharedPreferencesUtil.getUserInfo(SettingFeedbackActivity.this).getToken());
		feedbackmap.put("text", text);
		// The reply comes back to handMessage with what equal to USER_FEEDBACK_CODE.
		requestJson(SettingFeedbackActivity.this, USER_FEEDBACK_CODE, feedbackurl, feedbackmap);
	}


	@Override
	public void handMessage(Message msg) {
		switch (msg.what) {
		case USER_FEEDBACK_CODE:
			String feedbackjson = msg.getData().getString(
					"USER_FEEDBACK_CODE");
			// A null or empty reply is ignored, with no toast.
			if (null != feedbackjson && !"".equals(feedbackjson)) {
				System.out.println("意见反馈返回的json"+feedbackjson);
				int feedbackstatus = JsonUtil.getIntValue(feedbackjson, "code");
				System.out.println("意见反馈返回的code"+feedbackstatus); 
				// Success closes the screen. Code 0 shows the server's "message" text, and any
				// other code does nothing.
				if (feedbackstatus==1){
					ToastUtil.shortToast(SettingFeedbackActivity.this, "反馈成功");
					finish();
				}
				if (feedbackstatus==0){
					ToastUtil.shortToast(SettingFeedbackActivity.this, JsonUtil.getStrValue(feedbackjson, "message"));
				}
			}
			break;

		default:
			break;
		}
		
	}
	
	
}
