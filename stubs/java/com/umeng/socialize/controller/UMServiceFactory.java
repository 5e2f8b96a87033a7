/*
 * Stand-in for the Umeng share SDK, with no social service behind it: every share is reported as NOT sent.
 * postShare calls the listener's onStart at once, then posts onComplete(platform, NOT_SENT, null) to the
 * main thread.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMServiceFactory {
	/** The failure code every share completes with (200 would mean sent). */
	public static final int NOT_SENT = 40000;

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService() {
			@Override
			public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
				listener.onStart();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(platform, NOT_SENT, null);
					}
				});
			}
		};
	}
}
