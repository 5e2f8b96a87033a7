package com.calrafen.fastinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrafen.fastinfo.Bean.NewsBean;
import com.calrafen.fastinfo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 我的消息：每行是时间和标题（用账户明细的行布局）。时间是秒，显示为 yyyy-MM-dd HH:mm。
 * 保留调用者的列表，翻页时调用者往里追加后 notifyDataSetChanged
 */
public class MyNewsAdapter extends BaseAdapter {
	private Context mContext;
	private List<NewsBean> news;

	public MyNewsAdapter(Context mContext, List<NewsBean> news) {
		this.mContext = mContext;
		this.news = news;
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_acountdetail, null);
		}
		TextView tvtime = (TextView) convertView.findViewById(R.id.tv_adapter_accountdetails_time);
		TextView tvtitle = (TextView) convertView.findViewById(R.id.tv_adapter_accountdetails_content);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		tvtime.setText(sdf.format(new Date(Long.parseLong(news.get(position).getDate()) * 1000)));
		tvtitle.setText(news.get(position).getTitle());
		return convertView;
	}
}
