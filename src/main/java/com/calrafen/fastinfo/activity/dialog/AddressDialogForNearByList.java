/*
 * Runs the city picker for the nearby list page. It reads and writes NearByListFragment's static
 * fields and uses a layout that adds an "all of the country" row.
 */
package com.calrafen.fastinfo.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calrafen.fastinfo.Bean.CityBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.fragment.NearByListFragment;

import java.util.List;

/**
 * 附近列表页的城市选择：列出 NearByListFragment.cityBeans 和“全国”，选中的城市名写入
 * NearByListFragment.city 后关闭
 */
public class AddressDialogForNearByList extends AddressDialogFor {

	public AddressDialogForNearByList(Context context, int theme) {
		super(context, theme, R.layout.address_dialog_for_nearbylist);
	}

	@Override
	protected List<CityBean> cityBeans() {
		return NearByListFragment.cityBeans;
	}

	@Override
	protected void choose(String city) {
		NearByListFragment.city = city;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base onCreate has already bound the close button and the list, so only the extra row
		// is bound here.
		findViewById(R.id.ll_citylist_all).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The country-wide choice is written first, and then the base onClick closes the dialog.
		// The close button skips straight to the base and writes nothing.
		if (v.getId() == R.id.ll_citylist_all) {// 全国
			choose("全国");
		}
		super.onClick(v);
	}
}
