/*
 * Serves a full-screen image pager where each page is a new zoomable PhotoView loaded from one
 * URL. Every page forwards taps to the shared listener passed in, and pages are dropped when the
 * pager destroys them.
 */
package com.calrafen.fastinfo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.calrafen.fastinfo.net.ImageLoader;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图：每页是一张可缩放的网络图片，点一下图片交给 viewTapListener
 */
public class SamplePagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<String> urls;
	private PhotoViewAttacher.OnViewTapListener viewTapListener;

	public SamplePagerAdapter(Context mContext, List<String> urls,
			PhotoViewAttacher.OnViewTapListener viewTapListener) {
		this.mContext = mContext;
		this.urls = urls;
		this.viewTapListener = viewTapListener;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new PhotoView is created on every instantiation, so no page view is reused.
		PhotoView photoView = new PhotoView(container.getContext());
		photoView.setOnViewTapListener(viewTapListener);
		// The loader shows a cached bitmap immediately or downloads in the background; since each
		// view is new, a late download cannot land on another page's view.
		ImageLoader.getInstance(mContext).displayImage(urls.get(position), photoView);
		// The page fills the pager in both directions.
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view is all the cleanup done; any bitmap stays in the loader's memory
		// cache.
		container.removeView((View) object);
	}
}
