/*
 * Stand-in data, not part of any SDK: the one small city table the geocoding and location stand-ins answer from
 * (the backend replacement's city list holds the same cities). Rows: id, name, latitude, longitude.
 * Addresses are "<city>某某路1号", so they start with the city name, as the app's callers assume.
 */
package com.baidu.mapapi.search.geocode;

public final class CityTable {
	public static final String[][] CITIES = {
			{"1", "北京市", "39.9042", "116.4074"},
			{"2", "上海市", "31.2304", "121.4737"},
			{"3", "广州市", "23.1291", "113.2644"},
			{"4", "深圳市", "22.5431", "114.0579"},
			{"5", "杭州市", "30.2741", "120.1551"},
	};

	private CityTable() {
	}

	/** The row whose name is the given text or is contained in it ("北京" matches too); null if none. */
	public static String[] find(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		for (String[] c : CITIES) {
			String shortName = c[1].substring(0, c[1].length() - 1);
			if (text.contains(c[1]) || text.contains(shortName)) {
				return c;
			}
		}
		return null;
	}

	/** The row nearest to a point. */
	public static String[] nearest(double lat, double lng) {
		String[] best = CITIES[0];
		double bestD = Double.MAX_VALUE;
		for (String[] c : CITIES) {
			double dLat = Double.parseDouble(c[2]) - lat, dLng = Double.parseDouble(c[3]) - lng;
			double d = dLat * dLat + dLng * dLng;
			if (d < bestD) {
				bestD = d;
				best = c;
			}
		}
		return best;
	}

	public static String address(String city) {
		return city + "某某路1号";
	}
}
