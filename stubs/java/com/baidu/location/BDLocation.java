/* Stand-in for the Baidu location SDK: one location fix, as built by LocationClient. */
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;

	private final double latitude;
	private final double longitude;
	private final int locType;
	private final String city;
	private final String addr;

	BDLocation(double latitude, double longitude, int locType, String city, String addr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
		this.city = city;
		this.addr = addr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addr;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		// Always 30 here; the Baidu SDK reports each fix's own accuracy radius.
		return 30f;
	}
}
