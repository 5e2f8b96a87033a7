/*
 * Runs the city picker for the nearby map page with the default layout, reading
 * NearByMapFragment.cityBeans and writing the tapped name to NearByMapFragment.city.
 */
package com.calrafen.fastinfo.activity.dialog;

import android.content.Context;

import com.calrafen.fastinfo.Bean.CityBean;
import com.calrafen.fastinfo.fragment.NearByMapFragment;

import java.util.List;

/**
 * 附近地图页的城市选择：列出 NearByMapFragment.cityBeans，选中的城市名写入 NearByMapFragment.city 后关闭
 */
public class AddressDialogForNearByMap extends AddressDialogFor {

	public AddressDialogForNearByMap(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected List<CityBean> cityBeans() {
		return NearByMapFragment.cityBeans;
	}

	@Override
	protected void choose(String city) {
		NearByMapFragment.city = city;
	}
}
