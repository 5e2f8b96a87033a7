/*
 * Backs the "my messages" list from the caller's NewsBean list, which the caller appends to when
 * paging. Each row is built by the shared row helper in AmountDetailAdapter.
 */
package com.calrafen.fastinfo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calrafen.fastinfo.Bean.NewsBean;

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
		// Row inflation and reuse are delegated: the helper receives convertView together with
		// this item's date and title and returns the row to show.
		return AmountDetailAdapter.getRow(mContext, convertView, news.get(position).getDate(),
				news.get(position).getTitle());
	}
}
