/*
 * Base activity that starts each network request on a new MyAsyncTask and turns every JSON
 * response into a Message for the subclass. The request methods differ only in the arguments they
 * hand to the task, and all of them pass callback(id), which records the id in the static mTag
 * before calling getNetString. getNetString maps a known id to a log line and an initMessage call.
 * initMessage queues the text on mHandler, whose handleMessage forwards it to the overridable
 * handMessage. Responses are never parsed here.
 */
package com.calrafen.fastinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.calrafen.fastinfo.net.JsonGetCallback;
import com.calrafen.fastinfo.net.MyAsyncTask;
import com.calrafen.fastinfo.util.LogUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Base class for screens that use the network layer. Each request carries its own id: when its
 * response comes back, mTag is set to that id and getNetString dispatches it, reaching subclasses
 * as a Message in handMessage.
 */
public class BaseActivity extends FragmentActivity implements JsonGetCallback{
	/**
	 * Log tag for the response lines written in getNetString.
	 */
	public static final String TAG = "BaseActivity";
	
	// id of the request whose response is being dispatched; set by that request's own callback
	// just before getNetString, so a later request does not change it
	public static int mTag = 0; 
	
	//json方式传递数据
	public static final String POST ="post";
	public static final String GET = "get";
	
	
	/**
	 * Request ids: each is a case in getNetString and becomes msg.what in handMessage, while the
	 * constant's own name is the bundle key holding the JSON. An id with no case below falls into
	 * default and its response is dropped.
	 */
	public static final int USER_GETVC_CODE =  10086;
	public static final int USER_VVC_CODE = 10087;
	public static final int USER_LOGIN_CODE =  10088;
	public static final int USER_REGIST_CODE =  10089;
	public static final int USER_MODIFYMOBILE_CODE =  10090;
	public static final int USER_GETCITYLIST_CODE =  10091;
	public static final int USER_FORGETPWD_CODE =  10092;
	public static final int USER_USERINFO_CODE =  10093;
	public static final int USER_INCOME_CODE =  10094;
	public static final int USER_MYNEWS_CODE =  10095;
	public static final int USER_MYACCOUNT_CODE =  10096;
	public static final int USER_RECHARGE_CODE =  10097;
	public static final int USER_EXTRACTION_CODE =  10098;
	public static final int USER_ANTHENTICATION_CODE =  10099;
	public static final int USER_FEEDBACK_CODE =  10100;
	public static final int USER_V_OLDPWD_CODE =  10101;
	public static final int USER_MODIFYPWD_CODE =  10102;
	public static final int ISSUE_EMERGENCY_CODE =  10103;
	public static final int USER_PERSONINTEGRITY_CODE =  10104;
	public static final int USER_NEARBY_CODE =  10105;
	public static final int USER_YJHXQY_CODE =  10106;
	public static final int USER_JXR_CODE =  10111;
	public static final int USER_REPLY_CODE =  10112;
	public static final int DIFFUSE_COMPANY_DETAILS_CODE =  10112;
	public static final int USER_MODIFYUSERINFO_CODE =  10113;
	public static final int USER_MODIFYPUSHSTYLE_CODE =  10114;
	public static final int USER_CLEANMYNEWS_CODE =  10115;
	public static final int USER_WEIXINZHIFU_CODE =  10116;
	public static final int USER_ZHIFUBAO_CODE =  10117;

	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, the main
	 * thread, so handMessage runs there and subclasses may update views from it.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			handMessage(msg);	
		}
	};
	
	/**
	 * Empty hook for subclasses to override. For a login response, msg.what is 10088 and
	 * msg.getData().getString("USER_LOGIN_CODE") returns the JSON.
	 */
	public void handMessage(Message msg){}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * 发送json方式请求接口
	 * @param context 页面上下文
	 * @param id	请求接口id号
	 * @param url	请求接口url
	 * @param map	接口请求参数
	 * 
	 */
	
	public synchronized void requestJson(Context context,int id,boolean progress,String url, 
			Map<String ,? extends Object> map){

		// Each call gets a new task bound to its own callback(id), so several requests can be in
		// flight and each is still dispatched under its own id. The progress flag is only
		// forwarded to the task constructor.
		MyAsyncTask asyncTask = new MyAsyncTask(this,callback(id),progress);
		asyncTask.execute(url,map);
	}
	
	public synchronized void requestJson(Context context,int id,String url, 
			Map<String ,? extends Object> map){

		// Same as the overload above, but uses the task constructor without the progress flag.
		MyAsyncTask asyncTask = new MyAsyncTask(this,callback(id));
		asyncTask.execute(url,map);
	}
	
	public synchronized void requestUploadImage(Context context, int id,
			String url, File file, Map<String, ? extends Object> map) {

		MyAsyncTask asyncTask = new MyAsyncTask(this, callback(id));

		// execute takes its arguments by position, and the list differs per request kind: url,
		// file, map and the marker "upload" here, versus url and map for requestJson. Keep each
		// order as written.
		asyncTask.execute(url, file, map, "upload");
	}
	
	public synchronized void requestUploadImages(Context context, int id,
			String url, Map<String,List<File>> filemaps, Map<String, ? extends Object> map,List<String> filekeys) {

		MyAsyncTask asyncTask = new MyAsyncTask(this, callback(id));

		// Here map comes before filekeys and filemaps, the reverse of requestUploadImage, where
		// the file precedes map.
		asyncTask.execute(url,map,filekeys,filemaps);
	}
	
	public synchronized void requestUploadImagesRadio(Context context, int id,
			String url, Map<String,List<File>> filemaps, Map<String, ? extends Object> map,List<String> filekeys,boolean isFirst) {

		// Uses the four-argument constructor with true and false, and appends isFirst as a fifth
		// execute argument after the file maps.
		MyAsyncTask asyncTask = new MyAsyncTask(this, callback(id),true,false);

		asyncTask.execute(url,map,filekeys,filemaps,isFirst);
	}
	
	/**
	 * 请求自带id的回调：响应到达时才把mTag设为这个id，再交给getNetString分发
	 */
	private JsonGetCallback callback(final int id) {
		return new JsonGetCallback() {
			@Override
			public void getNetString(String json) {
				// mTag is static, so this write is shared by every BaseActivity instance and stays
				// until the next response overwrites it.
				mTag = id;
				BaseActivity.this.getNetString(json);
			}
		};
	}
	

	/**
	 * Also callable directly, since this class is itself a JsonGetCallback. A direct call
	 * dispatches under whatever id mTag last held, and with the initial 0 it reaches default.
	 */
	@Override
	public void getNetString(String Jsonstring) {
		//接口回调数据处理
		switch (mTag) {

		// Each case logs the raw text with LogUtil and posts it unchanged. Nothing is parsed or
		// checked, so an empty or malformed body reaches handMessage as it arrived.
		case USER_GETVC_CODE:  // 获取验证码
			
			LogUtil.d(TAG, "获取验证码 + USER_GETVC_CODE  ====== " + Jsonstring);
			
			initMessage(USER_GETVC_CODE, "USER_GETVC_CODE", Jsonstring);
			
			break;

		case USER_VVC_CODE: // 验证验证码
			
			LogUtil.d(TAG, "验证验证码 + USER_VVC_CODE  ====== " + Jsonstring);
			
			initMessage(USER_VVC_CODE, "USER_VVC_CODE", Jsonstring);
			
			break;

		case USER_LOGIN_CODE: // 登录
			
			LogUtil.d(TAG, "登录 + USER_LOGIN_CODE  ====== " + Jsonstring);
			
			initMessage(USER_LOGIN_CODE, "USER_LOGIN_CODE", Jsonstring);
			
			break;

		case USER_REGIST_CODE: // 注册
			
			LogUtil.d(TAG, "注册 + USER_REGIST_CODE  ====== " + Jsonstring);
			
			initMessage(USER_REGIST_CODE, "USER_REGIST_CODE", Jsonstring);
			
			break;
			
		case USER_MODIFYMOBILE_CODE: // 修改电话号码
			
			LogUtil.d(TAG, "修改电话号码 + USER_MODIFYMOBILE_CODE  ====== " + Jsonstring);
			
			initMessage(USER_MODIFYMOBILE_CODE, "USER_MODIFYMOBILE_CODE", Jsonstring);
			
			break;
		
		case USER_GETCITYLIST_CODE: // get city list
			
			LogUtil.d(TAG, "get city list + USER_GETCITYLIST_CODE  ====== " + Jsonstring);
			
			initMessage(USER_GETCITYLIST_CODE, "USER_GETCITYLIST_CODE", Jsonstring);
			
			break;
		case USER_FORGETPWD_CODE: // 忘记密码
			
			LogUtil.d(TAG, "忘记密码 + USER_FORGETPWD_CODE  ====== " + Jsonstring);
			
			initMessage(USER_FORGETPWD_CODE, "USER_FORGETPWD_CODE", Jsonstring);
			
			break;
		case USER_USERINFO_CODE: // 用户信息
			
			LogUtil.d(TAG, "用户信息 + USER_USERINFO_CODE  ====== " + Jsonstring);
			
			initMessage(USER_USERINFO_CODE, "USER_USERINFO_CODE", Jsonstring);
			
			break;
		case USER_INCOME_CODE: // 收益
			
			LogUtil.d(TAG, "收益 + USER_INCOME_CODE  ====== " + Jsonstring);
			
			initMessage(USER_INCOME_CODE, "USER_INCOME_CODE", Jsonstring);
			
			break;
		case USER_MYNEWS_CODE: // 我的消息
			
			LogUtil.d(TAG, "我的消息 + USER_MYNEWS_CODE  ====== " + Jsonstring);
			
			initMessage(USER_MYNEWS_CODE, "USER_MYNEWS_CODE", Jsonstring);
			
			break;
		case USER_MYACCOUNT_CODE: // 我的账户
			
			LogUtil.d(TAG, "我的账户 + USER_MYACCOUNT_CODE  ====== " + Jsonstring);
			
			initMessage(USER_MYACCOUNT_CODE, "USER_MYACCOUNT_CODE", Jsonstring);
			
			break;
		case USER_RECHARGE_CODE: // 充值
			
			LogUtil.d(TAG, "充值 + USER_RECHARGE_CODE  ====== " + Jsonstring);
			
			initMessage(USER_RECHARGE_CODE, "USER_RECHARGE_CODE", Jsonstring);
			
			break;
		case USER_EXTRACTION_CODE: // 申请提现
			
			LogUtil.d(TAG, "申请提现 + USER_EXTRACTION_CODE  ====== " + Jsonstring);
			
			initMessage(USER_EXTRACTION_CODE, "USER_EXTRACTION_CODE", Jsonstring);
			
			break;
		case USER_ANTHENTICATION_CODE: // 实名认证
			
			LogUtil.d(TAG, "实名认证 + USER_ANTHENTICATION_CODE  ====== " + Jsonstring);
			
			initMessage(USER_ANTHENTICATION_CODE, "USER_ANTHENTICATION_CODE", Jsonstring);
			
			break;
		case USER_FEEDBACK_CODE: // 意见返回
			
			LogUtil.d(TAG, "意见返回 + USER_FEEDBACK_CODE  ====== " + Jsonstring);
			
			initMessage(USER_FEEDBACK_CODE, "USER_FEEDBACK_CODE", Jsonstring);
			
			break;
		case USER_V_OLDPWD_CODE: // 验证老密码是否正确
			
			LogUtil.d(TAG, "验证老密码是否正确 + USER_V_OLDPWD_CODE  ====== " + Jsonstring);
			
			initMessage(USER_V_OLDPWD_CODE, "USER_V_OLDPWD_CODE", Jsonstring);
			
			break;
		case USER_MODIFYPWD_CODE: // 修改密码
			
			LogUtil.d(TAG, "修改密码 + USER_MODIFYPWD_CODE  ====== " + Jsonstring);
			
			initMessage(USER_MODIFYPWD_CODE, "USER_MODIFYPWD_CODE", Jsonstring);
			
			break;
		case ISSUE_EMERGENCY_CODE: // 应急呼发布
			
			LogUtil.d(TAG, "应急呼发布 + ISSUE_EMERGENCY_CODE  ====== " + Jsonstring);
			
			initMessage(ISSUE_EMERGENCY_CODE, "ISSUE_EMERGENCY_CODE", Jsonstring);
			
			break;
		case USER_PERSONINTEGRITY_CODE: // 个人诚信
			
			LogUtil.d(TAG, "个人诚信 + USER_PERSONINTEGRITY_CODE  ====== " + Jsonstring);
			
			initMessage(USER_PERSONINTEGRITY_CODE, "USER_PERSONINTEGRITY_CODE", Jsonstring);
			
			break;
		case USER_NEARBY_CODE: // 附近
			
			LogUtil.d(TAG, "附近 + USER_NEARBY_CODE  ====== " + Jsonstring);
			
			initMessage(USER_NEARBY_CODE, "USER_NEARBY_CODE", Jsonstring);
			
			break;
		case USER_YJHXQY_CODE: // 应急呼详情页
			
			LogUtil.d(TAG, "应急呼详情页 + USER_YJHXQY_CODE  ====== " + Jsonstring);
			
			initMessage(USER_YJHXQY_CODE, "USER_YJHXQY_CODE", Jsonstring);
			
			break;
		case USER_JXR_CODE: // 急寻人详情页
			
			LogUtil.d(TAG, "急寻人详情页 + USER_JXR_CODE  ====== " + Jsonstring);
			
			initMessage(USER_JXR_CODE, "USER_JXR_CODE", Jsonstring);
			
			break;
		case USER_REPLY_CODE: // 回复应急呼/急寻人
			
			LogUtil.d(TAG, "回复应急呼/急寻人 + USER_REPLY_CODE  ====== " + Jsonstring);
			
			initMessage(USER_REPLY_CODE, "USER_REPLY_CODE", Jsonstring);
			
			break;
		case USER_MODIFYUSERINFO_CODE: // 用户信息修改
			
			LogUtil.d(TAG, "用户信息修改 + USER_MODIFYUSERINFO_CODE  ====== " + Jsonstring);
			
			initMessage(USER_MODIFYUSERINFO_CODE, "USER_MODIFYUSERINFO_CODE", Jsonstring);
			
			break;
		case USER_MODIFYPUSHSTYLE_CODE: // 设置推送样式
			
			LogUtil.d(TAG, "设置推送样式 + USER_MODIFYPUSHSTYLE_CODE  ====== " + Jsonstring);
			
			initMessage(USER_MODIFYPUSHSTYLE_CODE, "USER_MODIFYPUSHSTYLE_CODE", Jsonstring);
			
			break;
		case USER_CLEANMYNEWS_CODE: // 清空我的消息
			
			LogUtil.d(TAG, "清空我的消息 + USER_CLEANMYNEWS_CODE  ====== " + Jsonstring);
			
			initMessage(USER_CLEANMYNEWS_CODE, "USER_CLEANMYNEWS_CODE", Jsonstring);
			
			break;
		case USER_WEIXINZHIFU_CODE: // 微信支付
			
			LogUtil.d(TAG, "微信支付 + USER_WEIXINZHIFU_CODE  ====== " + Jsonstring);
			
			initMessage(USER_WEIXINZHIFU_CODE, "USER_WEIXINZHIFU_CODE", Jsonstring);
			
			break;
		case USER_ZHIFUBAO_CODE: // 支付宝支付
			
			LogUtil.d(TAG, "支付宝支付 + USER_ZHIFUBAO_CODE  ====== " + Jsonstring);
			
			initMessage(USER_ZHIFUBAO_CODE, "USER_ZHIFUBAO_CODE", Jsonstring);
			
			break;

		// Ids without a case, 0 included, get neither a log line nor a message.
		default:
			
		}
	}
	/**
	 * Shared by every case and public, so a subclass can post its own result the same way. For
	 * example, initMessage(10088, "USER_LOGIN_CODE", json) yields what 10088 with the JSON under
	 * that key.
	 */
	public synchronized void initMessage(int what ,String key ,String json){
		// obtainMessage reuses a pooled Message already targeted at mHandler instead of allocating
		// a new one.
		Message message = mHandler.obtainMessage();
		
		Bundle mBundle = new Bundle();
		mBundle.putString(key, json);

		message.setData(mBundle);
		
		message.what = what;
		
		// Queues the message rather than delivering it, so handMessage runs later on the handler's
		// thread, after this call and getNetString have returned.
		mHandler.sendMessage(message);
	}

	
}
