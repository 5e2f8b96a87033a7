/*
 * Stand-in data, not part of any SDK: the one small city table the geocoding and location stand-ins answer from
 * (the backend replacement's city list, read from backend.Store.CITIES). Rows: id, name, latitude, longitude.
 * Addresses are "<city>某某路1号", so they start with the city name, as the app's callers assume.
 */
package com.baidu.mapapi.search.geocode;

public final class CityTable {
	/** The backend replacement's city table (backend.Store.CITIES), as rows. */
	public static final String[][] CITIES = backend.Store.CITIES.stream()
			.map(c -> new String[] {c.id, c.name, String.valueOf(c.lat), String.valueOf(c.lng)}).toArray(String[][]::new);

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
