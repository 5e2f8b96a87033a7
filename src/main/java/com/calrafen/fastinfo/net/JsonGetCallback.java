/*
 * Single-method callback through which a caller is handed one string result.
 */
package com.calrafen.fastinfo.net;

public interface JsonGetCallback {
	/**
	 * 
	 * 描述:回调Callback的getNetString 
	 */
	public void getNetString(String netString);
}
