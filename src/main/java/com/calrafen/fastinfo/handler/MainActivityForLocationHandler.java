/*
 * Lazily creates one shared Handler and forwards every message it handles to whichever
 * onGetMessageListener was set last, dropping messages while none is set.
 */
package com.calrafen.fastinfo.handler;

import android.os.Handler;
import android.os.Message;

import com.calrafen.fastinfo.face.onGetMessageListener;

public class MainActivityForLocationHandler extends Handler {
    
	private static MainActivityForLocationHandler mainActivityForLocationHandler = null;
	private onGetMessageListener listener;
	
	private  MainActivityForLocationHandler(){}
	
	/**
	 * Created on the first call, so the Handler is bound to the Looper of the first calling
	 * thread.
	 */
	public static  MainActivityForLocationHandler getInstance(){
		if(mainActivityForLocationHandler == null){
			mainActivityForLocationHandler = new MainActivityForLocationHandler();
		}
		return mainActivityForLocationHandler;
	}
	public void setOnGetMessageListener(onGetMessageListener onGetMessageListener){
		this.listener = onGetMessageListener;
	}

	@Override
	public void handleMessage(Message msg) {
		if(listener!=null){
			listener.getMessage(msg);
		}
	}
}
