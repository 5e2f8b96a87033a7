/*
 * Backs the reply page's image grid from a caller-owned list of bitmaps, where the caller keeps
 * the "add picture" bitmap as the last item. Every other cell shows a clear button that removes
 * its bitmap from that shared list and redraws the grid.
 */
package com.calrafen.fastinfo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calrafen.fastinfo.R;

import java.util.List;

/**
 * 回复页面的图片格子。最后一格是“添加图片”，其余每格的删除按钮把这张图片从列表里去掉
 */
public class GridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<Bitmap> bitmaps;

	public GridViewAdapter(Context mContext, List<Bitmap> bitmaps) {
		this.mContext = mContext;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_gv_reply, null);
		}
		// Views are looked up on every call because no holder is kept; a recycled cell is fully
		// rebound below.
		ImageView ivreply = (ImageView) convertView.findViewById(R.id.iv_reply);
		View ivclear = convertView.findViewById(R.id.iv_reply_clear);
		ivreply.setImageBitmap(bitmaps.get(position));
		// “添加图片”那一格不能删除
		if (position == bitmaps.size() - 1) {
			ivclear.setVisibility(View.GONE);
		} else {
			ivclear.setVisibility(View.VISIBLE);
			// A fresh listener is set on each bind, so a recycled cell always removes the position
			// it currently shows.
			ivclear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing shifts later bitmaps down by one; for example, clearing position 0
					// of three items leaves two, and the last one stays the add cell.
					bitmaps.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}
}
