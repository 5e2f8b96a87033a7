/*
 * Shows a city picker dialog that lists the cities from cityBeans() and passes the tapped city's
 * name to choose() before closing. By default it reads ChooseAddressActivity's list and writes its
 * city; subclasses override those two hooks and may supply their own layout. That layout must
 * contain city_dismiss and country_lvcountry.
 */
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
import com.calrafen.fastinfo.activity.ChooseAddressActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址页面的城市弹框：列出ChooseAddressActivity.cityBeans，
 * 点选的城市名写入ChooseAddressActivity.city后关闭。
 * 附近列表、附近地图的城市弹框继承本类，换成自己页面的列表和city
 */
public class AddressDialogFor extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	Context context;
	/**
	 * Layout id given to setContentView in onCreate; it defaults to R.layout.address_dialog.
	 */
	private int layout;
	/**
	 * List copied from cityBeans() in onStart. onItemClick indexes this same list, so a row
	 * position always matches the name shown in that row.
	 */
	private List<CityBean> cityBeans;

	public AddressDialogFor(Context context, int theme) {
		this(context, theme, R.layout.address_dialog);
	}

	protected AddressDialogFor(Context context, int theme, int layout) {
		super(context, theme);
		this.context = context;
		this.layout = layout;
	}

	/** 弹框列出的城市 */
	protected List<CityBean> cityBeans() {
		return ChooseAddressActivity.cityBeans;
	}

	/** 写入点选的城市名 */
	protected void choose(String city) {
		ChooseAddressActivity.city = city;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		findViewById(R.id.city_dismiss).setOnClickListener(this);
		((ListView) findViewById(R.id.country_lvcountry)).setOnItemClickListener(this);
	}

	/** 每次弹出时按当前的城市列表填充 */
	@Override
	protected void onStart() {
		super.onStart();
		ListView lvcity = (ListView) findViewById(R.id.country_lvcountry);
		// A null list is shown as an empty picker instead of failing in the loop below.
		cityBeans = cityBeans() != null ? cityBeans() : new ArrayList<CityBean>();
		List<String> names = new ArrayList<String>();
		for (CityBean cb : cityBeans) {
			names.add(cb.getValue());
		}
		lvcity.setAdapter(new ArrayAdapter<String>(context, R.layout.address_item, R.id.title, names));
	}

	@Override
	public void onClick(View v) {
		// Only the close button uses this listener here, so closing never writes a city.
		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		choose(cityBeans.get(position).getValue());
		dismiss();
	}
}
