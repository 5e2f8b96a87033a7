/* Stand-in for the Baidu map SDK: a move of the map (new centre and/or zoom step), made by MapStatusUpdateFactory. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	private final LatLng target;
	private final float zoomBy;

	MapStatusUpdate(LatLng target, float zoomBy) {
		this.target = target;
		this.zoomBy = zoomBy;
	}

	MapStatus apply(MapStatus s) {
		float zoom = Math.max(3f, Math.min(21f, s.zoom + zoomBy));
		return new MapStatus(target != null ? target : s.target, zoom);
	}
}
