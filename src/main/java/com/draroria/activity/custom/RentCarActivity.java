/*
 * Activity with no behaviour of its own, which hosts the reply model for rental points. Each Data
 * entry is Serializable, so it can be put into an Intent or a Bundle.
 */
package com.draroria.activity.custom;

import android.app.Activity;

import java.io.Serializable;
import java.util.List;

/**
 * 租车
 */
public class RentCarActivity extends Activity {

	/** 租车点列表 */
	public static class RentCarInfo {
		public String status;
		public String msg;
		public List<Data> data;

		public boolean ok() {
			return "1".equals(status);
		}

		public static class Data implements Serializable {
			public String lease_name;
			public String lease_address;
			public String label_name;
			public String price;
			public String distance;
			public String image;
			public String x_point;// 经度
			public String y_point;// 纬度
		}
	}
}
