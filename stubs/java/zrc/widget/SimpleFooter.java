/*
 * Replacement for the zrc load-more footer: not a View, only the colour a ZrcListView would draw its
 * load-more indicator with (the replacement draws none), so one footer can serve several lists.
 */
package zrc.widget;

import android.content.Context;

public class SimpleFooter {
	private int circleColor;

	public SimpleFooter(Context context) {
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}
}
