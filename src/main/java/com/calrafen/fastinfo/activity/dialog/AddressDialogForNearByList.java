package com.calrafen.fastinfo.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calrafen.fastinfo.Bean.CityBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.fragment.NearByListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近列表页的城市选择：列出 NearByListFragment.cityBeans 和“全国”，选中的城市名写入
 * NearByListFragment.city 后关闭
 */
public class AddressDialogForNearByList extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	Context context;
	private List<CityBean> cityBeans;

	public AddressDialogForNearByList(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_dialog_for_nearbylist);
		findViewById(R.id.city_dismiss).setOnClickListener(this);
		findViewById(R.id.ll_citylist_all).setOnClickListener(this);
		ListView lvcity = (ListView) findViewById(R.id.country_lvcountry);
		cityBeans = NearByListFragment.cityBeans != null ? NearByListFragment.cityBeans : new ArrayList<CityBean>();
		List<String> names = new ArrayList<String>();
		for (CityBean cb : cityBeans) {
			names.add(cb.getValue());
		}
		lvcity.setAdapter(new ArrayAdapter<String>(context, R.layout.address_item, R.id.title, names));
		lvcity.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_citylist_all:// 全国
			NearByListFragment.city = "全国";
			dismiss();
			break;
		case R.id.city_dismiss:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NearByListFragment.city = cityBeans.get(position).getValue();
		dismiss();
	}
}
