/*
 * Paints the current section's header over the top of the list. onScroll, which the view registers
 * on itself, asks the adapter which section the first visible row belongs to, fetches that header
 * and lays it out, and works out how far the next header row pushes it up. dispatchDraw then
 * paints the header over the rows at that offset. mCurrentHeader and mHeaderOffset are the state
 * handed from onScroll to dispatchDraw.
 */
package com.calrafen.fastinfo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：滚动时当前分组的标题固定在顶部，下一个分组的标题上来时把它顶上去。
 * 分组信息来自实现了 PinnedSectionedHeaderAdapter 的适配器（SectionedBaseAdapter）。
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 适配器提供的分组信息，position 是列表里的位置（标题行也占一个位置）
	 */
	public interface PinnedSectionedHeaderAdapter {
		public boolean isSectionHeader(int position);

		/**
		 * This must also answer for header rows, because onScroll passes firstVisibleItem, which
		 * can itself be a header row.
		 */
		public int getSectionForPosition(int position);

		public View getSectionHeaderView(int section, View convertView, ViewGroup parent);
	}

	private PinnedSectionedHeaderAdapter mAdapter;
	private View mCurrentHeader;// 固定在顶部的标题
	private float mHeaderOffset;// 被下一个标题顶上去的距离（<=0）

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mCurrentHeader = null;
		mAdapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
		super.setAdapter(adapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With no usable adapter, an empty list or no visible rows, the header is cleared, so
		// dispatchDraw paints nothing.
		if (mAdapter == null || getAdapter().getCount() == 0 || visibleItemCount == 0) {
			mCurrentHeader = null;
			mHeaderOffset = 0;
			invalidate();
			return;
		}
		int section = mAdapter.getSectionForPosition(firstVisibleItem);
		// 复用原来的标题
		mCurrentHeader = mAdapter.getSectionHeaderView(section, mCurrentHeader, this);
		// The header is never added as a child, so it has to be measured and laid out here before
		// getMeasuredHeight or draw give usable values.
		measureHeader(mCurrentHeader);
		mHeaderOffset = 0;
		// 第一个可见行之后的第一个标题行，若已进入固定标题的范围，把固定标题往上推
		for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount; i++) {
			if (mAdapter.isSectionHeader(i)) {
				// getChildAt counts only visible children, so the list position is shifted by
				// firstVisibleItem.
				View next = getChildAt(i - firstVisibleItem);
				if (next != null && next.getTop() < mCurrentHeader.getMeasuredHeight()) {
					// Example: with a header 48px tall and the next header row's top at 30, the
					// offset is 30 - 48 = -18, so the pinned header is drawn 18px higher. A top of
					// 48 or more leaves the offset at 0.
					mHeaderOffset = next.getTop() - mCurrentHeader.getMeasuredHeight();
				}
				// Only the first header below the top row matters, because any later header sits
				// lower still.
				break;
			}
		}
		invalidate();
	}

	private void measureHeader(View header) {
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		// A fixed positive layout height is used exactly. Missing params, MATCH_PARENT or
		// WRAP_CONTENT (all of which fail the > 0 test) let the header take its natural height.
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(widthSpec, heightSpec);
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAdapter != null && mCurrentHeader != null) {
			int saveCount = canvas.save();
			canvas.translate(0, mHeaderOffset);
			// The clip is applied after the translate, so it limits painting to the header's own
			// measured box at its shifted position.
			canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
			mCurrentHeader.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}
}
