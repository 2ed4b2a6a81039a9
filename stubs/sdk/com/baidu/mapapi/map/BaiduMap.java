// Stand-in for the Baidu map SDK: 地图对象。不画图，只记下被告知的状态：覆盖物、
// 中心点与缩放级别；点中标注时交给注册的监听器。
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus mapStatus = new MapStatus(null, 12f);
	private OnMarkerClickListener markerClickListener;

	// 没有定位图层要画
	public void setMyLocationEnabled(boolean enabled) {}

	public void setMyLocationData(MyLocationData data) {}

	public void animateMapStatus(MapStatusUpdate update) {
		// The new status applies at once, while the Baidu SDK moves the map there over an
		// animation.
		mapStatus = update.applyTo(mapStatus);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** 手机上点中一个标注时地图做的事：交给应用注册的监听器 */
	public boolean tap(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}
}
