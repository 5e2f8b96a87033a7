/*
 * A sectioned list adapter for outgoing records: each IncomeBean is a section headed by its month.
 * Each InComeDetailBean under it is a row with the day on the left and the amount, prefixed by a
 * minus sign, in the second right-hand text view, which is made visible on every bind. Rows are
 * addressed by section and position.
 */
package com.calrafen.fastinfo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.Bean.InComeDetailBean;
import com.calrafen.fastinfo.Bean.IncomeBean;
import com.calrafen.fastinfo.R;

import java.util.List;

public class MySectionedAdapterOut extends SectionedBaseAdapter {
	private List<IncomeBean> incomebeanout;

	public MySectionedAdapterOut(List<IncomeBean> incomebeanout) {
		this.incomebeanout = incomebeanout;
	}

	public Object getItem(int section, int position) {
		return incomebeanout.get(section).getIcdbs().get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int section, int position) {
		return 0;
	}

	public int getSectionCount() {
		return incomebeanout.size();
	}

	public int getCountForSection(int section) {
		return incomebeanout.get(section).getIcdbs().size();
	}

	/**
	 * The annotation only silences a lint warning about resource ids used as colours; the body
	 * sets no colour.
	 */
	@SuppressLint("ResourceAsColor")
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		LinearLayout layout = null;
		// Recycled rows keep their views and have their texts overwritten, so money "30" shows as
		// "-30".
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflator.inflate(
					R.layout.adapter_sectionlistview_item, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		((TextView) layout.findViewById(R.id.tv_sectionlistview_item_left))
				.setText(((InComeDetailBean) getItem(section, position))
						.getDay());
		((TextView) layout.findViewById(R.id.tv_sectionlistview_item_right2))
				.setText("-"
						+ ((InComeDetailBean) getItem(section, position))
								.getMoney());
		((TextView) layout.findViewById(R.id.tv_sectionlistview_item_right2))
				.setVisibility(View.VISIBLE);
		return layout;
	}

	/**
	 * Headers reuse the section layout and show the section's month text unchanged.
	 */
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		LinearLayout layout = null;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflator.inflate(
					R.layout.adapter_sectionlistview_section, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		((TextView) layout.findViewById(R.id.tv_sectionlistview_section))
				.setText(incomebeanout.get(section).getMonth());
		return layout;

	}

}
