/*
 * A TextView that counts upward by 0.1 every 100 ms. A Timer posts ticks to a Handler, which adds
 * 0.1, rounds to one decimal with a US-locale format so that parseFloat accepts it, and shows the
 * result through setNumber.
 */
package com.calrafen.fastinfo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 递增计数控件
 */
public class CountUpTextView extends TextView {
	private float initialnumber;

	private float countnumber;
	private String temporarynumber;
	private Timer timer;
	private boolean isFist = true;
	private boolean state = false;

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
					countnumber = countnumber + 0.1f;
					temporarynumber = new DecimalFormat("#########.#", new DecimalFormatSymbols(Locale.US)).format(countnumber);
					setNumber(Float.parseFloat(temporarynumber));
			}
		}
	};

	public CountUpTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置计数数值
	 * @param number 数值
	 */
	public void setNumber(float number) {
		this.setText(number + "");
		countnumber = number;
		if (isFist){
			initialnumber = number;
			isFist = false;
		}
	}

	/**
	 * 开始递增计数，间隔0.1
	 */
	public void startCountUp(){
		if (!state){
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}, 0, 100);
			state = true;
		}
	}

	/**
	 * 暂停更新计数数值
	 */
	public float pauseCountUp(){
		if (state){
			timer.cancel();
			state = false;
		}
		// Returns the last rounded value shown, or the raw countnumber if no tick has run yet; the
		// next startCountUp resumes counting from this value.
		return temporarynumber == null ? countnumber : Float.parseFloat(temporarynumber);
	}

}
