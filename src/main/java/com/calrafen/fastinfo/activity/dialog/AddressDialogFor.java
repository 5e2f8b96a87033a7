package com.calrafen.fastinfo.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.fastinfo.Bean.CityBean;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.activity.ChooseAddressActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址页面的城市弹框：列出ChooseAddressActivity.cityBeans，
 * 点选的城市名写入ChooseAddressActivity.city后关闭
 */
public class AddressDialogFor extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	Context context;
	private ListView lvcity;
	private TextView tvdismiss;

	public AddressDialogFor(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_dialog);
		lvcity = (ListView) findViewById(R.id.country_lvcountry);
		tvdismiss = (TextView) findViewById(R.id.city_dismiss);
		List<String> names = new ArrayList<String>();
		for (CityBean cb : ChooseAddressActivity.cityBeans) {
			names.add(cb.getValue());
		}
		lvcity.setAdapter(new ArrayAdapter<String>(context, R.layout.address_item, R.id.title, names));
		lvcity.setOnItemClickListener(this);
		tvdismiss.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChooseAddressActivity.city = ChooseAddressActivity.cityBeans.get(position).getValue();
		dismiss();
	}
}
