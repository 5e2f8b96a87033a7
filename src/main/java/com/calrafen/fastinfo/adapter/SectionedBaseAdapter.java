/*
 * Flattens sections into one list for PinnedHeaderListView: each section takes one header position
 * followed by its items. Subclasses supply counts, items and views by (section, index), and the
 * flat-position methods here translate list positions by walking the sections from the start on
 * each call. Headers and items report different view types so the list only recycles a header into
 * a header.
 */
package com.calrafen.fastinfo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calrafen.fastinfo.view.PinnedHeaderListView;

/**
 * 分组列表的适配器：每个分组是一行标题加上 getCountForSection(section) 行内容。
 * 子类按 (分组, 组内位置) 提供数据和行，这里把它们排成列表的位置。
 * 标题行和内容行是不同的 view 类型，互不复用。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedSectionedHeaderAdapter {
	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		// For sections of sizes 2 and 3 the total is (2+1)+(3+1) = 7.
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCountForSection(i) + 1;// 加上标题行
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isSectionHeader(position)) {
			// Headers are asked for by section only; the index-in-section would be -1 here.
			return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
		}
		return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position),
				convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		// Both values must stay below getViewTypeCount's 2, since ListView uses view types as
		// indexes.
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * position 所在的分组
	 */
	public int getSectionForPosition(int position) {
		int sectionStart = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			// Example with sizes 2 and 3: section 0 covers positions 0–2 and section 1 covers 3–6,
			// so position 3 falls in section 1.
			int sectionEnd = sectionStart + getCountForSection(i) + 1;
			if (position < sectionEnd) {
				return i;
			}
			sectionStart = sectionEnd;
		}
		// A position past the end falls through to section 0.
		return 0;
	}

	/**
	 * position 在所在分组里的位置，标题行为 -1
	 */
	public int getPositionInSectionForPosition(int position) {
		int sectionStart = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int sectionEnd = sectionStart + getCountForSection(i) + 1;
			if (position < sectionEnd) {
				// Position 3 gives 3-3-1 = -1 (the header) and position 5 gives 1, the second item
				// of section 1.
				return position - sectionStart - 1;
			}
			sectionStart = sectionEnd;
		}
		return 0;
	}

	public boolean isSectionHeader(int position) {
		int sectionStart = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			if (position == sectionStart) {
				return true;
			} else if (position < sectionStart) {
				return false;
			}
			// Headers sit at each running start, so with sizes 2 and 3, positions 0 and 3 are
			// headers.
			sectionStart += getCountForSection(i) + 1;
		}
		return false;
	}
}
