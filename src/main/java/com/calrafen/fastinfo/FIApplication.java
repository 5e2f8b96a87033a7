/*
 * Application object that stores itself in a static field when created, starts JPush and saves the
 * registration id. It also keeps a list of registered activities so they can all be finished at
 * once. getInstance returns null until onCreate has run.
 */
package com.calrafen.fastinfo;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.calrafen.fastinfo.util.SharedPreferencesUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口: 保存自身实例, 记录打开的页面, 以便一次全部关闭
 */
public class FIApplication extends Application {

	private static FIApplication instance;

	/** 通过addActivity登记的页面 */
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so pages calling getInstance during start-up get this object.
		instance = this;
		JPushInterface.init(this);
		// 保存极光推送的注册id，登录和注册时作为devicetoken上传
		SharedPreferencesUtil.saveJPushRegistrationID(this, JPushInterface.getRegistrationID(this));
	}

	public static FIApplication getInstance() {
		return instance;
	}

	/**
	 * 登记一个页面
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有登记过的页面
	 */
	public void finishActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing after finishing drops the references, so a second call finishes nothing.
		activityList.clear();
	}
}
