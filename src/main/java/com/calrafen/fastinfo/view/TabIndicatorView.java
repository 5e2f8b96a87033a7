/*
 * Builds a row of equal-width tabs. Each tab is a vertical LinearLayout holding a title TextView
 * and a thin line view. The text views and line views are kept in two parallel lists indexed by
 * tab position, and setCurrentTab walks both lists to colour the selected tab. The ViewPager
 * passed in is only driven when withPager is true; nothing here listens to it.
 */
package com.calrafen.fastinfo.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.util.DipPixUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPagerIndicatorView 顶部的标签栏：一排等宽的标签，选中的标签文字变色、下面显示一条线
 */
public class TabIndicatorView extends LinearLayout {
	private static final int SELECTED_COLOR = Color.parseColor("#2A9BE8");
	private static final int NORMAL_COLOR = Color.parseColor("#666666");
	private List<TextView> tabs = new ArrayList<TextView>();
	private List<View> lines = new ArrayList<View>();
	private ViewPager viewPager;

	public TabIndicatorView(Context context, ViewPager viewPager) {
		super(context);
		this.viewPager = viewPager;
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.parseColor("#FFFFFF"));
	}

	/**
	 * 去掉所有标签
	 */
	public void removeAllTabs() {
		removeAllViews();
		tabs.clear();
		lines.clear();
	}

	/**
	 * 在最后加一个标签，点击它翻到对应的页
	 */
	public void addTab(String title) {
		// The index is taken before the lists grow, so the click listener keeps this tab's
		// position. The first tab added gets 0.
		final int index = tabs.size();
		LinearLayout tab = new LinearLayout(getContext());
		tab.setOrientation(VERTICAL);
		TextView text = new TextView(getContext());
		text.setText(title);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		int padding = DipPixUtil.dip2px(getContext(), 10);
		text.setPadding(0, padding, 0, padding);
		tab.addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		View line = new View(getContext());
		tab.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, DipPixUtil.dip2px(getContext(), 2)));
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(index, true);
			}
		});
		// Width 0 with weight 1 shares the row equally; for example, three tabs each get a third
		// of the width.
		addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		tabs.add(text);
		lines.add(line);
		// Every add selects tab 0 again without turning the pager, so a newly added tab starts out
		// unselected.
		setCurrentTab(0, false);
	}

	/**
	 * 选中第 position 个标签；withPager 为 true 时同时翻到那一页
	 */
	public void setCurrentTab(int position, boolean withPager) {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
			// Unselected lines become transparent rather than gone, so the 2dp strip keeps every
			// tab the same height.
			lines.get(i).setBackgroundColor(i == position ? SELECTED_COLOR : Color.TRANSPARENT);
		}
		// A tab click passes true here, so the pager follows the click.
		if (withPager) {
			viewPager.setCurrentItem(position);
		}
	}
}
