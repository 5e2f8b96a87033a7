/*
 * Creates its own ViewPager and a TabIndicatorView bound to that pager, stacked vertically with
 * the pager filling the remaining height. It is also the pager's first page-change listener.
 */
package com.calrafen.fastinfo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calrafen.fastinfo.adapter.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 带标签栏的翻页控件：上面是标签栏 tabIndicatorView，下面是 ViewPager。
 * 标签和页由 setupLayout 的 Map 给出（键是标签文字，值是那一页的 View，按 Map 的顺序）。
 * 自己监听翻页来同步标签；用 PageChangeListener 换成调用者的监听后，由调用者同步标签。
 */
public class ViewPagerIndicatorView extends LinearLayout implements ViewPager.OnPageChangeListener {
	public TabIndicatorView tabIndicatorView;
	private ViewPager viewPager;

	public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		viewPager = new ViewPager(context);
		tabIndicatorView = new TabIndicatorView(context, viewPager);
		addView(tabIndicatorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// With this listener, a swipe reaches onPageSelected, which recolours the tabs. The
		// setCurrentItem call made there targets the page already shown.
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * 按 map 建立标签和页，显示第一页
	 */
	public void setupLayout(Map<String, View> map) {
		tabIndicatorView.removeAllTabs();
		List<View> views = new ArrayList<View>();
		// Tabs and pages follow the map's iteration order, so a map without a defined order gives
		// no fixed tab order. Titles and pages still stay paired, because both are added in the
		// same pass.
		for (Map.Entry<String, View> entry : map.entrySet()) {
			tabIndicatorView.addTab(entry.getKey());
			views.add(entry.getValue());
		}
		viewPager.setAdapter(new MyPagerAdapter(views));
		// addTab has already coloured tab 0; passing true here also turns the newly adapted pager
		// to page 0.
		tabIndicatorView.setCurrentTab(0, true);
	}

	/**
	 * 用调用者的翻页监听代替自己的
	 */
	public void PageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Once this is called, swipes stop recolouring the tabs unless the given listener calls
		// setCurrentTab on the public tabIndicatorView.
		viewPager.setOnPageChangeListener(listener);
	}

	/**
	 * 选中第 position 个标签并翻到那一页
	 */
	@Override
	public void onPageSelected(int position) {
		tabIndicatorView.setCurrentTab(position, true);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
