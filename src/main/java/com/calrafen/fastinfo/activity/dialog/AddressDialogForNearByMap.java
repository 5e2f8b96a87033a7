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
import com.calrafen.fastinfo.fragment.NearByMapFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近地图页的城市选择：列出 NearByMapFragment.cityBeans，选中的城市名写入 NearByMapFragment.city 后关闭
 */
public class AddressDialogForNearByMap extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	Context context;
	private List<CityBean> cityBeans;

	public AddressDialogForNearByMap(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_dialog);
		findViewById(R.id.city_dismiss).setOnClickListener(this);
		ListView lvcity = (ListView) findViewById(R.id.country_lvcountry);
		cityBeans = NearByMapFragment.cityBeans != null ? NearByMapFragment.cityBeans : new ArrayList<CityBean>();
		List<String> names = new ArrayList<String>();
		for (CityBean cb : cityBeans) {
			names.add(cb.getValue());
		}
		lvcity.setAdapter(new ArrayAdapter<String>(context, R.layout.address_item, R.id.title, names));
		lvcity.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.city_dismiss) {
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NearByMapFragment.city = cityBeans.get(position).getValue();
		dismiss();
	}
}
