/*
 * A list adapter that renders one row per CaseBean and reuses inflated rows through a ViewHolder
 * stored in each row's tag. Callers replace the data with RefreshListView or append to it with
 * updateListView. Both work on the same list object passed to the constructor, so the caller's
 * list changes too. getView fills the text fields from the bean, loads the head image through
 * ImageLoader, and picks a badge from the type and a status background from the state code.
 */
package com.calrafen.fastinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calrafen.fastinfo.Bean.CaseBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.net.ImageLoader;

import java.util.List;

public class CaseAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private List<CaseBean> case_list = null;
	private ImageLoader inmageloder;

	public CaseAdapter(Context mContext, List<CaseBean> successful_list) {
		this.mContext = mContext;
		this.case_list = successful_list;
	}

	/**
	 * Replaces the contents in place without notifying the list view, so the caller must call
	 * notifyDataSetChanged afterwards for the new rows to appear.
	 */
	public void RefreshListView(List<CaseBean> successful_list) {
		this.case_list.clear();
		this.case_list.addAll(successful_list);
	}

	/**
	 * Appends after the current rows and notifies the view at once.
	 */
	public void updateListView(List<CaseBean> successful_list) {
		this.case_list.addAll(successful_list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return case_list.size();
	}

	@Override
	public Object getItem(int position) {
		return case_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the entry, when the data
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		final CaseBean successful = case_list.get(position);
		inmageloder = ImageLoader.getInstance(mContext);
		// Only a fresh row is inflated and has its views looked up; a recycled row takes its
		// holder from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.diffuse_successful_list_item, null);
			viewHolder.diffuse_successful_name = (TextView) convertView
					.findViewById(R.id.diffuse_successful_name);
			viewHolder.diffuse_successful_salary_num = (TextView) convertView
					.findViewById(R.id.diffuse_successful_salary_num);
			viewHolder.diffuse_successful_distance = (TextView) convertView
					.findViewById(R.id.diffuse_successful_distance);
			viewHolder.successful_residuetime = (TextView) convertView
					.findViewById(R.id.successful_residuetime);
			viewHolder.successful_residuetime_befo = (TextView) convertView
					.findViewById(R.id.successful_residuetime_befo);
			viewHolder.is_issue_search = (ImageView) convertView
					.findViewById(R.id.is_issue_search);
			viewHolder.diffuse_successful_hiring = (ImageView) convertView
					.findViewById(R.id.diffuse_successful_hiring);
			viewHolder.diffuse_successful_head = (ImageView) convertView
					.findViewById(R.id.diffuse_successful_head);
			viewHolder.diffuse_successful_head
					.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.diffuse_successful_name.setText(successful.getAddress());
		viewHolder.diffuse_successful_salary_num
				.setText(successful.getMoney());
		viewHolder.diffuse_successful_distance.setText(successful
				.getDistance());
		viewHolder.successful_residuetime.setText(successful.getLtime());
		viewHolder.successful_residuetime_befo.setText(successful.getTime());
		inmageloder.displayImage(successful.getImage(),
				viewHolder.diffuse_successful_head);
		// Type "2" shows the search badge; any other type hides it, which also resets a recycled
		// row.
		if (successful.getType().equals("2")) {
			viewHolder.is_issue_search.setVisibility(View.VISIBLE);
		} else {
			viewHolder.is_issue_search.setVisibility(View.GONE);
		}
		// State codes 0 to 3 each pick one status background; any other code leaves the row's
		// background as it was.
		if (successful.getState().equals("0")) {
			viewHolder.diffuse_successful_hiring
					.setBackgroundResource(R.drawable.waitingtrade);
		}
		if (successful.getState().equals("1")) {
			viewHolder.diffuse_successful_hiring
					.setBackgroundResource(R.drawable.grab_single_image);
		}
		if (successful.getState().equals("2")) {
			viewHolder.diffuse_successful_hiring
					.setBackgroundResource(R.drawable.dealcommit);
		}
		if (successful.getState().equals("3")) {
			viewHolder.diffuse_successful_hiring
					.setBackgroundResource(R.drawable.failurebill);
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView diffuse_successful_name;
		TextView diffuse_successful_salary_num;
		TextView diffuse_successful_distance;
		TextView successful_residuetime, successful_residuetime_befo;
		ImageView is_issue_search;

		ImageView diffuse_successful_hiring, diffuse_successful_head;
	}

	/**
	 * No section labels are offered, and positions and sections map one to one: section 5 is
	 * position 5.
	 */
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return sectionIndex;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}
}
