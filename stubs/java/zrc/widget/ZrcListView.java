/*
 * Replacement for the zrc pull-to-refresh list: a plain ListView with no header or footer rows, so click
 * positions are adapter indexes. Refresh and load-more work as the app's callers use them:
 * - Refresh: a pull down of more than 80dp that starts with the list at its top calls
 * the refresh listener, unless a refresh is already running. setRefreshSuccess/setRefreshFail end a running
 * refresh and do nothing otherwise (their messages are not shown).
 * - Load-more is off until startLoadMore(), which turns it on and ends any running load;
 * stopLoadMore() turns it off. While it is on, once the last row is visible after a layout or scroll
 * (e.g. setSelection(last)), the list posts one call of the load-more listener and then waits to be
 * re-armed by startLoadMore; it does not fire again until the rows change (a new adapter or more rows).
 * - Item animations are accepted and not played.
 */
package zrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ZrcListView extends ListView {
	public interface OnStartListener {
		void onStart();
	}

	public interface OnItemClickListener {
		void onItemClick(ZrcListView parent, View view, int position, long id);
	}

	private OnStartListener onRefreshStart;
	private OnStartListener onLoadMoreStart;
	private boolean refreshing;
	private boolean loadMoreOn;
	private boolean loading;
	private int firedAtCount = -1;
	private float pullFrom = -1;

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadable(SimpleHeader header) {
	}

	public void setFootable(SimpleFooter footer) {
	}

	public void setItemAnimForTopIn(int animRes) {
	}

	public void setItemAnimForBottomIn(int animRes) {
	}

	public void setOnRefreshStartListener(OnStartListener l) {
		onRefreshStart = l;
	}

	public void setOnLoadMoreStartListener(OnStartListener l) {
		onLoadMoreStart = l;
	}

	public void setOnItemClickListener(final OnItemClickListener l) {
		super.setOnItemClickListener(l == null ? null : new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				l.onItemClick(ZrcListView.this, view, position, id);
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		firedAtCount = -1;
	}

	public void setRefreshSuccess() {
		refreshing = false;
	}

	public void setRefreshSuccess(String msg) {
		refreshing = false;
	}

	public void setRefreshFail() {
		refreshing = false;
	}

	public void setRefreshFail(String msg) {
		refreshing = false;
	}

	public void startLoadMore() {
		loadMoreOn = true;
		loading = false;
	}

	public void stopLoadMore() {
		loadMoreOn = false;
		loading = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			boolean atTop = getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
			pullFrom = atTop ? ev.getY() : -1;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			if (pullFrom >= 0 && ev.getY() - pullFrom > 80 * getResources().getDisplayMetrics().density && !refreshing) {
				refreshing = true;
				if (onRefreshStart != null) {
					onRefreshStart.onStart();
				}
			}
			pullFrom = -1;
		}
		return super.onTouchEvent(ev);
	}

	/** ListView calls this after each layout and scroll step. */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		if (loadMoreOn && !loading && count > 0 && count != firedAtCount && getLastVisiblePosition() == count - 1) {
			loading = true;
			firedAtCount = count;
			post(new Runnable() {
				@Override
				public void run() {
					if (onLoadMoreStart != null) {
						onLoadMoreStart.onStart();
					}
				}
			});
		}
	}
}
