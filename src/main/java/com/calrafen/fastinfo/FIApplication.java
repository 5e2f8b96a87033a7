package com.calrafen.fastinfo;

import android.app.Activity;
import android.app.Application;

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
		instance = this;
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
		activityList.clear();
	}
}
