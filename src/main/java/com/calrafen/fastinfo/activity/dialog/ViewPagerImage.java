/*
 * A full-screen image browser dialog. The constructor only stores the image list, start index and
 * tap listener. onCreate then builds a HackyViewPager in code, fills it through a
 * SamplePagerAdapter with that list and listener, and opens it at the stored page.
 */
package com.calrafen.fastinfo.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.calrafen.fastinfo.adapter.SamplePagerAdapter;
import com.calrafen.fastinfo.view.HackyViewPager;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPagerImage extends Dialog {
	private Context mContext;
	public ViewPager mViewPager;
	private List<String> replay_list;
	private SamplePagerAdapter adapter;
	private int Pager_position;
	PhotoViewAttacher.OnViewTapListener viewTapListener;

	public ViewPagerImage(Context context, int Theme, List<String> replay_list,
			int Pager_position,
			PhotoViewAttacher.OnViewTapListener viewTapListener) {
		super(context, Theme);
		this.mContext = context;
		this.replay_list = replay_list;
		this.Pager_position = Pager_position;
		this.viewTapListener = viewTapListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewPager = new HackyViewPager(mContext);
		setContentView(mViewPager);
		adapter = new SamplePagerAdapter(mContext, replay_list, viewTapListener);
		mViewPager.setAdapter(adapter);
		// An index of 2 opens on the third image of the list.
		mViewPager.setCurrentItem(Pager_position);
	}

}
