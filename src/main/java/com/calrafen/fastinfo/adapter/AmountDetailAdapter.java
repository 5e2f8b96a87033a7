/*
 * Fills list rows with a formatted time and a text. The adapter reads two parallel lists, and the
 * static getRow builds one row, so other screens can reuse the same row without this adapter.
 */
package com.calrafen.fastinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrafen.fastinfo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 账户明细：每行是时间和说明。时间是秒，显示为 yyyy-MM-dd HH:mm（我的消息也用这个行）
 */
public class AmountDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> times;
	/**
	 * Parallel to times: the row count follows times, so texts needs at least as many entries.
	 */
	private List<String> texts;

	public AmountDetailAdapter(Context mContext, List<String> times, List<String> texts) {
		this.mContext = mContext;
		this.times = times;
		this.texts = texts;
	}

	@Override
	public int getCount() {
		return times.size();
	}

	@Override
	public Object getItem(int position) {
		return texts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(mContext, convertView, times.get(position), texts.get(position));
	}

	/** 一行：time 是秒，content 是说明 */
	public static View getRow(Context context, View convertView, String time, String content) {
		// An existing row view is reused, and only its two text views are filled again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_acountdetail, null);
		}
		TextView tvtime = (TextView) convertView.findViewById(R.id.tv_adapter_accountdetails_time);
		TextView tvcontent = (TextView) convertView.findViewById(R.id.tv_adapter_accountdetails_content);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// time must be a string of whole seconds; it is multiplied by 1000 to get milliseconds, so
		// "90" becomes 90000 ms before formatting.
		tvtime.setText(sdf.format(new Date(Long.parseLong(time) * 1000)));
		tvcontent.setText(content);
		return convertView;
	}
}
