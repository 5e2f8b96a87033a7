/* Stand-in for the Baidu map helper overlay of search POIs: nothing fills it, so no POI is ever clicked. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

public class PoiOverlay {
	public PoiOverlay(BaiduMap baiduMap) {
	}

	public boolean onPoiClick(int index) {
		return false;
	}
}
