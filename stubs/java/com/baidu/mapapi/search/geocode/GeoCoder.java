/*
 * Stand-in for the Baidu geocoder, answering from CityTable with no service. Each answer is posted to the
 * listener on the main thread (none after destroy()).
 * Geocoding: a blank address is not found; otherwise the city is the table city named in the address, else the
 * one named by the city option, else the first; an address that is only the city's name gives the city's point,
 * any other text a fixed point within about 1 km of it (the same text always gives the same point).
 * Reverse geocoding: the address of the nearest table city ("<city>某某路1号"), at the point asked.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void geocode(GeoCodeOption option) {
		final GeoCodeResult result;
		String address = option.address == null ? "" : option.address.trim();
		if (address.isEmpty()) {
			result = new GeoCodeResult(null);
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			String[] row = CityTable.find(address);
			if (row == null) {
				row = CityTable.find(option.city);
			}
			if (row == null) {
				row = CityTable.CITIES[0];
			}
			double lat = Double.parseDouble(row[2]), lng = Double.parseDouble(row[3]);
			if (!address.equals(row[1]) && !address.equals(row[1].substring(0, row[1].length() - 1))) {
				int h = address.hashCode();
				lat += ((h & 0xff) - 128) / 15000.0;
				lng += (((h >> 8) & 0xff) - 128) / 15000.0;
			}
			result = new GeoCodeResult(new LatLng(lat, lng));
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onGetGeoCodeResult(result);
			}
		});
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result;
		LatLng p = option.location;
		if (p == null) {
			result = new ReverseGeoCodeResult(null, null);
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result = new ReverseGeoCodeResult(CityTable.address(CityTable.nearest(p.latitude, p.longitude)[1]), p);
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onGetReverseGeoCodeResult(result);
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}

	private void post(final Runnable answer) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					answer.run();
				}
			}
		});
	}
}
