/* Stand-in for the Baidu POI search: the app only declares fields of this type and never searches. */
package com.baidu.mapapi.search.poi;

public class PoiSearch {
	private PoiSearch() {
	}
}
