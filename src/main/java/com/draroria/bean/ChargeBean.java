/*
 * Settlement reply model. data holds cash and account breakdowns, which share the same amount
 * fields, plus a QR code string for the third option.
 */
package com.draroria.bean;

/** 结算：现金、账户、支付宝三种支付方式的明细 */
public class ChargeBean {
	public String status;
	public String msg;
	public Data data;

	public boolean ok() {
		return "1".equals(status);
	}

	public static class Data {
		public cash cash;
		public account account;
		public alipay alipay;

		public static class cash {
			public String total_price;
			public String coupon_price;
			public String account;
			public String money;
			public String pay_price;
		}

		/**
		 * Adds nothing of its own and reuses the cash fields under a separate name.
		 */
		public static class account extends cash {
		}

		public static class alipay {
			public String qrcode;
		}
	}
}
