/*
 * Backs a ListView of company news rows, each showing a date and a text from one
 * DiffuseCompanyBean. The adapter reads straight from the caller's list, so every change goes
 * through RefreshListView or updateListView on that shared list. Rows are recycled through a
 * ViewHolder stored as the row's tag.
 */
package com.calrafen.fastinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrafen.fastinfo.Bean.DiffuseCompanyBean;
import com.calrafen.fastinfo.R;

import java.util.List;

/**
 * 公司动态列表：每行是日期和内容
 */
public class DiffuseCompanyAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list object itself, not a copy; getCount and getView read it directly.
	 */
	private List<DiffuseCompanyBean> company_list = null;

	/**
	 * 保留调用者的列表，RefreshListView 和 updateListView 改的是这个列表
	 */
	public DiffuseCompanyAdapter(Context mContext, List<DiffuseCompanyBean> company_list) {
		this.mContext = mContext;
		this.company_list = company_list;
	}

	/**
	 * 换成新的内容，不刷新显示（调用者随后 setAdapter）
	 */
	public void RefreshListView(List<DiffuseCompanyBean> company_list) {
		// The argument must be a different list from the held one: clear runs first, so passing
		// the same instance leaves the list empty.
		this.company_list.clear();
		this.company_list.addAll(company_list);
	}

	/**
	 * 追加一页内容并刷新显示
	 */
	public void updateListView(List<DiffuseCompanyBean> company_list) {
		this.company_list.addAll(company_list);
		// Only appending notifies; RefreshListView leaves redrawing to the caller.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return company_list.size();
	}

	@Override
	public Object getItem(int position) {
		return company_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its two TextViews are cached in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.diffuse_company_list_item, null);
			viewHolder.diffuse_message_date = (TextView) convertView.findViewById(R.id.diffuse_message_date);
			viewHolder.diffuse_message_info = (TextView) convertView.findViewById(R.id.diffuse_message_info);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder, so findViewById is skipped.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.diffuse_message_date.setText(company_list.get(position).getCompanyDate());
		viewHolder.diffuse_message_info.setText(company_list.get(position).getCompanyInfo());
		return convertView;
	}

	static final class ViewHolder {
		TextView diffuse_message_date;
		TextView diffuse_message_info;
	}
}
