/*
 * Reacts to JPush broadcasts in two ways. When a notification arrives, its JSON extra can change
 * the saved user's authentication flag in SharedPreferences. When the user opens a notification,
 * the same JSON picks an activity to start: a detail screen when MainActivity.isForeground is
 * true, otherwise MainActivity itself, with the push fields copied into the intent extras. A JSON
 * parse error or a missing field is printed and nothing further happens.
 */
package com.calrafen.fastinfo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calrafen.fastinfo.Bean.UserInfoBean;
import com.calrafen.fastinfo.MainActivity;
import com.calrafen.fastinfo.activity.DetailPersonInfo;
import com.calrafen.fastinfo.activity.DetailSerachPersonActivity;
import com.calrafen.fastinfo.activity.IndentDetailActivity;
import com.calrafen.fastinfo.activity.MyNews;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// The extra holds a JSON object whose "style" field selects the action; a missing
			// style throws and is caught below.
			String  msg  = bundle.getString("cn.jpush.android.EXTRA");
			JSONObject json;
			try {
				json = new JSONObject(msg);
		    	String style = json.getString("style");
		    	//个人认证成功（跟换状态为已认证）
		    	if(style.equals("8")){
		    		UserInfoBean uib=SharedPreferencesUtil.getUserInfo(context);
		    		uib.setAuthenticationFlag("2");//2.已认证 
		    		SharedPreferencesUtil.saveUserInfo(context, uib);
		    	}
		    	//个人认证失败（跟换状态为未认证）
		    	if(style.equals("9")){
		    		UserInfoBean uib=SharedPreferencesUtil.getUserInfo(context);
		    		uib.setAuthenticationFlag("0");//0.未认证 
		    		SharedPreferencesUtil.saveUserInfo(context, uib);
		    	}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			System.out.println("打开消息");
			String  msg  = bundle.getString("cn.jpush.android.EXTRA");
			System.out.println("/////////"+msg);
			JSONObject json;
			try {
				json = new JSONObject(msg);
			
		    // getString throws when any of the five fields is absent, so a payload missing even
		    // tid or uid starts no activity.
		    String style = json.getString("style");
		    Log.e("推送数据", json+"");
		    String type = json.getString("type");
		    String targetid = json.getString("targetid");
		    System.out.println("=============="+"targetid"+"==============="+targetid);
		    String tid = json.getString("tid");
		    String uid = json.getString("uid");
		    
		    Intent i = new Intent();
		    // NEW_TASK is needed because a receiver's Context is not an Activity; CLEAR_TOP drops
		    // activities above an existing instance of the target.
		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    
		    // These extras travel with every launch built from i, so target screens can read
		    // style, type, id, tid and uid directly.
		    Bundle bundle2 = new Bundle();
		    bundle2.putString("style", style);
		    bundle2.putString("type", type);
		    bundle2.putString("id", targetid);
		    bundle2.putString("tid", tid);
		    bundle2.putString("uid", uid);
		    i.putExtras(bundle2);
		    
		    //个人推送  1
		    if(style.equals("1")){
		    	// With style 1 in the foreground, type 1 opens DetailPersonInfo, type 2 opens
		    	// DetailSerachPersonActivity, and any other type opens nothing.
		    	if(MainActivity.isForeground){
			    	if(type.equals("1")){//1.搜人详情
			    		i.setClass(context, DetailPersonInfo.class);
				    	context.startActivity(i);
			    	}
			    	if(type.equals("2")){//2.测人详情
			    		i.setClass(context, DetailSerachPersonActivity.class);
				    	context.startActivity(i);
			    	}
		    	}else{
		    		i.setClass(context, MainActivity.class);
			    	context.startActivity(i);
		    	}
		    }
		    //订单通知  2
		    if(style.equals("2")){
		    	if(MainActivity.isForeground){
			    	i.setClass(context, IndentDetailActivity.class);
					// IndentDetailActivity reads a nested Bundle under the key "bundle"; type is
					// copied only when it is "1" or "2".
					Bundle indent_processing_bundle = new Bundle();
					indent_processing_bundle.putString("Key_Id", targetid);
					indent_processing_bundle.putString("indent", "processing");
					if(type.equals("1")){//1.进行中订单
						indent_processing_bundle.putString("type", "1");
					}
					if(type.equals("2")){//2.完成订单
						indent_processing_bundle.putString("type", "2");
					}
					i.putExtra("bundle", indent_processing_bundle);
			    	context.startActivity(i);
		    	}else{
                    i.setClass(context, MainActivity.class);
			    	context.startActivity(i);
		    	}
		    }
		    //搜人推进  3
		    if(style.equals("3")){
		    	if(MainActivity.isForeground){
			    	i.setClass(context, IndentDetailActivity.class);
					Bundle indent_processing_bundle = new Bundle();
					indent_processing_bundle.putString("Key_Id", targetid);
					indent_processing_bundle.putString("indent", "processing");
					// Differs from style 2 only by isNotify and tid. Example: style "3", type "2",
					// targetid "15" gives Key_Id "15", indent "processing", isNotify true, the
					// push tid and type "2".
					indent_processing_bundle.putBoolean("isNotify",true);
					indent_processing_bundle.putString("tid",tid);
					if(type.equals("1")){//1.进行中订单
						indent_processing_bundle.putString("type", "1");
					}
					if(type.equals("2")){//2.完成订单
						indent_processing_bundle.putString("type", "2");
					}
					i.putExtra("bundle", indent_processing_bundle);
			    	context.startActivity(i);
		    	}else{
                    i.setClass(context, MainActivity.class);
			    	context.startActivity(i);
		    	}
		    }
		    //测人推送  4
		    if(style.equals("4")){
		    	
		    }
		    //订单结算推送  6
		    if(style.equals("6")){
		    	
		    }
		    //商品信息待完善  7
		    if(style.equals("7")){
		    	
		    }
		    //个人认证成功  8
		    if(style.equals("8")){
		    	
		    }
		    //个人认证失败  9
		    if(style.equals("9")){
		    	
		    }
		    //订单的消息通知(搜人、测人的消息提示)  10
		    if(style.equals("10")){
		    	// Style 10 builds a fresh intent without the push extras: MyNews in the
		    	// foreground, otherwise MainActivity with isNews set to true.
		    	if(MainActivity.isForeground){
		    		//前台
		    		Intent i1 = new Intent();
		    		i1.setClass(context, MyNews.class);
		    		i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		context.startActivity(i1);
		    	}else{
                    Intent i1 = new Intent();
                    i1.setClass(context, MainActivity.class);
                    i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle1 = new Bundle();
                    bundle1.putBoolean("isNews", true);
                    i1.putExtras(bundle1);
		    		context.startActivity(i1);
		    	}
		    }
		    
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			
		}
	}

}
