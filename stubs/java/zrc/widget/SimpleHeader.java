/*
 * Replacement for the zrc pull-to-refresh header: not a View; the replacement ZrcListView draws no refresh
 * indicator, so the colour setters do nothing and one header can serve several lists.
 */
package zrc.widget;

import android.content.Context;

public class SimpleHeader {
	public SimpleHeader(Context context) {
	}

	public void setTextColor(int color) {
	}

	public void setCircleColor(int color) {
	}
}
