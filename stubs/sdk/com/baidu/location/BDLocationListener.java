// Stand-in for the Baidu location SDK: 接收定位结果的监听器。
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
