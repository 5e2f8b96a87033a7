/*
 * Keeps one lazily built Handler whose handleMessage passes each message to the current listener,
 * or drops it when no listener is set.
 */
package com.calrafen.fastinfo.handler;

import android.os.Handler;
import android.os.Message;

import com.calrafen.fastinfo.face.onGetMessageListener;

public class MySingleInstanceHandler extends Handler{

	private static MySingleInstanceHandler mySingleInstanceHandler = null;
	private onGetMessageListener listener;
	
	private MySingleInstanceHandler(){}
	
	public static MySingleInstanceHandler getInstance() {
		if(mySingleInstanceHandler == null){
			mySingleInstanceHandler = new MySingleInstanceHandler();
		}
		return mySingleInstanceHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		if(listener!=null)
			listener.getMessage(msg);
	}
	
	/**
	 * Replaces any earlier listener; passing null makes later messages be dropped.
	 */
	public void setOnGetMessageListener(onGetMessageListener listener){
		this.listener =listener;
	}
}
