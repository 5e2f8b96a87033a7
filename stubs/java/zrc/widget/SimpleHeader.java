/*
 * Replacement for the zrc pull-to-refresh header: not a View, only the colours a ZrcListView would draw
 * its refresh indicator with (the replacement draws none), so one header can serve several lists.
 */
package zrc.widget;

import android.content.Context;

public class SimpleHeader {
	private int textColor;
	private int circleColor;

	public SimpleHeader(Context context) {
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}
}
