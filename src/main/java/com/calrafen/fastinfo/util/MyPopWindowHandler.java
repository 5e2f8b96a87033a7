/*
 * Process-wide Handler singleton that passes every received Message to a single listener, or drops
 * it when none is set.
 */
package com.calrafen.fastinfo.util;

import android.os.Handler;
import android.os.Message;

import com.calrafen.fastinfo.face.onGetMessageListener;

public class MyPopWindowHandler extends Handler{
	private static MyPopWindowHandler myHandler;
	private MyPopWindowHandler(){
	}
	public static MyPopWindowHandler getInstance(){
		if(myHandler==null){
			myHandler=new MyPopWindowHandler();
		}
		return myHandler;
	}
	
	public   void  handleMessage (Message msg){
		if(listener != null){
			listener.getMessage(msg);
		}
	}
	
	private onGetMessageListener listener ;
	
	
	/**
	 * A later call replaces the earlier listener; passing null stops delivery.
	 */
	public void setOnGetMessageListener(onGetMessageListener listener){
		
		this.listener = listener;
		
	}
}
