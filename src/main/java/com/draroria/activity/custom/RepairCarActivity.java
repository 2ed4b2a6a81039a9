/*
 * Activity with no behaviour of its own, which hosts the reply model for repair points. Each Data
 * entry is Serializable, so it can be put into an Intent or a Bundle.
 */
package com.draroria.activity.custom;

import android.app.Activity;

import java.io.Serializable;
import java.util.List;

/**
 * 修车
 */
public class RepairCarActivity extends Activity {

	/** 修车点列表 */
	public static class RepairCarInfo {
		public String status;
		public String msg;
		public List<Data> data;

		public boolean ok() {
			return "1".equals(status);
		}

		public static class Data implements Serializable {
			public String repair_name;
			public String repair_address;
			public String label;
			public String distance;
			public String image;
			public String x_point;// 经度
			public String y_point;// 纬度
		}
	}
}
