// Stand-in for the Baidu map SDK: 覆盖物的参数，BaiduMap.addOverlay 按它生成覆盖物。
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay create();
}
