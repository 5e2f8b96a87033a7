/*
 * Callback contract that hands one Android Message to whoever implements getMessage.
 */
package com.calrafen.fastinfo.face;

import android.os.Message;

public interface onGetMessageListener {

	public void getMessage(Message msg);

}
