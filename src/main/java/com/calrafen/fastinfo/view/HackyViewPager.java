/*
 * A ViewPager whose touch interception catches IllegalArgumentException from the superclass,
 * printing its stack trace instead of letting it propagate.
 */
package com.calrafen.fastinfo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {
	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {

			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();

			// Returning false means this event is not intercepted, so it goes on to the child
			// views.
			return false;
		}
	}
}
