/*
 * Shows SincerityBean entries as list rows with a name, a time, text and a star RatingBar, reusing
 * recycled rows through a ViewHolder kept in each view's tag. updateListView replaces the
 * adapter's list contents in place and asks the list view to rebind.
 */
package com.calrafen.fastinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calrafen.fastinfo.Bean.SincerityBean;
import com.calrafen.fastinfo.R;

import java.util.List;

/**
 * 诚信评价适配器
 */
public class SincerityAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	/**
	 * Kept by reference, so changes made through updateListView also reach the caller's list.
	 */
	private List<SincerityBean> sincerity_list = null;

	public SincerityAdapter(Context mContext, List<SincerityBean> sincerity_list) {
		this.mContext = mContext;
		this.sincerity_list = sincerity_list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<SincerityBean> list) {
		// If list is this same object, clear empties it before addAll, and the adapter ends up
		// empty.
		this.sincerity_list.clear();
		this.sincerity_list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sincerity_list.size();
	}

	@Override
	public Object getItem(int position) {
		return sincerity_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		SincerityBean sincerity = sincerity_list.get(position);
		ViewHolder viewHolder;
		// A ViewHolder is built only when a row is inflated; recycled rows reuse the one in their
		// tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.sincerity_list_item, null);
			viewHolder.sincerity_name = (TextView) view
					.findViewById(R.id.sincerity_name);
			viewHolder.sincerity_time = (TextView) view
					.findViewById(R.id.sincerity_time);
			viewHolder.sincerity_text = (TextView) view
					.findViewById(R.id.sincerity_text);
			viewHolder.sincerity_rating = (RatingBar) view
					.findViewById(R.id.rating_bar_sincerity);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.sincerity_name.setText(sincerity.getSincerutyName());
		// The time string is shown exactly as it is stored, with no formatting.
		viewHolder.sincerity_time.setText(sincerity.getSincerutyTime());
		viewHolder.sincerity_text.setText(sincerity.getSincerutyText());
		// The rating string must be a whole number; "4" gives 4.0 stars, while "4.5", an empty
		// string or null makes Integer.parseInt throw NumberFormatException.
		float rating = Integer.parseInt(sincerity.getSincerutyRating());
		viewHolder.sincerity_rating.setRating(rating);
		return view;
	}

	static final class ViewHolder {
		TextView sincerity_name;
		TextView sincerity_time;
		TextView sincerity_text;
		RatingBar sincerity_rating;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Sections map one-to-one with positions, and getSections returns null, so there are no
		// section labels.
		return sectionIndex;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
