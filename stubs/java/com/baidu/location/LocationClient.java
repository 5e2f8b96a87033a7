/*
 * Stand-in for the Baidu location SDK's client, with no device positioning: start() and
 * requestLocation() post one fix to the registered listeners on the main thread (requests made before it
 * arrives share it; none arrives once stop() is called; the scan span does not repeat it).
 * The fix comes from JVM system properties read at delivery: fastinfo.city (default 北京市, the first city
 * of CityTable), fastinfo.lat/fastinfo.lng (default the city's point in the table, else the
 * first city's) and fastinfo.addr (default "<city>某某路1号"). With GPS on the fix is of type GPS,
 * otherwise of type network.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.CityTable;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean pending;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
		post();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			post();
		}
	}

	private void post() {
		if (pending) {
			return;
		}
		pending = true;
		main.post(new Runnable() {
			@Override
			public void run() {
				pending = false;
				if (!started) {
					return;
				}
				BDLocation fix = fix();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
		});
	}

	private BDLocation fix() {
		String city = System.getProperty("fastinfo.city", CityTable.CITIES[0][1]);
		String[] row = CityTable.find(city);
		if (row == null) {
			row = CityTable.CITIES[0];
		}
		double lat = Double.parseDouble(System.getProperty("fastinfo.lat", row[2]));
		double lng = Double.parseDouble(System.getProperty("fastinfo.lng", row[3]));
		String addr = System.getProperty("fastinfo.addr", CityTable.address(city));
		return new BDLocation(lat, lng, option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
				city, addr);
	}
}
