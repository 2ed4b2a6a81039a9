// Stand-in for the Baidu map SDK: 标注点的参数（位置；图标不画）。
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/**
	 * Unlike this stub, which drops the icon and never checks it, the Baidu SDK's MarkerOptions
	 * keeps the icon, and adding a marker without one throws.
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	@Override
	Overlay create() {
		return new Marker(position);
	}
}
