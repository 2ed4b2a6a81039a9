// Stand-in for the Baidu map SDK: 地图控件。没有地图渲染，只是一个容纳地图部件的布局，
// 四个子视图依次是地图面、标尺、缩放按钮（ZoomControls，第三个）和标志；地图状态在 BaiduMap 里。
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
		addParts(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addParts(context);
	}

	private void addParts(Context context) {
		addView(new View(context));
		addView(new View(context));
		addView(new ZoomControls(context));
		addView(new View(context));
	}

	public BaiduMap getMap() {
		return map;
	}

	// 没有渲染线程要暂停、恢复或释放
	public void onPause() {}

	public void onResume() {}

	public void onDestroy() {}
}
