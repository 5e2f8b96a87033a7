/*
 * Replacement for the zrc load-more footer: not a View; the replacement ZrcListView draws no load-more
 * indicator, so the colour setter does nothing and one footer can serve several lists.
 */
package zrc.widget;

import android.content.Context;

public class SimpleFooter {
	public SimpleFooter(Context context) {
	}

	public void setCircleColor(int color) {
	}
}
