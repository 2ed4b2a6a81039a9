// Stand-in for the Baidu map SDK: 一次地图状态变化：新中心点或新缩放级别。
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	private final LatLng target; // null 表示中心不变
	private final float zoom; // NaN 表示缩放不变

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(target != null ? target : status.target,
				Float.isNaN(zoom) ? status.zoom : zoom);
	}
}
