/* Stand-in for the Baidu map SDK: makes map moves. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(target, 0f);
	}

	public static MapStatusUpdate zoomIn() {
		return new MapStatusUpdate(null, 1f);
	}

	public static MapStatusUpdate zoomOut() {
		return new MapStatusUpdate(null, -1f);
	}
}
